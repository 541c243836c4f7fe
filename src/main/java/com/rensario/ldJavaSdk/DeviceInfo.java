package com.rensario.ldJavaSdk;

/**
 * Device identity and machine limits read from the native layer. rensaRioSDK builds this over the
 * same BaseInterface as DeviceData and DeviceConnection.
 */
public class DeviceInfo
{
	private BaseInterface _deviceConnect;
	
	public DeviceInfo(BaseInterface connection)
	{
		_deviceConnect = connection;
	}

	public String ReadProtocolVersion()
	{
		return _deviceConnect.ReadProtocolVersion();
	}
	
	public String ReadManufacturerDeviceCode()
	{
		return _deviceConnect.ReadManufacturerDeviceCode();
	}
	public String ReadManufacturerCode()
	{
		return _deviceConnect.ReadManufacturerCode();
	}
	public String ReadDeviceType()
	{
		return _deviceConnect.ReadDeviceType();
	}

	public String ReadDeviceNumber()
	{
		return _deviceConnect.ReadDeviceNumber();
	}
	public int ReadMaxSpeedOfRunningMachine()
	{
		return _deviceConnect.ReadMaxSpeedOfRunningMachine();
	}
	public int ReadMaxGradientOfRunningMachine()
	{
		return _deviceConnect.ReadMaxGradientOfRunningMachine();
	}
}
