/*
 * Declares the Java entry points into the native sdkLogic library; every method except the
 * constructor is implemented in native code.
 */
package com.rensario.ldJavaSdk;

class BaseInterface
{
	
	public BaseInterface()
	{
		// Each new instance calls loadLibrary; loading a library already loaded by the same class
		// loader does nothing.
		System.loadLibrary("sdkLogic");
	}
	
	native boolean Connect(IConnectResault connectResault);
	native boolean Disconnect();
	native boolean Reconnect(IConnectResault connectResault);
	native void Destroy();
	native void LDSleep(int millTime);

	native int GetConnectState();

	native String GetSDKVersion();

	native String ReadProtocolVersion();
	native String ReadManufacturerDeviceCode();
	native String ReadManufacturerCode();
	native String ReadDeviceType();
	native int ReadHeartBeat();
	native int ReadSpeed();
	native int ReadDistance();
	native String ReadDeviceNumber();
	native int ReadMaxSpeedOfRunningMachine();
	native int ReadMaxGradientOfRunningMachine();
	native int Readcadence();
	native int ReadTime();
	native int ReadDrag();
	native int ReadKeyCode();
	native int ReadDirectionX();
	native int ReadDirectionY();



	/**
	 * Fills the caller's buffer and returns the native int result.
	 */
	native int ReadAPakage(byte[] data);

	native boolean SendTODevice(byte[] bts, int size);

	native boolean IsConnected();

	/**
	 * Called repeatedly by rensaRioSDK's handler loop while it runs.
	 */
	native void OnLoop();
	
}
