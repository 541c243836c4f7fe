/*
 * Forwards each Read call of the AIDL stub to the wrapped SDK DeviceData and returns its int
 * unchanged, with no caching or conversion here.
 */
package com.rensaRio.lib;

/**
 * AIDL DeviceData over the SDK's device data: every call is passed on.
 */
class LDDeviceData extends DeviceData.Stub
{
	/**
	 * Set once in the constructor; every reader calls through it, so it must not be null.
	 */
	private com.rensario.ldJavaSdk.DeviceData m_data;

	LDDeviceData(com.rensario.ldJavaSdk.DeviceData data)
	{
		m_data = data;
	}

	public int ReadDirectionX()
	{
		return m_data.ReadDirectionX();
	}

	public int ReadDirectionY()
	{
		return m_data.ReadDirectionY();
	}

	public int ReadDistance()
	{
		return m_data.ReadDistance();
	}

	public int ReadDrag()
	{
		return m_data.ReadDrag();
	}

	public int ReadHeartBeat()
	{
		return m_data.ReadHeartBeat();
	}

	public int ReadKeyCode()
	{
		return m_data.ReadKeyCode();
	}

	public int ReadSpeed()
	{
		return m_data.ReadSpeed();
	}

	public int ReadTime()
	{
		return m_data.ReadTime();
	}

	public int Readcadence()
	{
		return m_data.Readcadence();
	}
}
