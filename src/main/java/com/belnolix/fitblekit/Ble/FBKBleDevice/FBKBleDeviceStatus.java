package com.belnolix.fitblekit.Ble.FBKBleDevice;

//设备连接状态
public enum FBKBleDeviceStatus {
    /**
     * Only BleConnected, Blesynchronizing and BleSyncOver count as connected in the manager's
     * state check.
     */
    BleTurnOff,//蓝牙关闭
    BleTurningOff,//蓝牙正在关闭
    BleTurnOn,//蓝牙开启
    BleTurningOn,//蓝牙正在开启
    BleSearching,//扫描到设备
    BleConnecting,//正在连接设备
    BleConnected,//蓝牙连接成功
    Blesynchronizing,//正在同步数据
    BleSyncOver,//同步数据结束
    BleSyncFailed,//同步数据失败
    BleDisconnecting,//蓝牙正在断开
    BleDisconnected,//蓝牙已断开
    BleReconnect,//蓝牙断开重连
}
