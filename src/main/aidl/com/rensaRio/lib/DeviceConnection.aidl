package com.rensaRio.lib;

// 设备连接
interface DeviceConnection {
	void Connect();
	void Disconnect();
	boolean DiscoveryBluetooth();
	boolean IsConnected();
	boolean IsHIDExist();
	boolean Reconnect();
	void SetBluetoothName(String name);
}
