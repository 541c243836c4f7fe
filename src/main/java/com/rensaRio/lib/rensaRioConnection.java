/*
 * Connects a native SDK to remote clients. The constructor builds an IConnectResault listener,
 * then creates the SDK with it. That listener passes each SDK event to every IiLodoEvent in the
 * root's shared callbacks list. Init loads the native library and reports initialization to every
 * client, dropping clients whose binder has died. The device info, connection and data objects are
 * each wrapped on first request and then reused. A device-name request from the SDK is held in
 * m_nameback until SetBluetoothName answers it.
 */
package com.rensaRio.lib;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.rensario.ldJavaSdk.IConnectResault;
import com.rensario.ldJavaSdk.IDeviceNameCallback;
import com.rensario.ldJavaSdk.rensaRioSDK;

import java.util.ArrayList;

class rensaRioConnection extends IiLodoConnection.Stub {
	Context context = null;
	String tag = "rensaRio-Service";

	rensaRioSDKRoot m_rensaRioSDKRoot;
	boolean isConnectionInit = false;
	private DeviceInfo deviceInfo = null;
	private DeviceConnection deviceConnection = null;
	private DeviceData deviceData = null;
	/**
	 * Field initializers, including connectResault's null, run before the constructor body, so the
	 * listener assigned in the constructor is the one handed to CreateNew.
	 */
	private rensaRioSDK m_sdk = null;
	/**
	 * Set by onGetDeviceName and cleared by SetBluetoothName; a new request replaces one that was
	 * never answered.
	 */
	private IDeviceNameCallback m_nameback = null;

	rensaRioConnection(rensaRioSDKRoot sdkRoot, Context context) {
		m_rensaRioSDKRoot = sdkRoot;
		this.context = context;

		// 设置连接返回
		connectResault = new IConnectResault() {
			@Override
			public Context getContext() {
				// Gives the SDK the Context this connection was built with.
				return rensaRioConnection.this.context;
			}
			
			@Override
			public void onSuccess() {
				// Null entries are skipped, and a RemoteException from one client is only logged,
				// so delivery goes on to the remaining clients.
				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
		    				// The second argument is an empty message on success, as it is on
		    				// failure.
		    				cb.OnConnected(true, "");
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}

			@Override
			public void onFailed() {
				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
							cb.OnConnected(false, "");
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}

			@Override
			public void onDisconnect() {
				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
		    				cb.OnDisconnected();
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}

			@Override
			public void onGetDeviceName(IDeviceNameCallback devicename) {
				// The SDK's name callback is stored first, so a client that answers right away
				// through SetBluetoothName finds it set.
				m_nameback = devicename;

				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
							cb.OnRequestBluetoothName();
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}
			
			@Override
			public void onGetDeviceNameTimeout() {
				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
							cb.OnGetBluetoothNameTimeout();
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}
			
			@Override
			public void onDiscoveryBluetoothDevices(ArrayList<String> macs) {
				for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size(); i++) {
					IiLodoEvent cb = m_rensaRioSDKRoot.callbacks.get(i);
					if (cb != null) {
						try {
							// The list is turned into a String array because the client method
							// takes an array; the conversion is redone for each client.
							String[] array = macs.toArray(new String[0]);
							cb.onDiscoveryBluetoothDevices(array);
		    			}
		    			catch (RemoteException e) {
		                    Log.e(tag, "Unknown exception.");
		    			}
					}
				}
			}
		};

		// 构造sdk
		m_sdk = rensaRioSDK.CreateNew(connectResault);
	}

    // 初始化
	public void Init() {
		// Later loadLibrary calls with the same name in the same class loader are ignored, so
		// calling Init again does not reload the library.
		System.loadLibrary("sdkLogic");
		// The flag only ever goes from false to true, so every Init reports true to clients.
		if (!isConnectionInit) {
			isConnectionInit = true;
		}

		for (int i = 0; i < m_rensaRioSDKRoot.callbacks.size();i++) {
    		IiLodoEvent cb =  m_rensaRioSDKRoot.callbacks.get(i);
    		if (cb != null) {
    			try {
    				// 回初始化事件
    				cb.OnConnectionInit(isConnectionInit, "0");
    			}
    			catch (Exception e) {
    				Log.e(tag, "An exception has been thrown when service call 'OnConnectionInit' client.");
    				// 客户端已失效时移除其回调
    				if (e.getClass().equals(DeadObjectException.class)) {
    					Log.e(tag, "DeadObjectException");
    					m_rensaRioSDKRoot.callbacks.remove(cb);
    					// Removal shifts later entries down, so i is stepped back to revisit the
    					// slot. For example, with [A, B, C] and B dead at i=1, the list becomes
    					// [A, C], i goes to 0, and the loop's i++ lands on C.
    					i--;
    					Log.e(tag, "The callback which caused DeadObjectException has been removed.");
    				}
				}
    		}
    	}
    }
    
    // 销毁
    public void Destroy() {
    	// Only the SDK is destroyed; the cached wrappers stay referenced.
    	m_sdk.Destroy();
	}
    
    // 返回设备信息
    public DeviceInfo GetInfo() {
    	// Built on the first call from the SDK's info object; later calls return the same wrapper.
    	if (deviceInfo == null) {
    		deviceInfo = new LDDeviceInfo(m_sdk.GetInfo());
    	}
    	
		return deviceInfo;
	}

    // 返回设备连接对象
	public DeviceConnection GetConnection() {
		if (deviceConnection == null) 
		{
			// This connection is passed along with the SDK's connection object.
			deviceConnection = new LDDeviceConnection(this, m_sdk.GetConn());
		}
		
		return deviceConnection;
	}

    // 返回设备数据对象
	public DeviceData GetData() {
		if (deviceData == null) {
			deviceData = new LDDeviceData(m_sdk.GetData());
		}
		
		return deviceData;
	}
	
	void SetBluetoothName(String name) {
		if (m_nameback != null) {
			// Answers the pending request once and then clears it, so a second call does nothing
			// until the SDK asks again.
			m_nameback.setDeviceName(name);
			m_nameback = null;
		}
	}
	
	// 连接返回
	private IConnectResault connectResault = null;
}
