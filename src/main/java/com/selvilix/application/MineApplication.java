/*
 * Keeps a process-wide singleton that tracks open activities in a list and starts screen
 * transitions. activityPageChange builds an Intent from a value map. Any value a Bundle field here
 * can't take is parked in a static map, and the target reads it back with getMapData. The caller
 * can then be finished through destroyActivity. The static fields are created in onCreate, so
 * every instance method here needs onCreate to have run first.
 */
package com.selvilix.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineApplication extends Application {
	public static int u_id = 0;
	public static int viewMarked;
	public int marked;
	private String locationTag;
	/**
	 * Null until onCreate assigns it, so both getters return null before the application is
	 * created.
	 */
	private static MineApplication instance = null;
	/**
	 * Kept in insertion order; membership is by object identity, and addActivity never adds a
	 * duplicate.
	 */
	private static List<Activity> activityStack;
	private static Map<String, Object> dataMap;
	
	public static synchronized MineApplication getMineApplication() {
		return instance;
	}
	
	public static MineApplication getMainApplication() {
		return getMineApplication();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activityStack = new ArrayList<Activity>();
		dataMap = new HashMap<String, Object>();
		// Replaces the default handler set before this point; an uncaught exception is printed
		// here and then passed on to that earlier handler.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				System.out.println("崩溃日志：" + "线程：" + thread + "错误：" + ex);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		});
	}
    
	/*activity切换*/
	public void activityPageChange(Activity fromActivity, Class<?> toActivityClass, Map<String, Object> valueMap, int intentFlags, boolean isForResult, int mRequestCode, boolean destroyFromActivity) {
		if (fromActivity != null && toActivityClass != null) {
			Intent mIntent = new Intent(fromActivity, toActivityClass);
			Bundle bundle = null;
			// Integer, Double, Boolean and String go straight into the Bundle; anything else,
			// including a Long or a null value, is stored in dataMap and the extra holds the key
			// itself. Example: key "plan" with a List puts the list in dataMap and the string
			// "plan" in the extras, so the target reads that string and passes it to getMapData.
			if (valueMap != null && valueMap.size() > 0) {
				bundle = new Bundle();
				Object objValue = null;
				for (String key : valueMap.keySet()) {
					objValue = valueMap.get(key);
					if (objValue instanceof Integer) {
						bundle.putInt(key, (Integer) objValue);
					} else if (objValue instanceof Double) {
						bundle.putDouble(key, (Double) objValue);
					} else if (objValue instanceof Boolean) {
						bundle.putBoolean(key, (Boolean) objValue);
					} else if (objValue instanceof String) {
						bundle.putString(key, (String) objValue);
					} else {
						//就缓存在本地吧
						cacheMapData(key, objValue);
						bundle.putString(key, key);
					}
				}
			}
			
			// -1 keeps the Intent's default flags; any other value replaces them rather than
			// adding to them.
			if (intentFlags != -1) {
				mIntent.setFlags(intentFlags);
			}
			
			if (bundle != null) {
				mIntent.putExtras(bundle);
			}
			if (!isForResult){
				fromActivity.startActivity(mIntent);
			} else {
				fromActivity.startActivityForResult(mIntent, mRequestCode);
			}
			// Runs after the start call, so the caller is removed from the list and finished only
			// once the new screen has been requested.
			if (destroyFromActivity) {
				destroyActivity(fromActivity);
			}
		}
	}
	
	/*缓存数据*/
	private void cacheMapData(String key, Object objValue) {
		dataMap.put(key, objValue);
	}
	
	/*返回数据*/
	public Object getMapData(String key) {
		return dataMap.get(key);
	}
	
	/*判断是否已存在指定Activity*/
	private boolean hasActivity(Activity activity) {
		Activity mActivity = null;
		boolean isExists = false;
		for (int i = 0; i < activityStack.size(); i++) {
			mActivity = activityStack.get(i);
			// Compares references, not equals, so two distinct activities of the same class are
			// both kept.
			if (mActivity == activity) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	
	/*添加Activity*/
	public void addActivity(Activity activity) {
		if (!hasActivity(activity)) {
			activityStack.add(activity);
		}
	}
	
	/*销毁Activity*/
	public void destroyActivity(Activity activity) {
		removeActivity(activity);
		// finish is called even when the activity was not in the list.
		activity.finish();
	}
	
	/*删除Activity*/
	public void removeActivity(Activity activity) {
		if (hasActivity(activity)) {
			activityStack.remove(activity);
		}
	}
	
	/*结束所有Activity*/
	public void finishAll() {
		if (activityStack.size() > 0) {
			for (Activity activity : activityStack) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			// Cleared after the loop rather than removed one by one inside it, so the list is not
			// changed while being iterated.
			clearActivity();
		}
	}
	
	/*清空List*/
	public void clearActivity() {
		activityStack.clear();
	}
	
	public void exit() {
		System.exit(0);
	}
	
	public String getLocationTag(){
		return this.locationTag;
	}
	
	public void setLocationTag(String locationTag){
		this.locationTag=locationTag;
	}
}
