/*
 * Forwards each AIDL DeviceInfo call to the wrapped SDK DeviceInfo and returns the string or int
 * as given, so formats and units are whatever the SDK supplies.
 */
package com.rensaRio.lib;

/**
 * AIDL DeviceInfo over the SDK's device info: every call is passed on.
 */
class LDDeviceInfo extends DeviceInfo.Stub
{
	/**
	 * Set only in the constructor; all seven readers call through it, so it must not be null.
	 */
	private com.rensario.ldJavaSdk.DeviceInfo m_info;

	LDDeviceInfo(com.rensario.ldJavaSdk.DeviceInfo info)
	{
		m_info = info;
	}

	public String ReadProtocolVersion()
	{
		return m_info.ReadProtocolVersion();
	}

	public String ReadManufacturerDeviceCode()
	{
		return m_info.ReadManufacturerDeviceCode();
	}

	public String ReadManufacturerCode()
	{
		return m_info.ReadManufacturerCode();
	}

	public String ReadDeviceType()
	{
		return m_info.ReadDeviceType();
	}

	public String ReadDeviceNumber()
	{
		return m_info.ReadDeviceNumber();
	}

	public int ReadMaxSpeedOfRunningMachine()
	{
		return m_info.ReadMaxSpeedOfRunningMachine();
	}

	public int ReadMaxGradientOfRunningMachine()
	{
		return m_info.ReadMaxGradientOfRunningMachine();
	}
}
