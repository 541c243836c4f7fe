/*
 * Works out today's sport totals (calories, distance, duration) for the user whose id is in
 * storage, storing them in the public strings. The first constructor reads the last three months
 * of local database rows, then asks the server for today's records of device type "99". New
 * records, judged by dataId, are inserted into the database and also appended to localDataList,
 * and then computeTotals runs. Offline, computeTotals runs at once. Results arrive asynchronously
 * and are announced by a broadcast, so the getters return "0" until then.
 */
package com.tallalix.zxing.utils;

import android.content.Context;
import android.content.Intent;

import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.activity.mainpage.tv.PersonCenterActivity;
import com.selvilix.database.SportDbHelper;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.DateUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于计算各项数值
 */
public class StaDataUtil{
	private Context context;
	private DataStorageUtils storage;
	private DateUtils deviceHelper;
	public String Calories;
	public String Distance;
	public String duration;
	private String lastBeginTime = "";
	/**
	 * Server records received by this object. Only initdaydata clears it; RefreshDayData adds to
	 * what is already there.
	 */
	private List<SportsData> localDataList;
	private SportDbHelper sportsDataStore;
	private String dayKey;
	/**
	 * Local database rows for the last three months, read once at construction and not refreshed.
	 * Their dataIds decide which server records get inserted.
	 */
	private List<SportsData> remoteDataList ; 
	/**
	 * Starts a fetch at once (action 2), so the totals are only ready once the callback or the
	 * offline path has finished.
	 */
	public StaDataUtil(Context context) {
		super(); 
		this.context = context;
		   storage = new DataStorageUtils(context);
		   sportsDataStore = new SportDbHelper(context);
		   deviceHelper = new DateUtils();
		   localDataList = new ArrayList<SportsData>();
		   remoteDataList = sportsDataStore.loadSportsInRange(userId(), deviceHelper.getThreeMonthsAgoTimestamp(),System.currentTimeMillis()+"");
		   loadRecentData();
	}
	
	/**
	 * Unlike the first constructor, this starts no fetch; RefreshDayData or initdaydata must be
	 * called before the getters return anything but "0".
	 */
	public StaDataUtil(Context context,String flag ) {
		super();
		this.context = context;
		if(storage == null)
		storage = new DataStorageUtils(context);
		sportsDataStore = new SportDbHelper(context);
		deviceHelper = new DateUtils();
		localDataList = new ArrayList<SportsData>();
		remoteDataList = sportsDataStore.loadSportsInRange(userId(), deviceHelper.getThreeMonthsAgoTimestamp(),System.currentTimeMillis()+"");
		dayKey = deviceHelper.getTodayStartMillis()+"";

	}

	/** 游客没有用户id（null），查询本地库时按空串 */
	private String userId() {
		String id = storage.getString("userinforUserId");
		return id == null ? "" : id;
	}

	private void loadRecentData() {
		// Action 2 selects the database-based branch of computeTotals.
		fetchRemoteData(deviceHelper.getTodayTimestamp(), System.currentTimeMillis()+"", "99", 2);
	}

	/**
	 * Action 1 sums localDataList, taking deviceData3 as calories and deviceData2 as seconds, and
	 * broadcasts to GuideActivity. Any other action sums today's database rows and broadcasts to
	 * PersonCenterActivity. Example: calories 12.3 and 0.456 give "12.76"; distances 1.2 and 3.456
	 * give "4.66km"; sport times 90.5 and 30 give 120.5, cast to 120 and passed as 120000.
	 */
	private void computeTotals(int action, String start, String end) {
		if (1 != action) {
			List<SportsData> sportsData = sportsDataStore.loadSportsInRange(userId(), deviceHelper.getTodayTimestamp(), System.currentTimeMillis()+"");
			DecimalFormat numberFormat = new DecimalFormat("#.##");
			double durationTotal = 0;
			double caloriesTotal = 0;
			double distanceTotal = 0;
			for (int i = 0; i < sportsData.size(); i++) {
				caloriesTotal += Double.valueOf(sportsData.get(i).getCalories());
				distanceTotal += Double.valueOf(sportsData.get(i).getDistance());
				durationTotal += Double.valueOf(sportsData.get(i).getSport_time());
			}
			String durationFormated = deviceHelper.formatDuration((long) durationTotal * 1000);
			Calories = numberFormat.format(caloriesTotal);
			Distance = numberFormat.format(distanceTotal)+"km";
			duration = durationFormated;
			Intent intent = new Intent(PersonCenterActivity.receiveFalg);
			context.sendBroadcast(intent);
			// When online, this user's database rows in the range are removed through deledata,
			// but only after the totals have been read from them.
			if (HttpHelper.isNetworkAvailable(context))
				deledata(start,end);
		} else {
			DecimalFormat numberFormat = new DecimalFormat("#.##");
			// Here the delete runs before summing, which is harmless because this branch reads the
			// in-memory list. Distance is not updated, and nothing is broadcast when the list is
			// empty.
			if (HttpHelper.isNetworkAvailable(context))
				deledata(start, end);
			if (localDataList.size() > 0) {
				double durationTotal = 0;
				double caloriesTotal = 0;
				for (int i = 0; i < localDataList.size(); i++) {
					caloriesTotal += Double.valueOf(localDataList.get(i).deviceData3);
					durationTotal += Double.valueOf(localDataList.get(i).deviceData2);
				}
				String durationFormated = deviceHelper.formatDuration(((long) durationTotal * 1000));
				Calories = numberFormat.format(caloriesTotal);
				duration = durationFormated;
				Intent intent = new Intent(GuideActivity.ReceiveFalg);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Offline, totals are computed straight away from what is already held. Online, the request is
	 * signed and computeTotals runs only from the success callback.
	 */
	private void fetchRemoteData(String start, String end, String deviceType, final int action) {
		if (!HttpHelper.isNetworkAvailable(context)) {
			computeTotals(action, start, end);
		} else {
			long currentSeconds = System.currentTimeMillis() / 1000;
			// The signature is the MD5 of the user id, device type, start, end and current time in
			// seconds, concatenated in this order with a fixed suffix. The same values go out as
			// parameters.
			String sign = MiscUtils.md5(storage.getString("userinforUserId") + deviceType + start + end + currentSeconds	+ "YOUR_SIGN_SECRET");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userinforUserId", storage.getString("userinforUserId"));
			params.put("begintime", start);
			params.put("deviceType", deviceType);
			params.put("endtime", end);
			params.put("time", currentSeconds + "");
			params.put("sign", sign);
			HttpHelper.send(ConstantUrl.SEARCH_DATA, params, new HttpHelper.Callback() {

				@Override
				public void onStart(String message) {

				}

				@Override
				public void onSuccess(String message) {
					try {
						JSONObject payload = new JSONObject(message);
						String status = payload.getString("ret");
						// The ids are gathered once, before the loop, from the rows loaded at
						// construction.
						List<String> existingDataIds = new ArrayList<String>();
						for (int i = 0; i < remoteDataList.size(); i++) {
							existingDataIds.add(remoteDataList.get(i).dataId);
						}
						// Only this branch updates anything. The other status branches, JSON
						// errors and onFailure leave the totals unchanged and send no broadcast.
						if ("0".endsWith(status)) {
							JSONArray records = payload.getJSONArray("data:");
							if (records.length() > 0) {
								for (int i = 0; i < records.length(); i++) {
									String userId = records.getJSONObject(i).getString("userinforUserId");
									String startTime = records.getJSONObject(i).getString("data_begintime");
									String deviceData1 = records.getJSONObject(i).getString("data_deviceData1");
									String deviceData2 = records.getJSONObject(i).getString("data_deviceData2");
									String deviceData3 = records.getJSONObject(i).getString("data_deviceData3");
									String deviceType = records.getJSONObject(i).getString("data_deviceType");
									String deviceName = records.getJSONObject(i).getString("data_deviceName");
									String deviceId = records.getJSONObject(i).getString("data_deviceid");
									String dataId = records.getJSONObject(i).getString("data_id");
									lastBeginTime = startTime;
									
									// 加入本地列表，供统计今日数据
									SportsData mSportsData = new SportsData();
									mSportsData.user_id = userId;
									mSportsData.begin_time = startTime;
									mSportsData.deviceData1 = deviceData1;
									mSportsData.deviceData2 = deviceData2;
									mSportsData.deviceData3 = deviceData3;
									mSportsData.device_name = deviceName;
									mSportsData.device_type = deviceType;
									mSportsData.dataId = dataId;
									mSportsData.device_id = deviceId;
									localDataList.add(mSportsData);
									
									// With no rows loaded at construction, every record is
									// inserted. Otherwise a record is inserted only if its dataId
									// was not among those rows.
									if (remoteDataList.size() == 0) {
										SportsData sData = new SportsData();
										sData.user_id = userId;
										sData.begin_time = startTime;
										sData.deviceData1 = deviceData1;
										sData.deviceData2 = deviceData2;
										sData.deviceData3 = deviceData3;
										sData.device_name = deviceName;
										sData.device_type = deviceType;
										sData.dataId = dataId;
										sData.device_id = deviceId;
										sportsDataStore.insertSports(sData);
									} else if (remoteDataList.size() > 0) {
										if (!existingDataIds.contains(dataId)) {
											SportsData downData = new SportsData();
											downData.user_id = userId;
											downData.begin_time = startTime;
											downData.deviceData1 = deviceData1;
											downData.deviceData2 = deviceData2;
											downData.deviceData3 = deviceData3;
											downData.device_name = deviceName;
											downData.device_type = deviceType;
											downData.dataId = dataId;
											downData.device_id = deviceId;
											sportsDataStore.insertSports(downData);
										}
									}
								}
							}
							// Runs after all inserts, so action 2 sees the newly stored rows.
							computeTotals(action, start, end);
						}else if("1".endsWith(status)){
						}else if("2".endsWith(status)){
						}else if("3".endsWith(status)){
						}else if("4".endsWith(status)){
						}else if("5".endsWith(status)){
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int errorCode, String msg) {
				}
				
				@Override
				public void onLoading(long progress, long total, boolean cuttent) {

				}
			});
       }
	}

	public void CalculateData() {
		
	}

	/**
	 * 获取今日运动数据
	 */
	public String GetCalories() {
		// Each getter falls back to "0" while its value has not been computed yet.
		if (Calories != null)
			return Calories;
		else
			return "0";
	}
	/**
	 * 获取今日运动数据
	 */
	public String GetDistance() {
		if (Distance != null)
			return Distance;
		else
			return "0";
	}
	/**
	 * 获取今日运动数据
	 */
	public String GetDuration() {
		if (duration != null)
			return duration;
		else
			return "0";
	}
	/**
	 * 重新获取今日运动数据 并且计算数值
	 */
	public void RefreshDayData() {
		 // Action 1 totals from the fetched records, appended to any kept from earlier fetches.
		 fetchRemoteData("" + deviceHelper.getTodayStartMillis(),
				System.currentTimeMillis() + "", "99", 1);
	}
	
	/**
	 * 从数据库里删除该用户在时间段内的数据
	 */
	public void deledata(String start , String end) {
		// The start is moved one unit later, so "1000" becomes "1001" before the range is deleted.
		// A non-numeric start throws NumberFormatException.
		long next = Long.parseLong(start) + 1 ;
		start = next+"";
		sportsDataStore.deleteSportsInRange(userId(), start,end); 
	}
	
	/**
	 * 今日数据
	 */
	public void initdaydata() {
		// Emptied first so that the action-1 totals cover only the records from this fetch.
		localDataList.clear();
		 fetchRemoteData(deviceHelper.getTodayStartMillis()+"",
				System.currentTimeMillis() + "", "99", 1);
	}
}
