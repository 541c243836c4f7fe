package com.rensaRio.lib;

// 设备信息
interface DeviceInfo {
	String ReadProtocolVersion();
	String ReadManufacturerDeviceCode();
	String ReadManufacturerCode();
	String ReadDeviceType();
	String ReadDeviceNumber();
	int ReadMaxSpeedOfRunningMachine();
	int ReadMaxGradientOfRunningMachine();
}
