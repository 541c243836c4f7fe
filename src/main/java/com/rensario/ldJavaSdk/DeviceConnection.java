/*
 * Connection facade: it forwards state queries, sending and disconnecting to BaseInterface, and
 * discovery and the HID check to the sdkDevice classes.
 */
package com.rensario.ldJavaSdk;

import com.rensario.sdkDevice.AndroidDevice;
import com.rensario.sdkDevice.HidDevice;

public class DeviceConnection
{
	private BaseInterface _baseInterface;
	/**
	 * Static, so the most recently built connection's callback is the one AndroidDevice.connect
	 * reads.
	 */
	public static IConnectResault _event = null;

	public DeviceConnection(BaseInterface base, IConnectResault resault)
	{
		_baseInterface = base;
		_event = resault;
	}
	
	public int GetConnectState()
	{
		return _baseInterface.GetConnectState();
	}

	public boolean IsConnected(){
		return _baseInterface.IsConnected();
	}

	public void DiscoveryDevices(){
		AndroidDevice.discoveryBluetooth();
	}

	public boolean IsHIDDeviceExist(){
		// Needs a non-null callback whose getContext returns a usable Context.
		return HidDevice.isDeviceExist(_event.getContext());
	}
	
	public boolean SendTODevice(byte[] bts, int size)
	{
		return _baseInterface.SendTODevice(bts, size);
	}

	public boolean Disconnect()
	{
		return _baseInterface.Disconnect();
	}
	
	public boolean connect()
	{
		return _baseInterface.Connect(_event);
	}
}
