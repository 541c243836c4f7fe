/*
 * Holds four int values for one video entry: thumbnail, name, duration and a type that tells bike,
 * running and rest videos apart. Each value is read and written through plain getters and setters,
 * and the name is kept as an int as well.
 */
package com.selvilix.activity.adapter.entity;

public class ToachVideoItem {
	private int toachVideoImgId; //视频缩略图
	private int videoName;//视频名称	
	private int videoTime ;//视频时间    	
    private int videoType;//该是单车还是跑步或者休息视频
    
    
	public int getToachVideoImgId() {
		return toachVideoImgId;
	}
	public int getVideoName() {
		return videoName;
	}
	public int getVideoTime() {
		return videoTime;
	}
	public int getVideoType() {
		return videoType;
	}
	public void setToachVideoImgId(int toachVideoImgId) {
		this.toachVideoImgId = toachVideoImgId;
	}
	public void setVideoName(int videoName) {
		this.videoName = videoName;
	}
	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}
	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
    
    
    
	
}
