package com.belnolix.fitblekit.Manager;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

//管理类回调
public interface FBKManagerControllerCallBack {
    //连接错误
    public void bleConnectError(String error, FBKManagerController managerController);
    //连接状态
    public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController managerController);
    //解析结果，dataType 为 FBKResultType 的序号
    public void bleConnectResult(Object data, int dataType, FBKManagerController managerController);
}
