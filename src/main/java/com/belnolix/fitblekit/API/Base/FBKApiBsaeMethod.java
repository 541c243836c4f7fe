/*
 * Each instance owns one FBKManagerController, built in the constructor with a private listener
 * and fixed to the device type the subclass passes up. The public methods forward to that
 * controller unchanged. Every controller event goes to one of three abstract hooks, so a subclass
 * only decides how to unpack the untyped results.
 */
package com.belnolix.fitblekit.API.Base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;

/**
 * API 基类：持有管理类，提供连接、断开、广播监听和电量/固件版本读取；
 * 管理类的回调交给子类按设备类型分发（回调运行在蓝牙线程上）。
 */
public abstract class FBKApiBsaeMethod {

    protected FBKManagerController m_managerController;

    /**
     * This is a field initializer, so it runs before the constructor body and is never null when
     * handed to the controller. The controller argument of each event is dropped because the hooks
     * take none.
     */
    private FBKManagerControllerCallBack m_managerCallBack = new FBKManagerControllerCallBack() {
        @Override
        public void bleConnectError(String error, FBKManagerController managerController) {
            apiConnectError(error);
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController managerController) {
            apiConnectStatus(status);
        }

        @Override
        public void bleConnectResult(Object data, int dataType, FBKManagerController managerController) {
            apiConnectResult(data, dataType);
        }
    };

    public FBKApiBsaeMethod(Context context, FBKBleDeviceType deviceType) {
        // The device type is set after the controller is built and before any other call on it.
        m_managerController = new FBKManagerController(context, m_managerCallBack);
        m_managerController.setDeviceType(deviceType);
    }

    protected abstract void apiConnectError(String error);

    protected abstract void apiConnectStatus(FBKBleDeviceStatus status);

    /**
     * dataType is an FBKResultType ordinal, so subclasses index FBKResultType.values() with it.
     */
    protected abstract void apiConnectResult(Object data, int dataType);

    //连接蓝牙
    public void connecBluetooth(BluetoothDevice bluetoothDevice) {
        m_managerController.connecBluetooth(bluetoothDevice);
    }

    //断开蓝牙
    public void disconnectBle() {
        m_managerController.disconnectBle();
    }

    //注册蓝牙状态广播
    public void registerBleListenerReceiver() {
        m_managerController.registerBleListenerReceiver();
    }

    //取消蓝牙状态广播
    public void unregisterBleListenerReceiver() {
        m_managerController.unregisterBleListenerReceiver();
    }

    //读取电量
    public void readPower() {
        // This only starts the read and returns nothing, so any value has to arrive later through
        // the hooks. FBKProtocolBase reads the power characteristic as one unsigned byte.
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_POWER);
    }

    //读取固件版本
    public void readFirmwareVersion() {
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_FIRMVERSION);
    }
}
