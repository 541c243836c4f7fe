/*
 * Runs a Bluetooth LE scan on the default adapter and reports matching devices to one
 * FBKBleScanCallBack. The filters (name prefix, exact MAC, minimum RSSI and real-time mode) are
 * read inside the scan callback on each result, so changing them during a scan affects the next
 * result. Accepted results are wrapped in FBKBleDevice and stored in one list that persists across
 * calls. In normal mode the list holds one entry per address; in real-time mode it holds only the
 * latest device. The same list object is handed to the callback every time, and startScan does not
 * empty it.
 */
package com.belnolix.fitblekit.Ble.FBKBleScan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;

import java.util.ArrayList;
import java.util.List;

//蓝牙扫描对象
public class FBKBleScan {

    private static final String TAG = FBKBleScan.class.getSimpleName();
    //回调
    private FBKBleScanCallBack scanCallBack;
    //蓝牙名称
    private String scanName;
   //蓝牙mac地址
    private String scanMacAddress;
    //设备列表
    private List<FBKBleDevice> deviceArray = new ArrayList<FBKBleDevice>();
    //扫描信号
    private int scanRssi = -100;
    //是否为OTA模式
    private boolean isOtaMode = false;
    //是否为实时模式
    private boolean isRealTimeMode;

    public FBKBleScan() {
        super();
    }

    //根据蓝牙设备判断设备是否已经存在
    private int deviceInRow(BluetoothDevice getBleDevice,List<FBKBleDevice> networkDeviceArray) {
        // Matches by address string and returns the first index found, or -1. The list keeps one
        // entry per address, so the first match is the only match.
        String getDeviceAddress = getBleDevice.getAddress();
        int counter = 0;
        int deviceRow = -1;
        for (counter = 0; counter < networkDeviceArray.size(); counter++) {
            FBKBleDevice targetDevice = networkDeviceArray.get(counter);
            BluetoothDevice targetBleDevice = targetDevice.getBleDevice();
            String targetDeviceAddress = targetBleDevice.getAddress();
            if (getDeviceAddress.equals(targetDeviceAddress)) {
                deviceRow = counter;
                break;
            }
        }
        return deviceRow;
    }

    //开始扫描设备
    public void startScan(FBKBleScanCallBack callBack) {
        // With a null callback the method returns without scanning and keeps any earlier callback.
        if (callBack != null) {
            scanCallBack = callBack;
        }else {
            return;
        }
        // The scanner taken at construction can be null if Bluetooth was off then, so it is
        // fetched again here.
        if (bleScanner == null && bluetoothAdapter != null) {
            bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (bleScanner != null) {
            // When the adapter is off, the caller gets bleScanAvailable(false). A successful start
            // produces no availability callback.
            if (bluetoothAdapter.isEnabled()) {
                bleScanner.startScan(scanCallback);
            }else {
                scanCallBack.bleScanAvailable(false,FBKBleScan.this);
            }

        }else{
            // Reached when there is no adapter, or no scanner could be obtained.
            scanCallBack.bleScanAvailable(false,FBKBleScan.this);
        }
    }

    //停止扫描设备
    public void stopScan() {
        // Does nothing when the adapter is missing or switched off, so a scan cannot be stopped
        // through this path while Bluetooth is off.
        if (bleScanner != null) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bleScanner.stopScan(scanCallback);
            }
        }
    }

     //蓝牙扫描回调
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice scanBleDevice = result.getDevice();
            int scanDeviceRssi = result.getRssi();
            ScanRecord scanRecord = result.getScanRecord();
            // Logs every raw result at error level before any filtering.
            Log.e(TAG, "scanCallback------" + scanBleDevice.getName());

            String scanDeviceName = scanBleDevice.getName();

            // Devices with a null name are dropped, even when no name filter is set.
            if (scanDeviceName != null) {
                if (scanName != null) {
                    // Case-sensitive prefix match. For example, scanName "HW" accepts "HW706" but
                    // rejects "hw706".
                    if (scanDeviceName.startsWith(scanName) == false) {
                        return;
                    }
                }

                if (scanMacAddress != null) {
                    String deviceMacAddress = scanBleDevice.getAddress();
                    // Exact, case-sensitive string comparison, so the MAC filter must use the same
                    // letter case the platform reports.
                    if (deviceMacAddress.equals(scanMacAddress) == false) {
                        return;
                    }
                }

                // scanRssi is a minimum. With the default of -100, a result at -70 passes (-100 <=
                // -70) and one at -105 is ignored. A result below the threshold leaves that
                // device's existing entry untouched.
                if (scanRssi <= scanDeviceRssi) {
                    // A fresh wrapper for each result means the stored entry always carries the
                    // newest RSSI and scan record, with OTA mode false.
                    FBKBleDevice getBleDevice = new FBKBleDevice(scanBleDevice,scanDeviceRssi,scanRecord);
                    if (isRealTimeMode) {
                        // In real-time mode the shared list shrinks to just this device, dropping
                        // all others.
                        deviceArray.clear();
                        deviceArray.add(getBleDevice);
                        scanCallBack.bleScanResult(deviceArray, FBKBleScan.this);
                    }else {
                            int row = -1;
                            row = deviceInRow(scanBleDevice, deviceArray);
                            if (row == -1) {
                                deviceArray.add(getBleDevice);
                            } else {
                                // Replacing at the same index keeps devices in the order they were
                                // first seen.
                                deviceArray.set(row, getBleDevice);
                            }

                            // The whole list is reported on every accepted result, even when only
                            // the RSSI of a known device changed.
                            scanCallBack.bleScanResult(deviceArray, FBKBleScan.this);
                    }
                }
            }
        }
    };

    //获取蓝牙Mac地址
    public String getScanMacAddress() {
        return scanMacAddress;
    }

    //获取蓝牙的名称
    public String getScanName() {
        return scanName;
    }

    //获取蓝牙信号
    public int getScanRssi() {
        return scanRssi;
    }

    //是否为OTA模式
    public boolean isOtaMode() {
        return isOtaMode;
    }

    //设置为OTA模式
    public void setOtaMode(boolean otaMode) {
        isOtaMode = otaMode;
    }

    //是否为实时模式
    public void setRealTimeMode(boolean realTimeMode) {
        isRealTimeMode = realTimeMode;
    }

    //设置蓝牙的Mac地址
    public void setScanMacAddress(String scanMacAddress) {
        this.scanMacAddress = scanMacAddress;
    }

    //设置蓝牙的名称
    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    //设置蓝牙的信号
    public void setScanRssi(int scanRssi) {
        this.scanRssi = scanRssi;
    }

    /**
     * Field initialisers run in source order before the constructor body, so the adapter is set
     * before any method can run. It is null on hardware without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Depends on the adapter field above being initialised first. It is null when there is no
     * adapter.
     */
    private BluetoothLeScanner bleScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;


}
