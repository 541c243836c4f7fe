/*
 * Operations for connecting, disconnecting, Bluetooth discovery and sending or reading byte
 * arrays, each transfer reporting success as a boolean.
 */
package com.rensario.sdkDevice;

public interface IBaseDevice {
	//连接所有设备
	public boolean connect();

	//断开所有设备
	public void disconnect();
	
	//寻找蓝牙设备
	public void discoveryBluetooth();
	
	//发送数据
	public boolean sendData(byte[] data);

	//读取数据
	public boolean getData(byte[] data);
}
