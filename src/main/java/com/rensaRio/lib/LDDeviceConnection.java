package com.rensaRio.lib;

/**
 * AIDL DeviceConnection over the SDK's connection. The Bluetooth name goes back through the
 * owning rensaRioConnection, which holds the SDK's name callback.
 */
class LDDeviceConnection extends DeviceConnection.Stub
{
	private rensaRioConnection m_owner;
	private com.rensario.ldJavaSdk.DeviceConnection m_conn;

	LDDeviceConnection(rensaRioConnection owner, com.rensario.ldJavaSdk.DeviceConnection conn)
	{
		m_owner = owner;
		m_conn = conn;
	}

	public void Connect()
	{
		m_conn.connect();
	}

	public void Disconnect()
	{
		m_conn.Disconnect();
	}

	public boolean DiscoveryBluetooth()
	{
		m_conn.DiscoveryDevices();
		return true;
	}

	public boolean IsConnected()
	{
		return m_conn.IsConnected();
	}

	public boolean IsHIDExist()
	{
		return m_conn.IsHIDDeviceExist();
	}

	// 重连：断开后再连接
	public boolean Reconnect()
	{
		m_conn.Disconnect();
		return m_conn.connect();
	}

	public void SetBluetoothName(String name)
	{
		m_owner.SetBluetoothName(name);
	}
}
