/*
 * Callbacks the app supplies for connection outcomes, Bluetooth discovery and device-name
 * requests; its Context is used for the HID and Bluetooth checks.
 */
package com.rensario.ldJavaSdk;

import android.content.Context;

import java.util.ArrayList;

public interface IConnectResault
{
	public void onSuccess();
	public void onFailed();
	public void onDisconnect();
	public Context getContext();
	public void onDiscoveryBluetoothDevices(ArrayList<String> list);
	public void onGetDeviceName(IDeviceNameCallback callback);
	public void onGetDeviceNameTimeout();
}
