package com.belnolix.fitblekit.Protocol.Base;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

//协议类回调
public interface FBKProtocolBaseCallBack {
    //写入数据（按设备类型选择写入的特征值）
    public void writeBleData(byte[] data, FBKProtocolBase protocolBase);
    //写入数据到指定特征值
    public void writeCmdData(byte[] data, String Uuid, FBKProtocolBase protocolBase);
    //解析结果，dataType 为 FBKResultType 的序号
    public void analyticalBleData(Object bleDataModel, int dataType, FBKProtocolBase protocolBase);
    //设置通知
    public void setCharacteristicNotification(String Uuid, boolean enable, FBKProtocolBase protocolBase);
    //同步状态
    public void synchronizationStatus(FBKBleDeviceStatus deviceStatus, FBKProtocolBase protocolBase);
}
