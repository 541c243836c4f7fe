/*
 * Declares how FBKBleController reports to its owner: connection status changes, characteristic
 * values from reads and notifications, and whether the stack accepted each queued write.
 */
package com.belnolix.fitblekit.Ble.FBKBleController;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

/** 蓝牙的连接的回调方法 */
public interface FBKBleControllerCallBack {
    /**
     * @param status：  蓝牙连接状态
     * @param bleController： 返回连接的蓝牙核心
     */
    public void bleConnectStatus(FBKBleDeviceStatus status, FBKBleController bleController);
    /**
     * @param bcharater：蓝牙数据回复
     * @param bleController: 返回连接的蓝牙核心
     */
    public void bleConnectResult(BluetoothGattCharacteristic bcharater, FBKBleController bleController);

    public void bleConnectError(String version, FBKBleController bleController);

    public void bleWriteDataResult(boolean isSend, FBKBleController bleController);
}
