/*
 * Holds one Bluetooth LE device found by a scan: the platform device handle, its signal strength
 * and its scan record. When built from a scan result, the address and name are copied from the
 * handle. Connection status, id, type and the OTA flag are filled in later through the setters.
 * The scan code in this kit builds one of these for each advertisement that passes its filters.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

//蓝牙实体对象类
public class FBKBleDevice {
    //蓝牙设备状态
    private FBKBleDeviceStatus connectStatus;
    //蓝牙设备Id
    private String deviceId;
    //蓝牙设备名称
    private String deviceName;
    //蓝牙设备类型
    private FBKBleDeviceType deviceType;
    //蓝牙设备
    private BluetoothDevice bleDevice;
    //蓝牙信号
    private int deviceRssi;
    //蓝牙Mac地址
    private String macAddress;
    //蓝牙扫描记录
    private ScanRecord scanRecord;
    //是否为OTA模式
    private boolean isOtaMode;


    /**
     * Leaves every field at its default: null references, RSSI 0 and OTA off. Each getter returns
     * null or zero until its setter runs.
     */
    public FBKBleDevice() {}

    /**
     * bleDevice must be non-null because its address and name are read right away. Status, id and
     * type stay null here.
     */
    public FBKBleDevice(BluetoothDevice bleDevice, int deviceRssi,ScanRecord scanRecord) {
        this.bleDevice = bleDevice;
        this.deviceRssi = deviceRssi;
        this.scanRecord = scanRecord;
        // Address and name are copied once at construction, so a later setBleDevice call does not
        // update them.
        this.macAddress = bleDevice.getAddress();
        // The platform returns null for a name it cannot determine, so callers must allow a null
        // device name.
        this.deviceName = bleDevice.getName();
        this.isOtaMode = false;

    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public FBKBleDeviceStatus getConnectStatus() {
        return connectStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public FBKBleDeviceType getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public boolean isOtaMode() {
        return isOtaMode;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setConnectStatus(FBKBleDeviceStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }

    public void setDeviceType(FBKBleDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setOtaMode(boolean otaMode) {
        isOtaMode = otaMode;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
