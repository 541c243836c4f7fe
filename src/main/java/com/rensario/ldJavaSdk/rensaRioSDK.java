/*
 * Builds one BaseInterface with connection, info and data facades over it. It drives the native
 * layer by calling OnLoop from a self-reposting Handler message for as long as LOOP_FLAG is true.
 * Destroy clears the flag and tears down the native side.
 */
package com.rensario.ldJavaSdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.rensario.sdkDevice.BluetoothDeviceBase;

public class rensaRioSDK
{
	private static final int LOOP_START = 1;
	
	private DeviceConnection m_conn = null;
	private DeviceInfo m_info = null;
	private DeviceData m_data = null;
	private BaseInterface m_baseInterface;

	private Handler m_Handler = null;
	
	/**
	 * Static, so Destroy on any instance stops the loop of every instance at its next tick.
	 */
	private static boolean LOOP_FLAG = false;
	
	@SuppressLint("HandlerLeak")
	public rensaRioSDK(BaseInterface baseInterface, IConnectResault resault)
	{
		m_baseInterface = baseInterface;
		this.m_conn = new DeviceConnection(baseInterface, resault);
		this.m_info = new DeviceInfo(baseInterface);
		this.m_data = new DeviceData(baseInterface);

		// A no-argument Handler binds to the constructing thread's Looper, so the constructor must
		// run on a thread that has one.
		m_Handler = new Handler(){
			public void handleMessage(Message messgae){

				switch (messgae.what){
					case LOOP_START:
						if (LOOP_FLAG == true){
							m_baseInterface.OnLoop();
							// Each tick queues the next one 1 ms later; once the flag is false, no
							// new tick is queued and the chain ends.
							m_Handler.sendEmptyMessageDelayed(LOOP_START,  1);
						}
						break;
					default:
						break;
				}
			}
		};
		LOOP_FLAG = true;
		m_Handler.sendEmptyMessage(LOOP_START);

		//创建android厂商设备的 handler
		BluetoothDeviceBase.createHandler();
	}
	
	/**
	 * Loads the native library through the BaseInterface constructor before wiring everything
	 * else.
	 */
	public static rensaRioSDK CreateNew(IConnectResault resault)
	{
		return new rensaRioSDK(new BaseInterface(), resault);
	}
	
	public void Destroy()
	{
		m_conn = null;
		m_info = null;
		m_data = null;
		// Cleared before native Destroy, so a tick already queued on this thread sees false and
		// skips OnLoop.
		LOOP_FLAG = false;
		m_baseInterface.Destroy();
	}
	
	public DeviceConnection GetConn()
	{
		return m_conn;
	}
	public DeviceData GetData()
	{
		return m_data; 
	}
	public DeviceInfo GetInfo()
	{
		return m_info;
	}
	public String GetSDKVersion()
	{
		return m_baseInterface.GetSDKVersion();
	}
}
