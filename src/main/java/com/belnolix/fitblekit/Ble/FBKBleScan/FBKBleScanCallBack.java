package com.belnolix.fitblekit.Ble.FBKBleScan;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;

import java.util.List;

//蓝牙扫描回调
public interface FBKBleScanCallBack {
    //蓝牙不可用（关闭或没有 LE 扫描器）时返回 false
    public void bleScanAvailable(boolean isAvailable, FBKBleScan bleScan);
    //扫描结果：当前发现的全部设备
    public void bleScanResult(List<FBKBleDevice> deviceArray, FBKBleScan bleScan);
}
