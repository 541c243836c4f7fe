/*
 * Shows the app version and lets the user check for an update, with buttons for connection help
 * and for going back. Pressing update shows a spinner. If isWifiConnected finds a usable network,
 * message 1 goes to mHandler. Otherwise message 0 follows after 500 ms. Message 1 runs the check
 * through UpdateUtil and records today's day in preferences, while message 0 closes the spinner
 * and shows the done toast. mHandler is built in onCreate, so all handler work runs on the main
 * thread.
 */
package com.selvilix.ledongym.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.ledongym.R;
import com.selvilix.page.OptionActivity;
import com.selvilix.utils.UpdateUtil;

import java.util.Calendar;
import com.selvilix.activity.startpage.tv.ConnectHelpActivity;

public class AboutUsActivity extends BaseActivity{
	
	/**
	 * Spinner shown during a check; handler messages 0, 1 and 2 dismiss it, and so do onStop and
	 * onDestroy, so it does not stay up once the screen stops.
	 */
	ProgressDialog dialog;
	/**
	 * Read by handler message 1: while true the UpdateUtil check runs; when false the check is
	 * skipped and the spinner closes with the done toast after 500 ms.
	 */
	public boolean isDebug=true;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_old);
		// Field inherited from BaseActivity, whose message 300 handler switches this icon between
		// the connect_ok and connect_error drawables.
		connect_type_Img = (ImageView) findViewById(R.id.connnect_type);
		
		dialog = new ProgressDialog(this);
        dialog.setProgressStyle(0);// ProgressDialog.STYLE_SPINNER
        dialog.setMessage("检查中---");
        
        // Back press cannot close it, so only the code paths that call dismiss do.
        dialog.setCancelable(false);
        
        // Must run before any click can arrive, because the update listener posts to mHandler.
        initData();
        
        
        findViewById(R.id.connnect_help).setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
		        Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, ConnectHelpActivity.class);
				startActivity(intent);
			}
		});
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View v) {
		        AboutUsActivity.this.finish();
			}
		});	
        
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				dialog.show();
				     if(isWifiConnected(AboutUsActivity.this)) {
				    	            // The thread only posts message 1 at once, so the check itself
				    	            // still runs on the main thread through mHandler.
				    	            Thread thread = new Thread(){
				    	                @Override
				    	                public void run() {
				    	                		
				    	                	 mHandler.sendEmptyMessageDelayed(1,0);                               //检查新版本
				    	                }
				    	            };
				    	            thread.start(); 
			    	}
			    	else
			    	{
			    		// No usable network: keep the spinner up for 500 ms, then message 0 closes
			    		// it and shows the done toast.
			    		mHandler.sendEmptyMessageDelayed(0,500);
			    	}
			}
		});
        
        // Gives the update button initial focus, so key navigation starts there.
        findViewById(R.id.update).requestFocus();
        
        String version = OptionActivity.getAppVersionName(getApplicationContext()); 
        TextView versionTx=(TextView) findViewById(R.id.versionTx);
        versionTx.setText("版本信息："+version);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                
                    case 0:
                    	
                    	if(dialog!=null){
                    		dialog.dismiss();
                    	}
                    	
                    	Toast.makeText(getApplicationContext(), "检查完毕", Toast.LENGTH_LONG).show();
                    	
                        break;
                    case 1:
					  	
                   	     if(!isDebug)                                     //是否在debug版本检查升级
                   	     {
                   	    	mHandler.removeMessages(300);
                   	    	mHandler.removeCallbacks(reConnect);
                   	    	
                   	    	if(dialog!=null){
  		              	      dialog.dismiss();
  		                    }
                   	    	
                   	    	mHandler.sendEmptyMessageDelayed(0,500);
                   	    	
                   	     break;
                   	     }
                   	     
                   	    mHandler.removeMessages(300);
                    	mHandler.removeCallbacks(reConnect);
                    	
                    	if(dialog!=null){
  		              	      dialog.dismiss();
  		                }
                    	
		                   // The spinner is already closed before the check starts, so from here
		                   // progress is only reported through the callback below.
		                   UpdateUtil mUpdater=new UpdateUtil(AboutUsActivity.this,"PAC_L",getPackageName(),2);
		                   mUpdater.Update(new UpdateManager.CheckVersionResult() {
								@Override
								public void OnReturn(boolean isNewVersion,long patchSize,String changeLog,String newVersionName,int newVerionCode) {
									// Every result stores today's day of month under DATE_GAME,
									// new version or not; on the 15th the stored value is 15,
									// whatever the month.
									SharedPreferences settings = getSharedPreferences("rensaRio_update.xml", 0);
									 final int date= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
							         SharedPreferences.Editor editor = settings.edit();
							         editor.putInt("DATE_GAME", date);
							         editor.commit();
							         
									// Only the no-update result posts message 0, so the done toast
									// appears then or on failure, but not when a new version is
									// found.
									if(isNewVersion == false){
										
										mHandler.sendEmptyMessageDelayed(0,500);
									}
								}
								@Override
								public void OnFailed(int errorCode) {
									mHandler.sendEmptyMessageDelayed(0,500);
								}
		                     
		                   });
                    	
                        break;
                    case 2:
                         
                    	 if(dialog!=null){
    		              	      dialog.dismiss();
    		             }
                    	 
                    	Toast.makeText(getApplicationContext(), "无法连接服务器", Toast.LENGTH_LONG).show();                    	 
                    	
                    default:
                        break;
                }
            }
        };
    }
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(dialog!=null){
   		    dialog.dismiss();
   		}  
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(dialog!=null){
   		    dialog.dismiss();
   		} 
	
	}
   
	/**
	 * Returns true for connected Wi-Fi and false as soon as mobile data is connected. Otherwise it
	 * returns true only if the active network reports CONNECTED, and a missing ConnectivityManager
	 * gives false.
	 */
	public boolean isWifiConnected(Context context) {
	       ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivityManager != null) {
	            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
	            	return true;
	            }
	            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            if(mobNetInfo != null && mobNetInfo.isConnected()) {
					return false;
				}
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isConnected() && 
						info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
	       }
	        return false;
	    }
	
	
}
