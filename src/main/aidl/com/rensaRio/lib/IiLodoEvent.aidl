package com.rensaRio.lib;

// 服务回调给客户端的事件；getMarker 区分各个客户端
interface IiLodoEvent {
	void OnConnected(boolean isSuccess, String hint);
	void OnConnectionInit(boolean isSuccess, String errcode);
	void OnDisconnected();
	void onDiscoveryBluetoothDevices(in String[] addrArray);
	void OnGetBluetoothNameTimeout();
	String getMarker();
	void OnLoginInit(boolean isSuccess, String errcode);
	void OnRequestBluetoothName();
}
