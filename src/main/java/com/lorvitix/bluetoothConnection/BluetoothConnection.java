/*
 * Finds a Bluetooth device whose name passes isBikeDeviceName, connects to it, and keeps the
 * latest 20-byte packet of each type in shared static buffers. connect() and connect(String) pick
 * a path from bluetoothMode, which is detected once from the context given to setActivity. Classic
 * mode uses discovery receivers and a ConnectThread; BLE mode uses a LE scan and a GATT
 * connection. Scan and discovery results fill deviceAry and are reported through eventCallback
 * with EventType codes. gattCallback checks incoming frames and copies them into a buffer chosen
 * by the type byte, and the read* methods decode fields from those buffers under each buffer's own
 * lock.
 */
package com.lorvitix.bluetoothConnection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothConnection
{
  /**
   * isBikeDeviceName and parseDeviceVersion spell this prefix out literally, so changing it here
   * alone does not change name matching.
   */
  public static final String BIKE_FLAG = "RENSARIO";
  /**
   * getServiceCharacteristics and write compare against literal copies of these UUID strings, not
   * these constants.
   */
  public static final String BLE_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
  public static final String BLE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
  public static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
  public static final String TAG = "rensaRio-bluetooth";
  /**
   * write uses this for classic links and for version-2 devices in BLE mode; write returns false
   * on those paths while it is null.
   */
  static DataWriter dataWriter;
  private static BluetoothAdapter adapter;
  private static BluetoothDevice connectedDevice;
  /**
   * Target name for the current search; "-1" makes discoveryReceiver report every bike it finds
   * instead of waiting for one exact name.
   */
  private static String deviceName;
  private static Context context;
  private static ConnectThread connectThread;
  /**
   * BLE connection opened by targetScanCallback or connectToDevice; disConnect closes it only when
   * bluetoothMode is 2.
   */
  private static BluetoothGatt gatt;
  private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * FIFO of descriptor writes whose head is the write in flight; writes are chained one at a time
   * through onDescriptorWrite because the GATT client handles one outstanding operation at a time.
   */
  private static final ArrayList<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<>();

  /**
   * Candidate devices from scanning or discovery; every access locks the list itself, and it is
   * cleared once a device is chosen.
   */
  public static ArrayList<BluetoothDevice> deviceAry = new ArrayList<>();
  private static BluetoothEventCallback eventCallback = null;
  /**
   * Set when a target is chosen; the end-of-scan and end-of-discovery handlers report
   * DISCOVERY_COMPLETE only while it is false, and disConnect resets it only when a ConnectThread
   * exists.
   */
  static boolean deviceSelected = false;
  static boolean receiving = true;

  // Latest 20-byte packet of each type received from the bike
  public static Byte[] deviceByteAry = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static Byte[] normalByteAry = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static Byte[] healthByteAry = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static Byte[] phoenixByteAry = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public static boolean _isConnected = false;
  public static boolean isLeScanning = false;
  private static boolean contextMissing = false;
  // -1 = not detected yet, 0 = no Bluetooth, 1 = classic only, 2 = BLE supported
  private static int bluetoothMode = -1;

  /**
   * Scan callback for connect(name): the first device whose name equals deviceName stops the scan,
   * gets a GATT connection with autoConnect true, and raises DISCOVERY_SUCCESS (4).
   */
  private static BluetoothAdapter.LeScanCallback targetScanCallback = new BluetoothAdapter.LeScanCallback()
  {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
      String name = device.getName();
      if (name != null && name.equals(deviceName))
      {
        adapter.stopLeScan(targetScanCallback);
        isLeScanning = false;
        BluetoothConnection.gatt = device.connectGatt(context, true, gattCallback);
        connectedDevice = device;
        deviceSelected = true;
        notifyEvent(Integer.valueOf(4), "");
        synchronized (deviceAry)
        {
          deviceAry.clear();
        }
      }
    }
  };

  /**
   * Scan callback for connect(): each bike name is added and reported (event 7) once, so two
   * devices sharing a name show up as one entry.
   */
  private static BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback()
  {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
      int found = 0;
      String name = device.getName();
      // isBikeDeviceName rejects null, so name is non-null inside this block.
      if (BluetoothConnection.isBikeDeviceName(name))
      {
        synchronized (deviceAry)
        {
          for (int j = 0; j < deviceAry.size(); j++)
          {
            BluetoothDevice knownDevice = deviceAry.get(j);
            if ((knownDevice != null) && (name.equals(knownDevice.getName())))
            {
              found = 1;
              break;
            }
          }
          if (found == 0)
            deviceAry.add(device);
        }
        // found is checked again outside the lock so the event callback never runs while deviceAry
        // is held.
        if (found == 0)
          notifyEvent(Integer.valueOf(7), name);
      }
    }
  };

  private static BluetoothGattCallback gattCallback = new BluetoothGattCallback()
  {
    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic)
    {
      byte[] value = characteristic.getValue();
      // Packets are 20 bytes framed by 0xAA ... 0xBB; byte 1 tells the packet type
      if (value.length != 20 || (0xFF & value[0]) != 170 || (0xFF & value[19]) != 187)
        return;
      // Type 1 goes to deviceByteAry, 2 to normalByteAry, 3 to healthByteAry and 5 to
      // phoenixByteAry; any other type, such as 4, is ignored. Each copy holds that buffer's lock
      // so a reader never sees half of two packets.
      if (value[1] == 1)
      {
        synchronized (deviceByteAry)
        {
          for (int i = 0; i <= 19; i++)
            deviceByteAry[i] = Byte.valueOf(value[i]);
        }
        BluetoothConnection.IsWriteToFile.booleanValue();
        return;
      }
      if (value[1] == 2)
      {
        synchronized (normalByteAry)
        {
          for (int i = 0; i <= 19; i++)
            normalByteAry[i] = Byte.valueOf(value[i]);
        }
        BluetoothConnection.IsWriteToFile.booleanValue();
        return;
      }
      if (value[1] == 3)
      {
        synchronized (healthByteAry)
        {
          for (int i = 0; i <= 19; i++)
            healthByteAry[i] = Byte.valueOf(value[i]);
        }
        BluetoothConnection.IsWriteToFile.booleanValue();
        return;
      }
      if (value[1] == 5)
      {
        synchronized (phoenixByteAry)
        {
          for (int i = 0; i <= 19; i++)
            phoenixByteAry[i] = Byte.valueOf(value[i]);
        }
        BluetoothConnection.IsWriteToFile.booleanValue();
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status)
    {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status)
    {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState)
    {
      // 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED; services must be
      // discovered before notifications can be enabled.
      if (newState == 2)
      {
        BluetoothConnection._isConnected = true;
        bluetoothGatt.discoverServices();
      }
      else if (newState == 0)
      {
        BluetoothConnection._isConnected = false;
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status)
    {
      // Removes the write that just finished and starts the next, whatever status says. Example:
      // with A, B and C queued, A was sent on enqueue, A's callback sends B, and B's callback
      // sends C.
      synchronized (pendingDescriptors)
      {
        if (!pendingDescriptors.isEmpty())
          pendingDescriptors.remove(0);
        if (!pendingDescriptors.isEmpty())
          bluetoothGatt.writeDescriptor(pendingDescriptors.get(0));
      }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status)
    {
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status)
    {
      // 0 is GATT_SUCCESS; a failed discovery returns here with no event.
      if (status != 0)
        return;
      synchronized (pendingDescriptors)
      {
        // Clears leftovers from an earlier connection so a stale head cannot block the new chain
        // of descriptor writes.
        pendingDescriptors.clear();
      }
      ArrayList<BluetoothGattCharacteristic> characteristics = BluetoothConnection.getServiceCharacteristics();
      for (int i = 0; i < characteristics.size(); i++)
      {
        BluetoothGattCharacteristic characteristic = characteristics.get(i);
        if (characteristic == null)
          continue;
        // 1 is WRITE_TYPE_NO_RESPONSE, matching the type write() uses.
        characteristic.setWriteType(1);
        setCharacteristicNotification(characteristic, true);
      }
      BluetoothConnection._isConnected = true;
      // ON_CONNECT_SUCCESS is raised as soon as the descriptor writes are queued, not after they
      // complete.
      notifyEvent(Integer.valueOf(1), "");
    }
  };

  /**
   * Classic discovery handler: every FOUND device is appended without deduplication. On an exact
   * name match it stops discovery, starts a ConnectThread and raises DISCOVERY_SUCCESS.
   */
  private static final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context receiverContext, Intent intent)
    {
      if ("android.bluetooth.device.action.FOUND".equals(intent.getAction()))
      {
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        synchronized (deviceAry)
        {
          deviceAry.add(device);
        }
        String name = device.getName();
        // connect() and connect(String) both set deviceName before startClassicDiscovery registers
        // this receiver.
        if (deviceName.equals("-1"))
        {
          if (BluetoothConnection.isBikeDeviceName(name))
            notifyEvent(Integer.valueOf(7), name);
        }
        else if (deviceName.equals(name))
        {
          adapter.cancelDiscovery();
          // The found receiver unregisters itself here. discoveryFinishedReceiver unregisters
          // itself when discovery finishes.
          context.unregisterReceiver(this);
          connectedDevice = device;
          deviceSelected = true;
          notifyEvent(Integer.valueOf(4), "");
          connectThread = new ConnectThread(device);
          connectThread.start();
          synchronized (deviceAry)
          {
            deviceAry.clear();
          }
        }
      }
    }
  };

  /**
   * Unregisters itself when discovery finishes and, if nothing was chosen, clears _isConnected and
   * raises DISCOVERY_COMPLETE (5).
   */
  private static final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context receiverContext, Intent intent)
    {
      if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(intent.getAction()))
        context.unregisterReceiver(this);
      if (("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(intent.getAction())) && (!deviceSelected))
      {
        _isConnected = false;
        notifyEvent(Integer.valueOf(5), "");
      }
    }
  };

  public static Boolean IsWriteToFile = Boolean.valueOf(false);

  public static void SetIfWriteToFile(Boolean writeToFile)
  {
    IsWriteToFile = writeToFile;
  }

  /**
   * Appends text plus a newline to the file at path, creating it first if needed; getBytes uses
   * the platform default charset, and any exception is swallowed, so failure is silent.
   */
  public static void WriteTxtFile(String text, String path)
  {
    text = text + "\n";
    try
    {
      File file = new File(path);
      if (!file.exists())
        file.createNewFile();
      RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
      randomAccessFile.seek(file.length());
      randomAccessFile.write(text.getBytes());
      randomAccessFile.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * "bluetooth" is Context.BLUETOOTH_SERVICE. Returns 0 without an adapter, 2 when the LE feature
   * is present, and otherwise 1.
   */
  private static int detectBluetoothMode(Context ctx)
  {
    BluetoothManager manager = (BluetoothManager) ctx.getSystemService("bluetooth");
    if (manager.getAdapter() == null)
      return 0;
    if (ctx.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
      return 2;
    return 1;
  }

  /**
   * Posts what=1 with the event in arg1; EventHandler2 turns it into a callback on its own looper.
   */
  static synchronized void sendEventMessage(Handler handler, int event)
  {
    Message message = handler.obtainMessage(1, event, 0, null);
    handler.sendMessage(message);
  }

  /**
   * Runs the callback on the thread that raised the event, which may be a scan callback, a
   * broadcast receiver or one of the sleeper threads below.
   */
  private static void notifyEvent(Integer event, String message)
  {
    if (eventCallback != null)
      eventCallback.onEvent(event, message);
  }

  /**
   * Turns the adapter on if it is off, starts discovery, and registers both receivers; the found
   * receiver unregisters itself only on a name match.
   */
  private static void startClassicDiscovery(String name)
  {
    if (!adapter.isEnabled())
      adapter.enable();
    new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE").putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 300);
    adapter.startDiscovery();
    IntentFilter foundFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
    IntentFilter finishedFilter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
    context.registerReceiver(discoveryReceiver, foundFilter);
    context.registerReceiver(discoveryFinishedReceiver, finishedFilter);
  }

  /**
   * Two lowercase hex digits per byte with no separator; {0x0A, 0xFF} gives "0aff" and an empty
   * array gives "".
   */
  public static String bytes2hex02(byte[] bytes)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < bytes.length; i++)
    {
      int j = bytes[i];
      String hex = Integer.toHexString(j & 0xFF);
      if (hex.length() == 1)
        hex = "0" + hex;
      builder.append(hex);
    }
    return builder.toString();
  }

  /**
   * Scans with targetScanCallback and stops after 5 seconds on a background thread; if nothing
   * matched by then, it raises DISCOVERY_COMPLETE and clears the list.
   */
  private static void startBleTargetScan(String name)
  {
    isLeScanning = true;
    adapter.startLeScan(targetScanCallback);
    Runnable stopScan = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Thread.sleep(5000L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        isLeScanning = false;
        adapter.stopLeScan(targetScanCallback);
        if (!deviceSelected)
        {
          _isConnected = false;
          notifyEvent(Integer.valueOf(5), "");
          synchronized (deviceAry)
          {
            deviceAry.clear();
          }
        }
      }
    };
    new Thread(stopScan).start();
  }

  /**
   * Lists nearby bikes without a target. Classic mode uses deviceName "-1" so every bike is
   * reported. BLE mode scans for 5 seconds and then always raises event 5. The caller then picks a
   * device with connectToDevice.
   */
  public static void connect()
  {
    if (context == null)
      contextMissing = true;
    if (adapter == null)
      adapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothMode == -1)
      bluetoothMode = detectBluetoothMode(context);
    if (bluetoothMode == 0)
      return;
    if (bluetoothMode == 1)
    {
      deviceName = "-1";
      startClassicDiscovery("-1");
      return;
    }
    if (bluetoothMode == 2)
    {
      isLeScanning = true;
      adapter.startLeScan(bleScanCallback);
      Runnable stopScan = new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            Thread.sleep(5000L);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          isLeScanning = false;
          adapter.stopLeScan(bleScanCallback);
          notifyEvent(Integer.valueOf(5), "");
        }
      };
      new Thread(stopScan).start();
    }
  }

  /**
   * deviceName is set even when the name is rejected. The path depends on the version in the name.
   * Example: on a BLE phone, "RENSARIO_4.0" gets a BLE target scan and "RENSARIO_2.0" gets classic
   * discovery. A classic-only phone skips version-4 names, and version -1 takes the BLE scan on a
   * BLE phone.
   */
  public static void connect(String name)
  {
    deviceName = name;
    if (!isBikeDeviceName(name))
      return;
    int version = parseDeviceVersion(name);
    if (context == null)
      contextMissing = true;
    if (adapter == null)
      adapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothMode == -1)
      bluetoothMode = detectBluetoothMode(context);
    if (bluetoothMode == 0)
      return;
    if (bluetoothMode == 1)
    {
      if (version != 4)
        startClassicDiscovery(name);
      return;
    }
    if (bluetoothMode == 2)
    {
      if (version == 2)
        startClassicDiscovery(name);
      else
        startBleTargetScan(name);
    }
  }

  /**
   * Connects to a device already in deviceAry by exact name and returns false if none matches;
   * unlike the automatic paths it raises no DISCOVERY_SUCCESS.
   */
  public static boolean connectToDevice(String name)
  {
    if (bluetoothMode == -1)
      bluetoothMode = detectBluetoothMode(context);
    if (bluetoothMode == 0)
      return false;
    deviceName = name;
    synchronized (deviceAry)
    {
      int size = deviceAry.size();
      for (int j = 0; j < size; j++)
      {
        BluetoothDevice device = deviceAry.get(j);
        if ((device != null) && (device.getName() != null) && (device.getName().equals(name)))
        {
          if (bluetoothMode == 1)
          {
            adapter.cancelDiscovery();
            context.unregisterReceiver(discoveryReceiver);
            connectedDevice = device;
            deviceSelected = true;
            connectThread = new ConnectThread(device);
            connectThread.start();
            deviceAry.clear();
            return true;
          }
          if (bluetoothMode == 2)
          {
            connectedDevice = device;
            deviceSelected = true;
            gatt = device.connectGatt(context, true, gattCallback);
            deviceAry.clear();
            return true;
          }
        }
      }
    }
    return false;
  }

  // Bike names are either 11 characters starting with "LD" or "RENSARIO_<version>"
  private static boolean isBikeDeviceName(String name)
  {
    if ((name == null) || (name.length() <= 0))
      return false;
    if ((name.length() == 11) && (name.substring(0, 2).equals("LD")))
      return true;
    // Any name whose part before the first underscore is exactly RENSARIO passes, including plain
    // "RENSARIO"; the version is not checked here.
    String[] parts = name.split("_");
    if ((parts == null) || (parts.length <= 0))
      return false;
    return parts[0].equals("RENSARIO");
  }

  /**
   * Raises no disconnect event; _isConnected is cleared directly.
   */
  public static void disConnect()
  {
    if (connectThread != null)
    {
      connectThread.cancel();
      deviceSelected = false;
    }
    if ((bluetoothMode == 2) && (gatt != null))
      gatt.close();
    _isConnected = false;
  }

  // Returns 2 for a classic (2.0) device, 4 for a BLE (4.0) device, -1 otherwise
  private static int parseDeviceVersion(String name)
  {
    if ((name == null) || (name.length() <= 0))
      return -1;
    if ((name.length() == 11) && (name.substring(0, 2).equals("LD")))
    {
      // The third character is the version digit, so "LD4" followed by eight more characters gives
      // 4.
      String version = name.substring(2, 3);
      if (version.equals("2"))
        return 2;
      if (version.equals("4"))
        return 4;
    }
    String[] parts = name.split("_");
    // Only parts[1] is compared, so "RENSARIO_4.0_x" still gives 4, while "RENSARIO_4" gives -1.
    if ((parts != null) && (parts.length > 1) && (parts[0].equals("RENSARIO")))
    {
      if (parts[1].equals("2.0"))
        return 2;
      if (parts[1].equals("4.0"))
        return 4;
    }
    return -1;
  }

  public static int getCacheSize()
  {
    // Returns -1 for any state.
    return -1;
  }

  public static String getEventMessage(int event)
  {
    return EventType.getEventMessage(event);
  }

  public static boolean isConnected()
  {
    return _isConnected;
  }

  /**
   * Collects every characteristic of the ffe0 service; getServices is empty until discovery has
   * finished.
   */
  private static ArrayList<BluetoothGattCharacteristic> getServiceCharacteristics()
  {
    ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    for (BluetoothGattService service : gatt.getServices())
    {
      if (!"0000ffe0-0000-1000-8000-00805f9b34fb".equals(service.getUuid().toString()))
        continue;
      for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
        characteristics.add(characteristic);
    }
    return characteristics;
  }

  public static short readBikeDir()
  {
    synchronized (normalByteAry)
    {
      // Signed little-endian 16-bit value from bytes 13 (low) and 14 (high): 0x34, 0x12 gives 4660
      // and 0xFF, 0xFF gives -1.
      short s = (short)((0xFF & normalByteAry[14]) << 8 | 0xFF & normalByteAry[13]);
      return s;
    }
  }

  public static String readDeviceModel()
  {
    synchronized (deviceByteAry)
    {
      byte[] bytes = new byte[2];
      // Byte 4 comes first, so byte 3 = 0x01 and byte 4 = 0x02 give "0X0201".
      bytes[0] = ((byte)deviceByteAry[4].byteValue());
      bytes[1] = ((byte)deviceByteAry[3].byteValue());
      String str = "0X" + bytes2hex02(bytes);
      return str;
    }
  }

  public static String readDeviceNumber()
  {
    byte[] bytes;
    synchronized (deviceByteAry)
    {
      bytes = new byte[12];
      // Copies bytes 7 to 18 in packet order, giving "0X" plus 24 hex digits.
      for (int i = 7; (i <= 18) && (i - 7 < bytes.length); i++)
        bytes[(i - 7)] = ((byte)deviceByteAry[i].byteValue());
    }
    return "0X" + bytes2hex02(bytes);
  }

  /**
   * buffer must hold at least as many bytes as the packet, 20 as initialized, or the copy throws
   * ArrayIndexOutOfBoundsException; returns the count copied.
   */
  public static int readDevicePakage(byte[] buffer)
  {
    synchronized (deviceByteAry)
    {
      int count = 0;
      for (int i = 0; i < deviceByteAry.length; i++)
      {
        buffer[i] = deviceByteAry[i].byteValue();
        count++;
      }
      return count;
    }
  }

  public static String readDeviceType()
  {
    byte[] bytes = new byte[1];
    bytes[0] = ((byte) deviceByteAry[2].byteValue());
    // Gives two hex digits with no "0X" prefix, unlike readDeviceModel.
    return bytes2hex02(bytes);
  }

  public static short readDir()
  {
    synchronized (normalByteAry)
    {
      // Signed little-endian value from bytes 11 (low) and 12 (high).
      short s = (short)((0xFF & normalByteAry[12]) << 8 | 0xFF & normalByteAry[11]);
      return s;
    }
  }

  public static int readDistance()
  {
    synchronized (normalByteAry)
    {
      // Unsigned little-endian value in 0..65535 from bytes 15 (low) and 16 (high).
      int i = (0xFF & normalByteAry[16]) << 8 | 0xFF & normalByteAry[15];
      return i;
    }
  }

  public static int readDrag()
  {
    synchronized (normalByteAry)
    {
      // Single unsigned byte, 0..255; readKeyCode, readcadence and readHeartBeat decode their
      // bytes the same way.
      int i = 0xFF & normalByteAry[4];
      return i;
    }
  }

  public static int readHealthPakage(byte[] buffer)
  {
    synchronized (healthByteAry)
    {
      int count = 0;
      for (int i = 0; i < healthByteAry.length; i++)
      {
        buffer[i] = healthByteAry[i].byteValue();
        count++;
      }
      return count;
    }
  }

  public static int readHeartBeat()
  {
    synchronized (healthByteAry)
    {
      int i = 0xFF & healthByteAry[4];
      return i;
    }
  }

  public static int readKeyCode()
  {
    synchronized (normalByteAry)
    {
      int i = 0xFF & normalByteAry[5];
      return i;
    }
  }

  public static int readNormalPakage(byte[] buffer)
  {
    synchronized (normalByteAry)
    {
      int count = 0;
      for (int i = 0; i < normalByteAry.length; i++)
      {
        buffer[i] = normalByteAry[i].byteValue();
        count++;
      }
      return count;
    }
  }

  public static int readPhoenixDistance()
  {
    synchronized (phoenixByteAry)
    {
      // The two bytes are combined as base-100 digits, not as binary: 3 and 25 give 325.
      int i = 100 * (0xFF & phoenixByteAry[16]) + (0xFF & phoenixByteAry[17]);
      return i;
    }
  }

  public static int readPhoenixGradient()
  {
    synchronized (phoenixByteAry)
    {
      int i = 0xFF & phoenixByteAry[11];
      return i;
    }
  }

  public static int readPhoenixHeartbeat()
  {
    synchronized (phoenixByteAry)
    {
      int i = 0xFF & phoenixByteAry[13];
      return i;
    }
  }

  public static int readPhoenixPakage(byte[] buffer)
  {
    synchronized (phoenixByteAry)
    {
      int count = 0;
      for (int i = 0; i < phoenixByteAry.length; i++)
      {
        buffer[i] = phoenixByteAry[i].byteValue();
        count++;
      }
      return count;
    }
  }

  public static int readPhoenixSpeed()
  {
    synchronized (phoenixByteAry)
    {
      int i = 0xFF & phoenixByteAry[8];
      return i;
    }
  }

  public static String readPhoenixTime()
  {
    synchronized (phoenixByteAry)
    {
      int i = 0xFF & phoenixByteAry[15];
      int j = 0xFF & phoenixByteAry[14];
      // No zero padding: byte 14 = 5 and byte 15 = 7 give "5:7".
      String str = j + ":" + i;
      return str;
    }
  }

  public static int readSpeed()
  {
    synchronized (normalByteAry)
    {
      // Unsigned little-endian from bytes 7 (low) and 8 (high); readTime uses bytes 17 and 18 the
      // same way.
      int i = (0xFF & normalByteAry[8]) << 8 | 0xFF & normalByteAry[7];
      return i;
    }
  }

  public static int readTime()
  {
    synchronized (normalByteAry)
    {
      int i = (0xFF & normalByteAry[18]) << 8 | 0xFF & normalByteAry[17];
      return i;
    }
  }

  public static int readcadence()
  {
    synchronized (normalByteAry)
    {
      int i = 0xFF & normalByteAry[6];
      return i;
    }
  }

  public static void setActivity(Context activityContext)
  {
    // This context is used for mode detection, for receiver registration and for connectGatt, so
    // it must be set before any connect call.
    context = activityContext;
    contextMissing = false;
  }

  @SuppressLint({"InlinedApi"})
  public static void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
  {
    // Does nothing until an adapter and a GATT connection exist. The client configuration
    // descriptor is sent ENABLE_NOTIFICATION_VALUE, one descriptor write at a time.
    if ((adapter == null) || (gatt == null))
      return;
    // The local enable only routes notifications to gattCallback; the descriptor write below tells
    // the peripheral to send them.
    gatt.setCharacteristicNotification(characteristic, enabled);
    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors())
    {
      if ((descriptor == null) || (!CLIENT_CONFIG_UUID.equals(descriptor.getUuid())))
        continue;
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      synchronized (pendingDescriptors)
      {
        pendingDescriptors.add(descriptor);
        // The write starts at once only when the queue was empty; otherwise onDescriptorWrite
        // sends it after the earlier ones finish.
        if (pendingDescriptors.size() == 1)
          gatt.writeDescriptor(descriptor);
      }
    }
  }

  public static void setEventCallBackHandler(BluetoothEventCallback callback)
  {
    // Holds one callback; a new one replaces the old, and null drops all events.
    eventCallback = callback;
  }

  public static void startRecieve()
  {
    receiving = true;
  }

  public static void stopRecieve()
  {
    receiving = false;
  }

  /**
   * Returns false while bluetoothMode is -1 or 0. In BLE mode, version-2 names go through
   * dataWriter; otherwise the data goes to characteristic ffe1 without response, and true from
   * writeCharacteristic only means the write was started.
   */
  public static boolean write(byte[] data)
  {
    if (bluetoothMode == 1)
    {
      if (dataWriter != null)
        return dataWriter.write(data);
    }
    else if (bluetoothMode == 2)
    {
      if ((parseDeviceVersion(deviceName) == 2) && (dataWriter != null))
        return dataWriter.write(data);
      if (gatt != null)
      {
        UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
        UUID characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null)
          characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic != null)
        {
          characteristic.setWriteType(1);
          characteristic.setValue(data);
          return gatt.writeCharacteristic(characteristic);
        }
      }
    }
    return false;
  }

  /**
   * Delivers what=1 messages from sendEventMessage to eventCallback on this handler's looper,
   * always with empty message text.
   */
  static class EventHandler2 extends Handler
  {
    public EventHandler2(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      if (message.what == 1)
      {
        if (BluetoothConnection.eventCallback != null)
          BluetoothConnection.eventCallback.onEvent(Integer.valueOf(message.arg1), "");
        if (BluetoothConnection.contextMissing)
          Integer.valueOf(message.arg1);
      }
      else
      {
        int what = message.what;
      }
    }
  }
}
