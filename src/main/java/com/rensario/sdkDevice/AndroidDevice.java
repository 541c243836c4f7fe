/*
 * Static holder for the single active device. connect picks a HID device if one is present,
 * otherwise a Bluetooth class chosen by version; the other methods forward to that device and
 * return false or do nothing when there is none.
 */
package com.rensario.sdkDevice;

import android.util.Log;

import com.rensario.ldJavaSdk.DeviceConnection;
import com.rensario.ldJavaSdk.IConnectResault;

public class AndroidDevice
{
	private static IBaseDevice _device;

	public static boolean connect()
	{
		boolean _ret = false;

		// Reads the callback stored by DeviceConnection, so a DeviceConnection must be constructed
		// first.
		IConnectResault resault = DeviceConnection._event;

		if(resault == null || resault.getContext() == null){
			return _ret;
		}

		if (HidDevice.isDeviceExist(resault.getContext())){
			_device = new HidDevice(resault.getContext());
		}else
		{
			int version = BluetoothDeviceBase.getBluetoothVersion(resault.getContext());
			// Version 2 selects BluetoothDevice4, version 0 ends with false, and any other value,
			// such as 1, selects BluetoothDevice2.
			if (version == 2){
				_device = new BluetoothDevice4(resault);
			}else if (version == 0){
				return _ret;
			}
			else{
				_device = new BluetoothDevice2(resault);
			}
		}

		if (_device != null){
			if (_device.connect()){
				Log.i("rensaRio", "连接成功");
				_ret = true;
			}else{
				Log.i("rensaRio", "连接失败");
			}
		}
		
		return _ret;
	}
	
	public static void disconnect()
	{
		if (_device != null){
			_device.disconnect();
		}
	}

	public static int getConnectType(){
		int nRet = 0;//0表示没有连接, 1表示蓝牙, 2 表示USB
		// _device is never cleared, so after a disconnect or failed connect this still reports the
		// type last chosen.
		if (_device != null){
			if (_device instanceof  BluetoothDeviceBase)
				nRet = 1;
			else if (_device instanceof HidDevice)
				nRet = 2;
		}

		return nRet;
	}
	
	public static boolean getData(byte[] data)
	{
		boolean boo = false;
		if (_device != null){
			boo = _device.getData(data);
		}
		return boo;
	}

	public static boolean sendData(byte[] data){
		boolean boo = false;
		if (_device != null){
			boo = _device.sendData(data);
		}
		
		return boo;
	}

	public static void discoveryBluetooth(){
		// Does nothing until connect has created a device.
		if (_device != null){
			_device.discoveryBluetooth();
		}
	}

}
