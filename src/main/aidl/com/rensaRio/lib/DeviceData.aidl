package com.rensaRio.lib;

// 设备实时数据
interface DeviceData {
	int ReadDirectionX();
	int ReadDirectionY();
	int ReadDistance();
	int ReadDrag();
	int ReadHeartBeat();
	int ReadKeyCode();
	int ReadSpeed();
	int ReadTime();
	int Readcadence();
}
