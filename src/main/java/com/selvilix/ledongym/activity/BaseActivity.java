/*
 * Shared base for connected screens: it registers with MineApplication, watches link state through
 * the rensaRioBaseActivity callbacks and drives a retry loop on mHandler. Message 300 checks
 * IsConnected(). If a link is up it shows connect_ok; if not, and isConnected is unset, it shows
 * connect_error and posts reConnect. reConnect calls Connect() when a HID exists, or re-sends 300
 * after 200 ms, so the check repeats until one appears. A successful OnConnected posts 400, which
 * shows connect_ok and stops retries without closing the screen; onStop drops pending work and
 * onResume restarts the loop.
 */
package com.selvilix.ledongym.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;

public class BaseActivity extends rensaRioBaseActivity{

	private boolean flag=true;
	protected ImageView connect_type_Img;

	private MineApplication mapp;
	
	protected String type = "0";
	
	/**
	 * True between a successful OnConnected and the next OnDisconnected; while true, message 300
	 * does not start reconnecting.
	 */
	private boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapp = (MineApplication) getApplication();
		mapp.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapp.removeActivity(this);
	}
	
	@Override
	protected void OnLoginInit(boolean isSuccess, String errcode) {
		
	}

	@Override
	protected void OnDisconnected() {
		isConnected = false;
		mHandler.sendEmptyMessage(300);
	}

	@Override
	protected void OnConnectionInit(boolean isSuccess, String errcode) {
		Log.i("BaseActivity", "OnConnectionInit : " + isSuccess);
		mHandler.sendEmptyMessage(300);
	}

	@Override
	protected void OnConnected(boolean isSuccess, String errcode) {
		if(isSuccess) {
			isConnected = true;
			mHandler.removeMessages(300);
			mHandler.sendEmptyMessage(400);
			mHandler.removeCallbacks(reConnect);
		} else {
			mHandler.sendEmptyMessage(300);
		}
	}

	@Override
	protected void OnRequestBluetoothName() {
	}

	@Override
	protected void OnGetBluetoothNameTimeout() {
	}

	@Override
	protected void onDiscoveryBluetoothDevices(String[] name) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeMessages(300);
		mHandler.removeMessages(400);
		mHandler.removeCallbacks(reConnect);
	}
	
	Runnable reConnect = new Runnable(){
		@Override
		public void run() {
			
			if(IsHIDExist()){	
				if(type.equals("0")){
					Connect();					
				}
				else if(type.equals("1")){	
					SetBluetoothName("error");
					type = "0";
				}
			}
			else{
				mHandler.sendEmptyMessageDelayed(300, 200);
			}
			
		}  
	};
	
	private Handler mHandler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
	    	switch (msg.what) {
			
			case 300:// 检查是否连接上网络
				if(IsConnected())
				{
					Log.i("BaseActivity", "IsConnected():true");
					if(connect_type_Img!=null)
					  connect_type_Img.setBackground(getResources().getDrawable(R.drawable.connect_ok));
					
					mHandler.removeCallbacks(reConnect);
				}
				else
				{
					Log.i("BaseActivity", "IsConnected():false");
					// OnDisconnected resets isConnected to false, so reconnect attempts
					// resume after the link drops.
					if(!isConnected)                                    //没连接上，重新连接
					{
						if(connect_type_Img!=null)
						  connect_type_Img.setBackground(getResources().getDrawable(R.drawable.connect_error));
						
						mHandler.post(reConnect);
						isConnected = false;
					}
					
				}
			     	
				break;
				case 400:

				    if(connect_type_Img!=null)
					  connect_type_Img.setBackground(getResources().getDrawable(R.drawable.connect_ok));
					
				    mHandler.removeCallbacks(reConnect);
					
					break;
					
			default:
				break;
			}
		
		};
	};
}
