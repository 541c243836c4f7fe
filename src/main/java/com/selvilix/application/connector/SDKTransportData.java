/*
 * Extends the SDK's base activity and overrides its connection, discovery, Bluetooth-name,
 * timeout, disconnect and init callbacks, each with an empty body, so every one of these events is
 * received and ignored.
 */
package com.selvilix.application.connector;

import com.rensaRio.lib.rensaRioBaseActivity;

public class SDKTransportData extends rensaRioBaseActivity{
	@Override
	protected void OnConnected(boolean result, String error)
	{ 
	}
	
	@Override
	protected void onDiscoveryBluetoothDevices(String[] devices){
	
	}
	
	@Override
	protected void OnRequestBluetoothName() {
		
	}
	
	/**
	 * 此函数在尝试获取蓝牙名称时超时后调用
	 */
	@Override
	protected void OnGetBluetoothNameTimeout()
	{
	}
	
	// 实现SDK提供的断开连接回调
	@Override
	protected void OnDisconnected() {
	}

	@Override
	protected void OnLoginInit(boolean result, String error) {
	}


	@Override
	protected void OnConnectionInit(boolean result, String error)
	{
	}
}
