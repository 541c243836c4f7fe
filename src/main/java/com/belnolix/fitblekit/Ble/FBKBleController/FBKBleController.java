/*
 * Manages one BLE GATT connection on Android: it connects to a given BluetoothDevice, or scans for
 * a device whose address matches, then discovers services and runs queued read, notify and write
 * commands against the cached characteristics. The enqueue methods append maps to m_cmdArray, and
 * a Timer started by connecBluetooth drains one entry per tick through sendBleCommand. Connection
 * and discovery are each retried up to three times on delayed handlers before the controller
 * clears its state and scans again. A broadcast receiver, active only after
 * registerBleListenerReceiver, turns adapter state and ACL events into status callbacks and
 * rescans. Status, data and write outcomes reach the owner through FBKBleControllerCallBack.
 */
package com.belnolix.fitblekit.Ble.FBKBleController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FBKBleController{
    private static final String TAG = FBKBleController.class.getSimpleName();
    /**
     * Limits compared with m_connectNumber and m_discoverNumber, which are incremented before each
     * attempt. With a limit of 3, attempts 1 and 2 retry, and after attempt 3 the check 3 < 3
     * fails, so the code falls back to scanning.
     */
    private int CONNECT_DEVICE_MAX = 3, DISCOVER_SERVICE_MAX = 3;
    private BluetoothAdapter m_bluetoothAdapter;
    private Context m_context;
    private FBKBleControllerCallBack m_bleConnectCallBack;
    /**
     * Attempt counters since the last success. The connect counter resets on STATE_CONNECTED, on
     * the scan fall-back and in disconnectBle; the discover counter resets when discovery yields
     * characteristics, on its fall-back and in disconnectBle.
     */
    private int m_connectNumber = 0, m_discoverNumber = 0;
    private BluetoothLeScanner m_bleScanner;
    private BluetoothDevice m_bluetoothDevice = null;
    /**
     * Address that onScanResult compares with each result; set by both connecBluetooth overloads
     * and kept by disconnectBle.
     */
    private String m_deviceId = "";
    private BluetoothGatt m_bluetoothGatt;
    /**
     * Filled only by onServicesDiscovered. sendBleCommand looks up characteristics by UUID in
     * m_characteristicArray, so commands that run before discovery find nothing.
     */
    private List<BluetoothGattService> m_serviceArray = new ArrayList<BluetoothGattService>();
    private List<BluetoothGattCharacteristic> m_characteristicArray = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * Besides being reported, this status gates behaviour: the connect timeout retries only while
     * it is not BleConnected, and startScan will not scan while it is BleConnected.
     */
    private FBKBleDeviceStatus m_connectStatus = FBKBleDeviceStatus.BleTurnOff;
    /**
     * FIFO queue of commands, each a map with "type" (1, 2 or 3), "uuid" (a UUID string) and
     * "value" ("" for reads, Boolean for notify, byte[] for write). It is touched only inside
     * synchronized methods, because the timer thread drains it while callers add to it.
     */
    private List<Map<String, Object>> m_cmdArray = new ArrayList<Map<String, Object>>();
    private Timer m_cmTimer;
    /**
     * These callbacks are built once at construction. stopScan must pass the same ScanCallback
     * that startScan used, and unregisterReceiver needs the same receiver that was registered.
     */
    ScanCallback m_scanCallback = initScanCallback();
    BluetoothGattCallback m_bluetoothGattCallback = initBluetoothGattCallback();
    BroadcastReceiver m_bleListenerReceiver = initBroadcastReceiver();

    public FBKBleController(Context xcontext, FBKBleControllerCallBack xcallback){
        // Keeps the application context rather than the passed one; it is used for connectGatt and
        // for registering the receiver.
        m_context = xcontext.getApplicationContext();
        m_bleConnectCallBack = xcallback;
    }
    private void connectBleDevice(final BluetoothDevice xdevice){
        // The counter rises even when the guard below returns early. That return also skips
        // posting the timeout runnable, so no retry is scheduled for that call.
        m_connectNumber++;
        Log.e(TAG, "connectBleDevice number is ---" + m_connectNumber + "---" + Thread.currentThread().getId());
        if ((m_bluetoothAdapter == null) || (!m_bluetoothAdapter.isEnabled()) || (xdevice == null)){
            return;
        }

        // Any earlier GATT is torn down before a new connectGatt. refreshDeviceCache reads
        // m_bluetoothGatt, so it must run before the field is nulled.
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
            refreshDeviceCache();
            m_bluetoothGatt.close();
            m_bluetoothGatt = null;
        }

        if (m_bluetoothGatt != null
                && m_bluetoothGatt.getDevice() != null
                && m_bluetoothGatt.getDevice().equals(xdevice)) {
            Log.e(TAG,"connectDevice: Trying to use an existing mBluetoothGatt for connection.");
            m_bluetoothGatt.connect();
        }else{
            Log.e(TAG, "connectDevice: Trying to create a new connection.");
            // On API 23 and later the four-argument overload forces LE transport. autoConnect is
            // false in both branches, so this is a direct connection attempt that the 6 s timeout
            // below supervises.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                m_bluetoothGatt = xdevice.connectGatt(m_context, false, m_bluetoothGattCallback,BluetoothDevice.TRANSPORT_LE);
            }else{
                m_bluetoothGatt = xdevice.connectGatt(m_context, false, m_bluetoothGattCallback);
            }
        }

        // Retry the connection if it has not succeeded after 6 seconds, then fall back to scanning
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // new Handler() binds to the calling thread's Looper, so connectBleDevice has to
                // be called on a thread that has one. The check reads the status that
                // onConnectionStateChange sets on STATE_CONNECTED.
                if(m_connectStatus != FBKBleDeviceStatus.BleConnected){
                    clearBleData();
                    // Example: after the first call m_connectNumber is 1, and 1 < 3 retries; after
                    // the third call 3 < 3 is false, so the counter resets and scanning restarts.
                    // clearBleData runs first so the retry starts with no GATT.
                    if (m_connectNumber < CONNECT_DEVICE_MAX){
                        Log.e(TAG, "connectBleDevice Failed,Start again." + "---" + Thread.currentThread().getId());
                        connectBleDevice(xdevice);
                    }else{
                        Log.e(TAG, "connectBleDevice Failed,Start to scan device ." + "---" + Thread.currentThread().getId());
                        m_connectNumber = 0;
                        clearBleData();
                        startScan();
                    }
                }
            }
        }, 6000);
    }
    /**
     * Discovery is judged only by whether any characteristic arrives within 3 s. A device with no
     * characteristics counts as a failure. Three tries take about 9 s before scanning. The counter
     * is reset by a successful discovery, by the fall-back here or by disconnectBle.
     */
    private void discoverDeviceService(final BluetoothGatt bluetoothGatt){
        m_discoverNumber++;
        Log.e(TAG, "discoverDeviceService number is ---" + m_discoverNumber + "---" + Thread.currentThread().getId());

        // The lists are cleared before each attempt because onServicesDiscovered appends to
        // m_characteristicArray. The 3 s check therefore sees only this attempt's results.
        m_serviceArray.clear();
        m_characteristicArray.clear();

        bluetoothGatt.discoverServices();

        // Retry discovery if no characteristics were found after 3 seconds, then fall back to scanning
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if(m_characteristicArray.size() == 0){
                    if (m_discoverNumber < DISCOVER_SERVICE_MAX){
                        Log.e(TAG, "discoverDeviceService Failed，Start again." + "---" + Thread.currentThread().getId());
                        discoverDeviceService(bluetoothGatt);
                    }else{
                        Log.e(TAG, "discoverDeviceService Failed，Start to scan device ." + "---" + Thread.currentThread().getId());
                        m_discoverNumber = 0;
                        // The owner gets BleReconnect before the GATT is torn down and a scan
                        // begins; the scan finds the device again through m_deviceId.
                        m_connectStatus = FBKBleDeviceStatus.BleReconnect;
                        m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                        clearBleData();
                        startScan();
                    }
                }
            }
        }, 3000);
    }
    private BluetoothGattCallback initBluetoothGattCallback() {
        BluetoothGattCallback xblecontroller = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Every notification is forwarded as is, with no filter on which characteristic
                // changed.
                m_bleConnectCallBack.bleConnectResult(characteristic, FBKBleController.this);
            }
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Failed reads are dropped without any callback to the owner.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, "onCharacteristicRead : " + FBKSpliceBle.bytesToHexString(characteristic.getValue()));
                    m_bleConnectCallBack.bleConnectResult(characteristic, FBKBleController.this);
                }
            }
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // No outcome is reported here; bleWriteDataResult comes from sendBleCommand, based
                // only on whether the write request was accepted.
                super.onCharacteristicWrite(gatt, characteristic, status);
            }
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    // Setting BleConnected before discovery stops the 6 s connect timeout from
                    // retrying and blocks startScan. Disconnection is only logged here; the
                    // ACL_DISCONNECTED broadcast does the teardown.
                    m_connectStatus = FBKBleDeviceStatus.BleConnected;
                    m_connectNumber = 0;
                    discoverDeviceService(gatt);
                    Log.e(TAG, "onConnectionStateChange 开始发现服务");
                }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    Log.e(TAG, "onConnectionStateChange 蓝牙连接断开");
                }
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyRead(gatt, txPhy, rxPhy, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if(status == BluetoothGatt.GATT_SUCCESS){
                    Log.e(TAG, "onServicesDiscovered 发现服务成功");
                    // Characteristics are flattened in service order. If two services share a
                    // characteristic UUID, sendBleCommand uses the first one it finds.
                    m_serviceArray = gatt.getServices();
                    for (int i = 0; i < m_serviceArray.size(); i++) {
                        BluetoothGattService xservice = m_serviceArray.get(i);
                        List<BluetoothGattCharacteristic> xcharacteristicArray = xservice.getCharacteristics();
                        for (int j = 0; j < xcharacteristicArray.size(); j++) {
                            BluetoothGattCharacteristic ycharacteristic = xcharacteristicArray.get(j);
                            Log.e(TAG, "onServicesDiscovered---***---" + ycharacteristic.getUuid().toString());
                            m_characteristicArray.add(ycharacteristic);
                        }
                    }
                    m_connectStatus = FBKBleDeviceStatus.BleConnected;
                    // The discover counter resets only when something was found. With zero
                    // characteristics the 3 s check still retries, even though BleConnected is
                    // reported below.
                    if (m_characteristicArray.size() > 0) {
                        m_discoverNumber = 0;
                    }
                    m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                }else{
                    Log.e(TAG, "onServicesDiscovered 发现服务失败");
                }
            }
        };
        return xblecontroller;
    }
    private BroadcastReceiver initBroadcastReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // ACL events count only for m_bluetoothDevice. When connecting by address it stays
                // null until a scan finds the device, so earlier ACL events are ignored. Adapter
                // state broadcasts carry no device, so that branch is reached independently.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(m_bluetoothDevice != null){
                    if(m_bluetoothDevice.equals(device)){
                        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                            m_connectStatus = FBKBleDeviceStatus.BleConnected;
                        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                            Log.e(TAG,"BroadcastReceiver 蓝牙断开");
                            // clearBleData nulls m_bluetoothGatt, which onScanResult requires
                            // before it will connect again to the matching address.
                            clearBleData();
                            m_connectStatus = FBKBleDeviceStatus.BleReconnect;
                            m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                            startScan();
                        }
                    }
                }

                if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // An unknown or missing state becomes BluetoothAdapter.ERROR and falls to
                    // default, which does nothing.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR)){

                        case BluetoothAdapter.STATE_OFF:
                            Log.e(TAG, "BleTurnOff");
                            m_connectStatus = FBKBleDeviceStatus.BleTurnOff;
                            m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                            // disconnectBle nulls the adapter and device and cancels the command
                            // timer. After the adapter turns off, STATE_ON only reports status,
                            // and the owner must call connecBluetooth again.
                            disconnectBle();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            disconnectBle();
                            m_connectStatus = FBKBleDeviceStatus.BleTurningOff;
                            m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "BleTurnOn");
                            m_connectStatus = FBKBleDeviceStatus.BleTurnOn;
                            m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            m_connectStatus = FBKBleDeviceStatus.BleTurningOn;
                            m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        return broadcastReceiver;
    }
    private ScanCallback initScanCallback() {
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult xresult) {
                super.onScanResult(callbackType, xresult);
                final BluetoothDevice xdevice = xresult.getDevice();
                Log.e(TAG, "BLE设备\ue62c " + xdevice.getName() + "---" + xdevice.getAddress() + "---" + m_deviceId);
                // Only the target address is accepted, and only while no GATT exists. Repeated
                // results for the same device during a pending connection are therefore ignored.
                if(m_deviceId.equals(xdevice.getAddress())){
                    if ((m_bluetoothGatt == null)){
                        Log.e(TAG, "实际BLE设备 " + xdevice.getName());
                        m_bluetoothDevice = xdevice;
                        // Scanning is stopped before connecting so the scan no longer runs while
                        // connectGatt is pending.
                        stopScan();
                        connectBleDevice(m_bluetoothDevice);
                    }
                }
            }
        };
        return scanCallback;
    }
    private void sendCmdTimer(){
        // Any previous timer is cancelled, so repeated connecBluetooth calls leave a single drain
        // loop.
        if(m_cmTimer != null){
            m_cmTimer.cancel();
        }
        m_cmTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                sendBleCommand();
            }
        };
        // The first tick comes after 500 ms, then one every 100 ms, each sending at most one
        // command. Five queued commands go out at 500, 600, 700, 800 and 900 ms. Ticks run on the
        // Timer's own thread.
        m_cmTimer.schedule(task, 500, 100);
    }
    /**
     * Drops the scan, cached characteristics and GATT, but leaves counters, status, the command
     * queue and the timer as they are, unlike disconnectBle.
     */
    public void clearBleData(){
        stopScan();

        m_serviceArray.clear();
        m_characteristicArray.clear();

        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
            m_bluetoothGatt.close();
            m_bluetoothGatt = null;
        }
    }
    /** 连接指定的蓝牙设备 */
    public void connecBluetooth(final BluetoothDevice xdevice){
        // The address is stored as well, so after a drop the controller can rescan for the same
        // device.
        m_bluetoothDevice = xdevice;
        m_deviceId = m_bluetoothDevice.getAddress();
        sendCmdTimer();
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        m_bleScanner = m_bluetoothAdapter.getBluetoothLeScanner();
        m_connectStatus = FBKBleDeviceStatus.BleConnecting;
        m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
        connectBleDevice(m_bluetoothDevice);
    }
    /** 连接指定的蓝牙设备 */
    public void connecBluetooth(final String xdeviceUUID){
        // No device is known yet; onScanResult sets m_bluetoothDevice when a result's address
        // matches this string.
        m_deviceId = xdeviceUUID;
        sendCmdTimer();
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        m_bleScanner = m_bluetoothAdapter.getBluetoothLeScanner();
        m_connectStatus = FBKBleDeviceStatus.BleConnecting;
        m_bleConnectCallBack.bleConnectStatus(m_connectStatus, FBKBleController.this);
        startScan();
    }
    public void disconnectBle(){
        Log.e(TAG, "disconnectBle" + "---" + Thread.currentThread().getId() + "^^^^^^^^^^^^^^^^^^^^^&&&&&&&**********");
        stopScan();
        // Full teardown. The command queue is not cleared, so pending commands stay for the next
        // connection. With m_bluetoothAdapter null, startScan and stopScan do nothing until
        // connecBluetooth sets it again.
        m_connectNumber = 0;
        m_discoverNumber = 0 ;

        m_serviceArray.clear();
        m_characteristicArray.clear();

        if(m_cmTimer != null){
            m_cmTimer.cancel();
            m_cmTimer = null;
        }

        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
            m_bluetoothGatt.close();
            m_bluetoothGatt = null;
        }
        m_bluetoothGatt = null;

        m_bluetoothAdapter = null;
        m_bluetoothDevice = null;
    }
    public synchronized void readCharacteristicValue(final String characteristicUUID){
        Map<String, Object> map = new HashMap<String, Object>();
        // Type 1 is a read, and the empty value is never used by sendBleCommand.
        map.put("type", 1);
        map.put("uuid", characteristicUUID);
        map.put("value", "");
        m_cmdArray.add(map);
    }

    /** 此方法通过反射，获取存在于BluetoothGatt中，已经被Google隐藏的refresh()函数。
     * 通过此方法可以达到刷新设备在缓存中存在的GATT的Cache。让系统认为这个蓝牙设备上并没有GATT服务 */
    public boolean refreshDeviceCache(){
        // Returns the result of the reflective refresh call, or false when there is no GATT or the
        // lookup or invocation throws.
        if(m_bluetoothGatt != null){
            try{
                BluetoothGatt localBluetoothGatt = m_bluetoothGatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if(localMethod != null){
                    return (Boolean) (localMethod.invoke(localBluetoothGatt));
                }
            }catch (NoSuchMethodException e){
                e.printStackTrace();
            }catch (InvocationTargetException e){
                e.printStackTrace();
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }
        }
        return false;
    }
    public void registerBleListenerReceiver(){
        IntentFilter m_broadcastReceiver = new IntentFilter();
        m_broadcastReceiver.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        m_broadcastReceiver.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        m_broadcastReceiver.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered on the application context. unregisterBleListenerReceiver throws if the
        // receiver is not registered, so each registration needs exactly one unregistration.
        m_context.registerReceiver(m_bleListenerReceiver, m_broadcastReceiver);
    }
    // Sends the oldest queued command (1 = read, 2 = notification, 3 = write)
    public synchronized void sendBleCommand(){
        // The head is removed before anything else is checked. A command that meets no GATT, an
        // empty UUID, an unknown type or no matching characteristic is discarded, not retried.
        // UUID.fromString throws on a malformed string.
        if(m_cmdArray.size() > 0){
            Map<String, Object> cmdDic = m_cmdArray.get(0);
            Integer command_type = (Integer) (cmdDic.get("type"));
            String characteristic_uuid = (String) (cmdDic.get("uuid"));
            Object command_value = cmdDic.get("value");

            m_cmdArray.remove(0);

            if(m_bluetoothGatt != null && characteristic_uuid.length() > 0){
                if(command_type == 1){
                    Log.e(TAG, "readCharacteristic" + "---" + Thread.currentThread().getId() + "---" + characteristic_uuid);
                    for(int i = 0; i < m_characteristicArray.size(); i++)
                    {
                        BluetoothGattCharacteristic xcharacteristic = m_characteristicArray.get(i);
                        if(xcharacteristic.getUuid().equals(UUID.fromString(characteristic_uuid))){
                            m_bluetoothGatt.readCharacteristic(xcharacteristic);
                            return;
                        }
                    }
                }else if(command_type == 2){
                    // The value's type depends on the command type: Boolean for 2 and byte[] for
                    // 3, as the enqueue methods store them.
                    boolean notification_value = (Boolean)command_value;
                    Log.e(TAG, "setCharacteristicNotification" + "---" + Thread.currentThread().getId() + "---" + characteristic_uuid + "---" + notification_value);
                    for(int i = 0; i < m_characteristicArray.size(); i++){
                        BluetoothGattCharacteristic xcharacteristic = m_characteristicArray.get(i);
                        if(xcharacteristic.getUuid().equals(UUID.fromString(characteristic_uuid))){
                            // The client configuration descriptor is written only after local
                            // notification setup succeeds.
                            if(m_bluetoothGatt.setCharacteristicNotification(xcharacteristic,notification_value)){
                                List<BluetoothGattDescriptor> xdescriptors = xcharacteristic.getDescriptors();
                                if(xdescriptors != null && xdescriptors.size() > 0){
                                    for (BluetoothGattDescriptor ydescripor:xdescriptors ) {
                                        // Only the standard client characteristic configuration
                                        // descriptor is written. Enabling always uses the
                                        // notification value, never the indication value.
                                        if(!UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(ydescripor.getUuid())){
                                            continue;
                                        }
                                        ydescripor.setValue(notification_value ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                        m_bluetoothGatt.writeDescriptor(ydescripor);
                                    }
                                }
                            }
                            return;
                        }
                    }
                }else if(command_type == 3){
                    byte[] xwt = (byte[])command_value;
                    Log.e(TAG, "writeToBle" + "---" + Thread.currentThread().getId() + "---" + FBKSpliceBle.bytesToHexString(xwt));
                    for(int i = 0; i < m_characteristicArray.size(); i++){
                        BluetoothGattCharacteristic xcharacteristic = m_characteristicArray.get(i);
                        if(xcharacteristic.getUuid().equals(UUID.fromString(characteristic_uuid))){
                            xcharacteristic.setValue(xwt);
                            // The result says only whether the stack accepted the write request.
                            // It is delivered on the timer thread.
                            if(m_bluetoothGatt.writeCharacteristic(xcharacteristic)){
                                Log.e(TAG, "writeToBle" + "---" + Thread.currentThread().getId() + "---" + true);
                                m_bleConnectCallBack.bleWriteDataResult(true, FBKBleController.this);
                            }else{
                                Log.e(TAG, "writeToBle" + "---" + Thread.currentThread().getId() + "---" + false);
                                m_bleConnectCallBack.bleWriteDataResult(false, FBKBleController.this);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
    public synchronized void setCharacteristicNotification(final String characteristicUUID, final boolean enabled){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 2);
        map.put("uuid", characteristicUUID);
        map.put("value", enabled);
        m_cmdArray.add(map);
    }
    public void startScan(){
        stopScan();
        // The conditions are checked when the 200 ms delay ends, so a connection that comes up in
        // the meantime prevents the scan from starting.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (m_bleScanner != null
                        && m_bluetoothAdapter != null
                        && m_bluetoothAdapter.isEnabled()
                        && m_connectStatus != FBKBleDeviceStatus.BleConnected) {
                    m_bleScanner.startScan(m_scanCallback);
                    Log.e(TAG, "startScan");
                }
            }
        }, 200);
    }
    public void stopScan(){
        // When the adapter is off or was dropped by disconnectBle, no stop call is made.
        if (m_bleScanner != null
                && m_bluetoothAdapter != null
                && m_bluetoothAdapter.isEnabled()) {
            m_bleScanner.stopScan(m_scanCallback);
        }
    }
    public void unregisterBleListenerReceiver(){
        if(m_context != null
                && m_bleListenerReceiver != null){
            m_context.unregisterReceiver(m_bleListenerReceiver);
        }
    }
    public synchronized void writeToBle(final String characteristic_uuid, final byte[] data){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 3);
        map.put("uuid", characteristic_uuid);
        // The array reference is queued and read later on the timer thread, so changes the caller
        // makes before the send reach the device.
        map.put("value", data);
        m_cmdArray.add(map);
    }
}
