/*
 * Connects an app-facing callback, a FBKBleController that owns the GATT link, and a per-type
 * protocol object that encodes commands and parses data. Events flow up: status changes update the
 * connected flag and, on connect, enable the notifications for the current type. Incoming
 * characteristic data goes to the protocol object, which sends parsed results and sync states back
 * to the app. Commands flow down: receiveApiCmd goes to the protocol object, whose writeBleData
 * callback resolves the write UUID for the device type. setDeviceType should run before
 * connecting, so that the subscriptions and the protocol object match the device.
 */
package com.belnolix.fitblekit.Manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleController;
import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleControllerCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.BikeComputer.FBKProtocolBikeComputer;
import com.belnolix.fitblekit.Protocol.Boxing.FBKProtocolBoxing;
import com.belnolix.fitblekit.Protocol.Cadence.FBKProtocolCadence;
import com.belnolix.fitblekit.Protocol.HubConfig.FBKProtocolHubConfig;
import com.belnolix.fitblekit.Protocol.KettleBell.FBKProtocolKettleBell;
import com.belnolix.fitblekit.Protocol.NewScale.FBKProtocolNewScale;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKProtocolNewTracker;
import com.belnolix.fitblekit.Protocol.OldTracker.FBKProtocolOldTracker;
import com.belnolix.fitblekit.Protocol.Skipping.FBKProtocolSkipping;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

//管理类
public class FBKManagerController {

    private static final String TAG = FBKManagerController.class.getSimpleName();
    //蓝牙
    private FBKBleController m_bleController;
    //连接状态
    private Boolean m_isConnected = false;
    //设备类型
    private FBKBleDeviceType deviceType;
    //回调
    private FBKManagerControllerCallBack m_managerControllerCallBack;
    //设备类
    private FBKProtocolBase m_protocolDevice;

    //蓝牙回调
    private FBKBleControllerCallBack m_bleControllerCallBack = new FBKBleControllerCallBack() {
        // The protocol object, when its type has one, gets its reconnect call before the app hears
        // about the error.
        @Override
        public void bleConnectError(String errorCode, FBKBleController bleController) {
            //重连
            if (m_protocolDevice != null) {
                m_protocolDevice.bleErrorReconnect();
            }
            // The app callback is used here and elsewhere without a null check, so the constructor
            // must be given a non-null callback.
            m_managerControllerCallBack.bleConnectError(errorCode, FBKManagerController.this);
        }

        @Override
        public void bleConnectResult(BluetoothGattCharacteristic bluetoothGattCharacteristic, FBKBleController bleController) {
            //接收消息
            if (m_protocolDevice != null) {
                // Data is dropped when no protocol object exists, either because no type was set
                // or because the type has no protocol class.
                m_protocolDevice.receiveBleData(bluetoothGattCharacteristic);
            }
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus deviceStatus, FBKBleController bleController) {
            //判断是否连接
            m_isConnected = isManagerBleConnected(deviceStatus);

            // Subscriptions are requested again on every BleConnected event, using deviceType as
            // it is at that moment.
            if (deviceStatus == FBKBleDeviceStatus.BleConnected) {//连接成功
                Log.e(TAG,"bleConnectStatus---"+Thread.currentThread().getId() + "---"
                        + FBKBleDeviceStatus.BleConnected.name());
                if (deviceType == FBKBleDeviceType.BleCadence) {//踏频器
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_CADENCE_NOTIFY,true);
                }else if (deviceType == FBKBleDeviceType.BleSkipping) {//绳子
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_SKIPPING_NOTIFY,true);
                }else if (deviceType == FBKBleDeviceType.BleOldTracker) {//老款运动手环
                    // The old tracker listens on three characteristics: fc20, fc22 and fd17.
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC22,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFD17,true);
                }else if (deviceType == FBKBleDeviceType.BleHeartRate) {//心跳带
                    // Heart rate straps subscribe to the old band fc20 characteristic plus the
                    // standard heart rate measurement.
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                } else {
                    // Every other type, and the case where no type has been set, subscribes to
                    // both the common notify and the heart rate characteristics.
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_COMMON_NOTIFY,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                }

            }
            // Every status is forwarded to the app, and BleConnected is forwarded only after the
            // subscription requests have been issued.
            m_managerControllerCallBack.bleConnectStatus(deviceStatus, FBKManagerController.this);
        }

        // Write results are ignored and are not passed to the app.
        @Override
        public void bleWriteDataResult(boolean status, FBKBleController bleController) {
        }
    };

    //设备类回调
    private FBKProtocolBaseCallBack m_protocolBaseCallBack = new FBKProtocolBaseCallBack() {
        //写入
        @Override
        public void writeBleData(byte[] data, FBKProtocolBase protocolBase) {
            Log.e(TAG,"FBKProtocolBaseCallBack---"+ Thread.currentThread().getId() + "---"+
                    FBKSpliceBle.bytesToHexString(data));
            FBKBleUuids bleUuids = new FBKBleUuids();
            // The write UUID follows deviceType at write time. For example, BleSkipping gives
            // UUID_SKIPPING_WRITE, and BleBoxing falls to UUID_COMMON_WRITE.
            String writeUUid = bleUuids.chooseDeviceUuid(deviceType, true);
            m_bleController.writeToBle(writeUUid, data);
        }

        //写入
        @Override
        public void writeCmdData(byte[] data, String Uuid, FBKProtocolBase protocolBase) {
            // The protocol object chooses the UUID itself. Neither this write nor writeBleData
            // checks the connected flag.
            m_bleController.writeToBle(Uuid, data);
        }

        //解析，反馈
        @Override
        public void analyticalBleData(Object bleDataModel, int dataType, FBKProtocolBase protocolBase) {
            m_managerControllerCallBack.bleConnectResult(bleDataModel, dataType, FBKManagerController.this);
        }

        //设置通知
        @Override
        public void setCharacteristicNotification(String Uuid, boolean enable, FBKProtocolBase protocolBase) {
            m_bleController.setCharacteristicNotification(Uuid, enable);
        }

        //同步状态
        @Override
        public void synchronizationStatus(FBKBleDeviceStatus deviceStatus, FBKProtocolBase protocolBase) {
            // Sync states reach the app through the same bleConnectStatus callback as link states,
            // but they do not change m_isConnected.
            m_managerControllerCallBack.bleConnectStatus(deviceStatus, FBKManagerController.this);
        }
    };

    //判断是否连接
    private boolean isManagerBleConnected(FBKBleDeviceStatus deviceStatus) {
        // Connected means BleConnected, Blesynchronizing or BleSyncOver. Any other status,
        // including BleSyncFailed and BleReconnect, clears the flag.
        if (deviceStatus == FBKBleDeviceStatus.BleConnected ||
                deviceStatus == FBKBleDeviceStatus.Blesynchronizing ||
                deviceStatus == FBKBleDeviceStatus.BleSyncOver) {
            return true;
        }else{
            return false;
        }
    }

    public FBKManagerController(Context context, FBKManagerControllerCallBack callback) {
        // The BLE controller receives the inner callback field, which is already initialised
        // because field initialisers run before the constructor body.
        m_bleController = new FBKBleController(context, m_bleControllerCallBack);
        m_managerControllerCallBack = callback;
    }

    //连接蓝牙
    public void connecBluetooth(BluetoothDevice bluetoothDevice) {
        // Connecting is not gated by the connected flag.
        m_bleController.connecBluetooth(bluetoothDevice);
    }

    public void connecBluetooth(String Uuid) {
        m_bleController.connecBluetooth(Uuid);
    }

    //读取特征值
    public void readCharacteristicValue(String Uuid) {
        // The guarded methods report a disconnected link through bleConnectError with a fixed
        // message instead of throwing.
        if (m_isConnected == false) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected",FBKManagerController.this);
        }else{
            m_bleController.readCharacteristicValue(Uuid);
        }
    }

    //发送数据
    public void receiveApiCmd(int operationCode,Object value) {
        if (m_isConnected) {
            // m_protocolDevice is not null-checked, so setDeviceType must first have been called
            // with a type that has a protocol class.
            m_protocolDevice.receiveApiCmd(operationCode, value);
        }else{
            // The old tracker alone gets commands passed to its protocol object while
            // disconnected. Every other type gets the disconnected error.
            if (deviceType == FBKBleDeviceType.BleOldTracker) {
                m_protocolDevice.receiveApiCmd(operationCode, value);
            }else{
                m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected",FBKManagerController.this);
            }
        }
    }

    //注册通知
    public void registerBleListenerReceiver(){
        m_bleController.registerBleListenerReceiver();
    }

    //设置通知
    public void setCharacteristicNotification(String Uuid, boolean enable) {
        if (m_isConnected == false) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected",FBKManagerController.this);
        }else{
            m_bleController.setCharacteristicNotification(Uuid, enable);
        }
    }

    //设置设备类型
    public void setDeviceType(FBKBleDeviceType type){
        // A type with no protocol class here (BleRosary, BleOldScale) leaves no protocol object, so
        // its data is not parsed.
        deviceType = type;
        // Cleared first so that a type change always discards the previous protocol object and any
        // state it held.
        m_protocolDevice = null;
        if(type == FBKBleDeviceType.BleNewTracker){
            m_protocolDevice = new FBKProtocolNewTracker(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleNewScale){
            m_protocolDevice = new FBKProtocolNewScale(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleBikeComputer){
            m_protocolDevice = new FBKProtocolBikeComputer(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleArmBand){
            m_protocolDevice = new FBKProtocolArmBand(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleKettleBell){
            m_protocolDevice = new FBKProtocolKettleBell(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleHubConfig){
            m_protocolDevice = new FBKProtocolHubConfig(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleBoxing){
            m_protocolDevice = new FBKProtocolBoxing(m_protocolBaseCallBack);
        }

        else if(type == FBKBleDeviceType.BleCadence){
            m_protocolDevice = new FBKProtocolCadence(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleSkipping){
            m_protocolDevice = new FBKProtocolSkipping(m_protocolBaseCallBack);
        }else if(type == FBKBleDeviceType.BleOldTracker){
            m_protocolDevice = new FBKProtocolOldTracker(m_protocolBaseCallBack);
        }else if (type == FBKBleDeviceType.BleHeartRate) {
            // Heart rate straps reuse the old tracker protocol class.
            m_protocolDevice = new FBKProtocolOldTracker(m_protocolBaseCallBack);
        }
    }

    //取消通知
    public void unregisterBleListenerReceiver(){
        m_bleController.unregisterBleListenerReceiver();
    }

    //写入数据
    public void writeToBle(String Uuid, byte[] data) {
        // Unlike the protocol-driven writes, this app-level write is refused while disconnected.
        if (m_isConnected == false) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected",FBKManagerController.this);
        }else{
            m_bleController.writeToBle(Uuid, data);
        }
    }

    //取消连接
    public void disconnectBle() {
        // m_isConnected is not changed here; it updates only when the BLE controller reports a new
        // status.
        m_bleController.disconnectBle();
    }
}
