/*
 * Sensor facade: each read forwards directly to the matching native call and returns its value
 * unchanged.
 */
package com.rensario.ldJavaSdk;

public class DeviceData
{
	private BaseInterface _deviceConnect;
	
	/**
	 * rensaRioSDK passes the same BaseInterface it gives DeviceConnection and DeviceInfo.
	 */
	public DeviceData(BaseInterface connection)
	{
		_deviceConnect = connection;
	}
	
	public int ReadAPakage(byte[] data)
	{
		// Writes into the caller's array and returns the native result.
		return _deviceConnect.ReadAPakage(data);
	}
	
	public int ReadDirectionX()
	{
		return _deviceConnect.ReadDirectionX();
	}
	public int ReadDirectionY()
	{
		return _deviceConnect.ReadDirectionY();
	}
	public int ReadDistance()
	{
		return _deviceConnect.ReadDistance();
	}
	public int ReadDrag()
	{
		return _deviceConnect.ReadDrag();
	}
	public int ReadHeartBeat()
	{
		return _deviceConnect.ReadHeartBeat();
	}
	public int ReadKeyCode()
	{
		return _deviceConnect.ReadKeyCode();
	}

	public int ReadSpeed()
	{
		return _deviceConnect.ReadSpeed();
	}
	public int ReadTime()
	{
		return _deviceConnect.ReadTime();
	}
	public int Readcadence()
	{
		return _deviceConnect.Readcadence();
	}
}
