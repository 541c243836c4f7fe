/*
 * Carries one workout record (user, device, timing, distance, calorie, speed and heart-rate
 * values) as a Serializable bean whose fields are public, with getters and setters for fifteen of
 * them. Nearly every measure is held as a String, so callers format and parse numbers themselves,
 * and isUpload is the one int flag. The seventeen-argument constructor fills the core record. The
 * monthly summary fields, the spare deviceData fields and bak stay null until assigned directly.
 */
package com.selvilix.activity.adapter.entity;

import java.io.Serializable;

/**
 * 
 * @ClassName: SportsData 
 * @Description: 运动数据实体类
 */
public class SportsData implements Serializable {
	public String user_id; //用户id
	public String device_id; //设备id
	public String device_name; //设备名称
	public String device_type; //设备类型
	public String begin_time;  //运动开始时间
	public String end_time;	//运动结束时间
	public String sport_time;  //运动时间	
	public String distance;	//距离
	public String calories;   //热量
	public String dataId;//此次数据的id
	/**
	 * Average speed has no getter or setter, so the full constructor and direct field access are
	 * the only ways to set it.
	 */
	public String spleed;//平均速度
	/**
	 * Starts at 0 for a record built by the no-argument constructor, and the full constructor
	 * overwrites it with whatever the caller passes. No accessor method exists for it, so code
	 * reads and sets the field directly.
	 */
	public int isUpload=0;//该数据是否上传过
	public String maxspeed;//最大速度
	public String maxhearbead;//最大心跳
	public String averageghearbead;//平均心跳
	public String channel;//渠道
	public String Month; //月份
	public String Month_distance; //月份距离
	public String Month_spleed;  //平均速度
	/**
	 * One declaration covers six public String fields: the monthly sport time, the sport scene
	 * read by getSports_Scenes, and the four spare deviceData slots. The constructor sets only the
	 * sport scene among them.
	 */
	public String  Month_sport_time //月份运动时间
                   ,Sports_Scenes//运动区域
                   ,deviceData1,deviceData2
	               ,deviceData3,deviceData4;//备用字段
	public String bak;//备用
	
	public String getAverageghearbead() {
		return averageghearbead;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getCalories() {
		return calories;
	}
	public String getChannel() {
		return channel;
	}
	public String getDataId() {
		return dataId;
	}
	public String getDevice_id() {
		return device_id;
	}
	public String getDevice_name() {
		return device_name;
	}
	public String getDevice_type() {
		return device_type;
	}
	public String getDistance() {
		return distance;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getMaxhearbead() {
		return maxhearbead;
	}
	public String getMaxspeed() {
		return maxspeed;
	}
	public String getSport_time() {
		return sport_time;
	}
	public String getSports_Scenes() {
		return Sports_Scenes;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setAverageghearbead(String averageghearbead) {
		this.averageghearbead = averageghearbead;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public void setCalories(String calories) {
		this.calories = calories;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setMaxhearbead(String maxhearbead) {
		this.maxhearbead = maxhearbead;
	}
	public void setMaxspeed(String maxspeed) {
		this.maxspeed = maxspeed;
	}
	public void setSport_time(String sport_time) {
		this.sport_time = sport_time;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the plain
	 * assignment reaches the field without needing this.
	 */
	public void setSports_Scenes(String sports_Scenes) {
		Sports_Scenes = sports_Scenes;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	
	/**
	 * Leaves every String null and isUpload at 0, for callers that fill the record through setters
	 * or fields.
	 */
	public SportsData() {
		super();
	}
	
	
	/**
	 * Copies each argument straight into its field with no checks, so null or unformatted strings
	 * are stored as given.
	 */
	public SportsData(String user_id, String device_id, String device_name,
			String device_type, String begin_time, String end_time,
			String sport_time, String distance, String calories, String dataId,
			String spleed, int isUpload, String maxspeed, String maxhearbead,
			String averageghearbead, String channel,
			String Sports_Scenes) {
		super();
		this.user_id = user_id;
		this.device_id = device_id;
		this.device_name = device_name;
		this.device_type = device_type;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.sport_time = sport_time;
		this.distance = distance;
		this.calories = calories;
		this.dataId = dataId;
		this.spleed = spleed;
		this.isUpload = isUpload;
		this.maxspeed = maxspeed;
		this.maxhearbead = maxhearbead;
		this.averageghearbead = averageghearbead;
		this.channel = channel;
		this.Sports_Scenes = Sports_Scenes;
	}
	


}
