package com.belnolix.fitblekit.Ble.FBKBleDevice;

//设备类型的枚举
public enum FBKBleDeviceType {
    /**
     * Each value selects the characteristic UUIDs and the protocol class used for a device.
     */
    BleNewTracker,//新款运动手环
    BleOldTracker,//老款运动手环
    BleNewScale,//新款体脂称
    BleOldScale,//老款体重称
    BleHeartRate,//心率带
    BleSkipping,//绳子
    BleCadence,//踏频器
    BleRosary,//佛珠
    BleBikeComputer,//码表
    BleArmBand,//臂环
    BleKettleBell,//壶铃
    BleHubConfig,//HubConfig
    BleBoxing,//Box
}
