/*
 * Keeps trying to connect through the rensaRioBaseActivity callbacks and closes the screen once a
 * connection succeeds. onResume, OnDisconnected, OnConnectionInit and a failed OnConnected all
 * post message 300. For 300 the handler either shows the connected icon or, while isConnected is
 * false, posts reConnect. reConnect calls Connect() when a HID exists and otherwise retries 300
 * after 200 ms. A successful OnConnected sets isConnected, cancels retries and posts 400, which
 * shows connect_ok and calls finish(); onStop clears 300, 400 and reConnect so the loop pauses
 * while hidden.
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

public class Base2Activity extends rensaRioBaseActivity{

	private boolean flag=true;
	protected ImageView connect_type_Img;

	private MineApplication mapp;
	
	/**
	 * Selects what reConnect does: "0" calls Connect(), while "1" sends SetBluetoothName("error")
	 * once and falls back to "0"; other values do nothing.
	 */
	protected String type = "0";
	
	/**
	 * A successful OnConnected sets this true and nothing in this class clears it, so afterwards a
	 * 300 check that finds no link changes nothing.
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
					
					finish();
					break;
					
			default:
				break;
			}
		
		};
	};
}
