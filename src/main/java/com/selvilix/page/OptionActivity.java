/*
 * Shows the options screen and routes clicks on its image buttons. initView finds three buttons,
 * tags them and gives focus to device management. It also writes the app version name, followed by
 * a fixed build suffix, into the version text view. clickOption switches on the clicked view's id.
 * Two ids open DeviceManageActivity or SuggestionActivity, and the contact id shows a short toast.
 * getAppVersionName reads the version name through the package manager and falls back to an empty
 * string.
 */
package com.selvilix.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.ledongym.R;
import com.selvilix.option.DeviceManageActivity;
import com.selvilix.option.SuggestionActivity;

public class OptionActivity extends Activity{

	private ImageView option_devicemanage,option_suggestion,
			option_contactus,option_musicmanage,option_buydevice;
	private int[] imgIds;
	/**
	 * Appended directly after the version name; its leading space is what separates the two in
	 * versionTx.
	 */
	private String buildNo = " Build:050920";
	private TextView versionTx;
	private int[] imgFocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		initView();

	}

	/**
	 * Builds a fresh Intent on each call; ids other than the three handled cases fall to default
	 * and do nothing.
	 */
	public void clickOption(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.option_devicemanage:
			intent.setClass(OptionActivity.this, DeviceManageActivity.class);
			startActivity(intent);
			break;
		case R.id.option_suggestion:
			intent.setClass(OptionActivity.this, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.option_contactus:
			toast("尚在开发中，敬请期待");
			break;
		default:
			break;
		}

	}

	private void initView() {
		option_devicemanage=(ImageView) findViewById(R.id.option_devicemanage);
		// Tags 1, 3 and 4 equal each button's position in imgIds and imgFocus, for example tag 3
		// matches suggestion_normal and suggestionchoosed at index 3.
		option_devicemanage.setTag(1);
		option_suggestion=(ImageView) findViewById(R.id.option_suggestion);
		option_suggestion.setTag(3);
		option_contactus=(ImageView) findViewById(R.id.option_contactus);
		option_contactus.setTag(4);
		// Device management holds the initial focus when the screen opens.
		option_devicemanage.requestFocus();
		imgIds = new int[] { R.drawable.musicmanage,
				R.drawable.devicemanage_normal, R.drawable.buydevice,
				R.drawable.suggestion_normal, R.drawable.contactus_normal };
		imgFocus = new int[] { R.drawable.musicmanagechoosed,
				R.drawable.devicemanagechoosed, R.drawable.buydevicechoosed,
				R.drawable.suggestionchoosed, R.drawable.contactuschoosed };
		versionTx = (TextView) findViewById(R.id.version);
		// 通过getPackageManager()的getPackageInfo()方法获得PackageInfo对象
		// 再通过其versionName属性即可获得应用程序的版本名称
		try {
			// getAppVersionName handles its own failures, so after a lookup error the text view
			// shows only the build suffix.
			String version = getAppVersionName(getApplicationContext());
			versionTx.setText(version + buildNo);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	// 获取应用版本号
	private String getVersionName() throws Exception
	{
		PackageManager packageManager = getPackageManager();  
	  PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	  String version = packInfo.versionName;
	  return version;
	}
	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context) {
		// Remains the empty string if getPackageInfo throws, because the catch block only logs.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// Null and empty names both return "", and the exception path also returns "", so this
			// method never returns null.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
