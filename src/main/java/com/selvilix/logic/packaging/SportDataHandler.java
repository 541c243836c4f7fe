/*
 * Builds a sport record from workout figures, posts it to the server with an MD5 signature, and
 * stores it in the local database. saveSportRecord fills a SportsData with the stored user id, a
 * fixed device id and name, and the readings as strings. It then hands the record to
 * uploadToServer and saveToDatabase in that order. The upload is asynchronous, and its result does
 * not affect the local insert, which runs even when no request was sent.
 */
package com.selvilix.logic.packaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.database.SportDbHelper;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SportDataHandler {
	public static void saveSportRecord(Context context, long beginTime,
									   double deviceData1, double deviceData2,
									   double deviceData3, String device_type, 
									   String maxspeed, String maxhearbead, 
									   String averageghearbead, String channel, 
									   String sportsScenes) {
		SportsData data = new SportsData();
		data.user_id = new DataStorageUtils(context).getString("userinforUserId");
        data.device_type = device_type;
        data.device_id = "123";
        // The record id is the current millisecond clock as text, so two records made in the same
        // millisecond share an id.
        data.dataId = System.currentTimeMillis() + "";
        data.device_name = "8553C29B-2A07-43E1-8";
        data.begin_time = beginTime + "";
        data.deviceData1 = deviceData1 + "";
        data.deviceData2 = deviceData2 + "";
        data.deviceData3 = deviceData3 + "";
        // Locally deviceData4 is stored as "0"; the upload instead builds its deviceData4 from the
        // speed, heart-rate, channel and scene fields.
        data.deviceData4 = "0";
        data.bak = "1";
        data.maxspeed = maxspeed;
        data.maxhearbead = maxhearbead;
        data.averageghearbead = averageghearbead;
        data.channel = channel;
        data.Sports_Scenes = sportsScenes;
        
		// Both calls get the application context, so the pending HTTP callback and the database
		// helper hold that rather than the caller's context.
		uploadToServer(context.getApplicationContext(), data);
		saveToDatabase(data, context.getApplicationContext());
	}

	public static void saveToDatabase(SportsData data, Context context) {
		SportDbHelper sportdbHelper = new SportDbHelper(context);
		sportdbHelper.insertSports(data);
	}

	/**
	 * Returns false without sending when there is no network or no stored user id. True means only
	 * that the request was issued; the server's answer arrives later in the callback.
	 */
	public static boolean uploadToServer(final Context context,SportsData data) {
		if (!HttpHelper.isNetworkAvailable(context)) {
			return false;
		}

		DataStorageUtils storage = new DataStorageUtils(context);
		String userinforUserId = storage.getString("userinforUserId");
		if (TextUtils.isEmpty(userinforUserId)) {
			return false;
		}

		String dataId = data.dataId;
		String beginTime = data.getBegin_time();
		String deviceType = data.getDevice_type();
		String deviceName = data.getDevice_name();
		String deviceId = data.getDevice_id();
		String deviceData1 = data.deviceData1;
		String deviceData2 = data.deviceData2;
		String deviceData3 = data.deviceData3;
		// Joins five fields with commas: "12.5", "160", "140", "2", "1" give "12.5,160,140,2,1",
		// and a null field becomes the text "null".
		String deviceData4 = data.maxspeed + "," + data.maxhearbead + ","
				+ data.averageghearbead + "," + data.channel + ","
				+ data.Sports_Scenes;
		String bak = data.bak;
		// Time is in seconds, and the same string is both signed and sent as the time parameter.
		long stamp = System.currentTimeMillis() / 1000;
		String time = stamp + "";

		// The signature input is the sent values concatenated in a fixed order, followed by a key.
		// Changing any value or the order changes the MD5, and with it the sign parameter.
		String signContent = userinforUserId + dataId + beginTime + deviceType
				+ deviceName + deviceId + deviceData1 + deviceData2
				+ deviceData3 + deviceData4 + bak + time + "YOUR_SIGN_KEY";

		String sign = MiscUtils.md5(signContent);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userinforUserId", userinforUserId);
		params.put("dataId", dataId);
		params.put("begintime", beginTime);
		params.put("deviceType", deviceType);
		params.put("deviceName", deviceName);
		params.put("deviceId", deviceId);
		params.put("deviceData1", deviceData1);
		params.put("deviceData2", deviceData2);
		params.put("deviceData3", deviceData3);
		params.put("deviceData4", deviceData4); 
		params.put("bak", bak);				  
		params.put("time", time + ""); 		 
		params.put("sign", sign); 			 

		HttpHelper.send(ConstantUrl.SAVE_DATA, params, new HttpHelper.Callback() {
			@Override
			public void onLoading(long count, long current, boolean isUploading) {

			}

			@Override
			public void onStart(String result) {
			}

			@Override
			public void onSuccess(String result) {
				String ret = null;
				String msg = null;
				
				try {
					JSONObject object = new JSONObject(result);
					ret = object.getString("ret");
					// A ret of "0" is success, and codes 1, 2, 3 and 99 get no message. Any other
					// code gets the server msg with the code appended.
					if ("0".equals(ret)) {
						msg = "上传成功:" + object.getString("msg");
					} else if (!"1".equals(ret) && !"2".equals(ret)
							&& !"3".equals(ret) && !"99".equals(ret)) {
						msg = object.getString("msg") + ret;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.i("SportDataHandler", "code:" + code + "+" + "msg:"+ msg);
			}
		});
		return true;
	}
}
