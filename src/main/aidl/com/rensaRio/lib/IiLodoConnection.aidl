package com.rensaRio.lib;

import com.rensaRio.lib.DeviceInfo;
import com.rensaRio.lib.DeviceConnection;
import com.rensaRio.lib.DeviceData;

// 连接服务
interface IiLodoConnection {
	void Init();
	void Destroy();
	DeviceInfo GetInfo();
	DeviceConnection GetConnection();
	DeviceData GetData();
}
