/*
 * Shows a splash screen with a progress bar and then opens the login screen, first running an
 * update check at most once per calendar day. onCreate builds the Handler and then posts message 1
 * when Wi-Fi is connected, or message 0 after 500 ms when it is not. Message 1 runs the daily
 * check and posts 0 when no update is needed, when the check fails, or when it already ran today.
 * Messages 0 and 2 hide the bar and call goActivity, which passes the incoming "way" extra on and
 * finishes this activity.
 */
package com.selvilix.ledongym.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.ledongym.R;
import com.selvilix.utils.HttpHelper;
import com.selvilix.utils.UpdateUtil;

import java.util.Calendar;

public class StartActivity extends Activity{
	
	/**
	 * Gates the update check; when false, message 1 goes straight to message 0 after 500 ms.
	 */
	public boolean isDebug = true;
	/**
	 * 声明一个全局的Handler对象
	 */
	private Handler mHandler;
	int i = 0;
	String way = "";
	ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_old);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		//创建handler对象
		initData();
		way = getIntent().getStringExtra("way");

		// initData must run before this point, because mHandler is null until it does.
		if(HttpHelper.isWifiConnected(this)){
			// The thread only posts the message; the Handler belongs to the main thread, so
			// handleMessage still runs there.
			new Thread(){
				public void run() {
					mHandler.sendEmptyMessageDelayed(1,0);
				}
			}.start();
		}else{    
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	/**
	 * 创建handler对象，使用mHandler.sendMessage();发送消息
	 */
	private void initData() {
		// The no-argument Handler binds to the Looper of the thread that creates it, which is the
		// main thread because onCreate calls initData.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 0:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					goActivity(LoginActivity.class);
					break;
					
				case 1:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					if(isDebug){
						SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
						// Day of month alone repeats every month, so a month count is compared
						// too: year Y and zero-based month M give Y*12+M, which is unique for each
						// month.
						int date1 = Calendar.getInstance().get(Calendar.DATE);
						int date2 = settings.getInt("DATE_GAME", -1);
						Calendar now = Calendar.getInstance();
						int month1 = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
						int month2 = settings.getInt("MONTH_GAME", -1);
						// The stored defaults of -1 never match, so the first launch always runs
						// the check.
						if(date1 != date2 || month1 != month2){
							
							UpdateUtil updateUtil=new UpdateUtil(StartActivity.this, "PAC_L",getPackageName(),1);
							updateUtil.Update(new UpdateManager.CheckVersionResult() {

								@Override
								public void OnReturn(boolean isNeedUpdate, long apkSize,
										String describe, String apkName,
										int apkVersion) {
									// Today's day and month are stored before the result is read,
									// so the check runs once a day whatever it returns.
									SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
									int date1 = Calendar.getInstance().get(Calendar.DATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("DATE_GAME", date1);
									Calendar now = Calendar.getInstance();
									editor.putInt("MONTH_GAME", now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
									editor.commit();
									// When an update is needed, no message is posted here, so this
									// screen does not move on by itself.
									if(!isNeedUpdate){
										mHandler.sendEmptyMessageDelayed(0, 500);
									}
								}
								
								@Override
								public void OnFailed(int errorCode) {
									// Nothing is stored on failure, so the next launch checks
									// again.
									mHandler.sendEmptyMessageDelayed(0, 500);
								}
								
							});
						}else{
							mHandler.sendEmptyMessageDelayed(0, 500);
						}
					}else{
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
					break;
				
				case 2:
					if(bar!=null){
						bar.setVisibility(View.INVISIBLE);
					}
					// Shows the connection-failure toast before going to the login screen.
					Toast.makeText(getApplicationContext(),"无法连接服务器",Toast.LENGTH_LONG).show();
					goActivity(LoginActivity.class);
					break;
					
				default:
					break;
				}
			}
		};
	}
	

	
	protected void goActivity(Class<?> cls) {
		Intent mainIntent1 = new Intent(StartActivity.this, cls);
		mainIntent1
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent1.putExtra("way", way);
		StartActivity.this.startActivity(mainIntent1);
		// Finishing means Back from the login screen does not return to the splash.
		StartActivity.this.finish();
	}
	
}
