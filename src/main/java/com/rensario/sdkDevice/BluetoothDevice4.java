/*
 * Connects to a BLE device by name and moves packets to and from it through GATT. doConnect scans
 * until leScanCallback_1 finds the name stored in _szDeviceName, then opens GATT and polls
 * _connState, which the GATT callbacks set once services are discovered or the link drops.
 * Notification packets land in _dataQueue for getData, while sendData writes straight to one
 * characteristic. Descriptor writes are serialized through _descriptorQueue, because only one GATT
 * write can be in flight at a time. doDiscovery scans for 3000 ms on its own thread and hands the
 * collected names to the shared handler as message 3.
 */
package com.rensario.sdkDevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

import com.rensario.ldJavaSdk.IConnectResault;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("NewApi")
public class BluetoothDevice4 extends BluetoothDeviceBase
{
	/**
	 * Filled by onCharacteristicChanged on the GATT callback thread and drained by getData. It is
	 * null after disconnect, and doConnect recreates it.
	 */
	private Queue<byte[]> _dataQueue;
	
	/**
	 * Both fields are volatile because scan and GATT callbacks write them while doConnect polls
	 * them from another thread.
	 */
	private volatile BluetoothDevice _device = null;
	private volatile int _connState = 0;
	private BluetoothGatt _bluetoothGatt = null;
	/**
	 * Descriptor writes waiting to be sent. The head is the write in flight.
	 */
	private final Queue<BluetoothGattDescriptor> _descriptorQueue = new LinkedBlockingQueue<BluetoothGattDescriptor>();
	
	/**
	 * Matches only the exact name in _szDeviceName; devices with a null name are skipped.
	 * Publishing _device ends doConnect's scan loop, so the scan is stopped first.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback_1= new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord)
		{
			String name = device.getName();
			Log.v("rensaRio","connect_4_______4.1[" +name+"]=="+"["+_szDeviceName);
			if( name != null && name.equals(_szDeviceName) )
			{
				_adapter.stopLeScan(leScanCallback_1);
				_device = device;
				_toConnectedDevice = device;
				_deviceAry.clear();
				Log.v("rensaRio","connect_4_______4.2[" +_szDeviceName);
			}
		}
	};

	private BluetoothGattCallback _GattCallback = new BluetoothGattCallback()
	{
		// Each notification is queued as one whole array, so packet boundaries are kept for
		// getData.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			byte[] buf = characteristic.getValue();
			if (buf != null)
			{
				if( _dataQueue != null)
				{
					_dataQueue.offer(buf);
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{

		}

		// Reaching STATE_CONNECTED alone does not set _connState; only onServicesDiscovered does.
		// A disconnect while doConnect waits ends the wait as a failure, and a later disconnect
		// only clears the flags.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				_isConnected = false;
				_connState = -1;
			}
		}

		// The finished write is always the queue head, so it is removed whatever the status and
		// the next one starts. The lock is the same one setCharacteristicNotification takes, so
		// adding to the queue and advancing it never interleave.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status)
		{
			synchronized (BluetoothDevice4.this)
			{
				_descriptorQueue.poll();
				writeNextDescriptor();
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
		{

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// Any status other than success ends doConnect's wait as a failure.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				List<BluetoothGattCharacteristic> list = getCharacteristics();// 获取char列表后并启用读数据监视器
				for (int i = 0; i < list.size(); i++)
				{
					BluetoothGattCharacteristic c = list.get(i);
					if (c != null)
					{
						/**
						 * 默认情况下，WRITE_TYPE_DEFAULT
						 * ,意味着写入characteristic之后，会等待远程蓝牙设备返回的结果。这里设置为WRITE_TYPE_NO_RESPONSE，也就是说写完之后马上返回，不管远程是否成功接收。
						 */
						c.setWriteType(1);

						setCharacteristicNotification(c, true);
					}
				}
				// The connection counts as ready once every descriptor write has been queued,
				// possibly before those writes complete.
				_isConnected = true;
				_connState = 1;
			}
			else
			{
				_isConnected = false;
				_connState = -1;
			}

			Log.v("rensaRio", "onServicesDiscovered - " + _isConnected);
		}
	};

	public BluetoothDevice4(IConnectResault result)
	{
		_activity = result.getContext();
		_CBResult = result;
		_dataQueue = new LinkedBlockingQueue<byte[]>();
	}

	/**
	 * Gathers the characteristics of every service whose UUID string equals BLE_SERVICE_UUID,
	 * using the lowercase form from UUID.toString. It returns an empty list when no service
	 * matches.
	 */
	private ArrayList<BluetoothGattCharacteristic> getCharacteristics()
	{
		ArrayList<BluetoothGattCharacteristic> list = new ArrayList<BluetoothGattCharacteristic>();

		List<BluetoothGattService> services = _bluetoothGatt.getServices();
		for (BluetoothGattService s : services)
		{
			if (BLE_SERVICE_UUID.equals(s.getUuid().toString()))
			{
				List<BluetoothGattCharacteristic> characteristics = s
						.getCharacteristics();
				for (BluetoothGattCharacteristic c : characteristics)
				{
					list.add(c);
				}
			}
		}
		return list;
	}

	/**
	 * The closed GATT keeps its reference, and doConnect closes it again before reconnecting.
	 * Clearing _adapter makes doConnect fetch the default adapter afresh.
	 */
	@Override
	public void disconnect()
	{
		if (_bluetoothGatt != null)
		{
			_bluetoothGatt.close();
		}
		_isConnected = false;
		_activity = null;
		_adapter = null;
		_szDeviceName = null;
		_dataQueue = null;
	}

	/**
	 * Runs three blocking phases on the calling thread: a name scan of up to 2000 ms, connectGatt,
	 * then a wait of up to 30000 ms for the connection state. Each phase polls every 100 ms.
	 */
	@Override
	protected boolean doConnect(String szDeviceName)
	{		
		boolean bIsConnected = false;
		Log.v("rensaRio", "BluetoothDevice4 - doConnect");
		if (_adapter == null)
		{
			_adapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (!_adapter.isEnabled())
		{
			_adapter.enable();
		}

		// Reset so the loop below waits for a match from this scan, not from an earlier one.
		_device = null;
		Log.v("rensaRio", "startLeScan");
		boolean bRet = _adapter.startLeScan(leScanCallback_1);
		if (bRet)
		{
			long nCurTimeTemp = System.currentTimeMillis();
			while (_device == null)
			{
				if (System.currentTimeMillis() - nCurTimeTemp > 2000)
				{
					_adapter.stopLeScan(leScanCallback_1);
					break;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			
			}

			if (_device == null)
			{
				Log.v("rensaRio", "Scan failed.");
				return false;
			}

			Log.v("rensaRio", "Start connect.");

			_connState = 0; // 连接状态。0 connecting, 1 connected over, -1 connect failed.

			// Closes any earlier GATT and drops its pending descriptor writes, so
			// writeNextDescriptor never sends to a closed connection.
			if (_bluetoothGatt != null)
			{
				_bluetoothGatt.close();
			}
			_descriptorQueue.clear();
			if (_dataQueue == null)
			{
				_dataQueue = new LinkedBlockingQueue<byte[]>();
			}

			// The second argument is autoConnect.
			_bluetoothGatt = _device.connectGatt(_activity, true, _GattCallback);
			if (_bluetoothGatt != null)
			{
				// The wait ends when a GATT callback sets _connState to 1 or -1, after 30000 ms
				// (the time a direct connect may take), or when the thread is interrupted.
				long nConnStartTime = System.currentTimeMillis();
				while (_connState == 0)
				{
					if (System.currentTimeMillis() - nConnStartTime > 30000)
					{
						break;
					}
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}

				Log.v("rensaRio", "Is connected - " + (_connState == 1));

				if (_connState == 1)
				{
					bIsConnected = true;
				}
				else
				{
					// On failure or timeout the GATT is dropped, so sendData then reports that
					// there is no GATT.
					_bluetoothGatt.close();
					_bluetoothGatt = null;
				}
			}
		}
		
		return bIsConnected;
	}

	/**
	 * Returns at once. The worker thread stops the scan after 3000 ms and posts message 3 with
	 * this object, so the handler reads deviceNameAry only after scanning ends.
	 */
	@Override
	protected void doDiscovery(BluetoothAdapter adapter)
	{
		m_adapter = adapter;
		deviceNameAry.clear();
		m_adapter.startLeScan(_leScanCallback_2);
		final BluetoothAdapter scanAdapter = adapter;
		
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{			
				try 
				{ 
					//等待3s 指定时间搜索
					Thread.sleep(3000); 
				} 
				catch (InterruptedException e) 
				{ 
					e.printStackTrace(); 
				} 
				
				scanAdapter.stopLeScan(_leScanCallback_2);
				m_adapter = null;
				
				Message msg = new Message();
				msg.what = 3;
				msg.obj = BluetoothDevice4.this;
				mHandler.sendMessage(msg);				
			}
		};
		Thread t = new Thread(run);
		t.start();
	}	
	
	private BluetoothAdapter m_adapter = null;
	/**
	 * Adds each name that passes checkDeviceName only once, although the same device advertises
	 * many times during the scan.
	 */
	private BluetoothAdapter.LeScanCallback _leScanCallback_2 = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord)
		{
			boolean bFind = false;
			String deviceName = device.getName();
			if (checkDeviceName(deviceName))
			{
				for (int i = 0; i < deviceNameAry.size(); i++)
				{
					String szName = deviceNameAry.get(i);
					if (szName != null && deviceName.equals(szName))
					{
						bFind = true;
						break;
					}
				}

				if (bFind == false)
				{
					deviceNameAry.add(device.getName());
				}
			}
		}

	};
	
	/**
	 * Takes the oldest packet only. A 20-byte packet read into a 16-byte buf copies 16 bytes and
	 * loses the last 4, and bytes of buf past a shorter packet keep their old values. It returns
	 * false when the queue is empty or after disconnect.
	 */
	@Override
	public boolean getData(byte[] buf) //检查远程服务上是否有数据，如果有收进来
	{
		if( _dataQueue != null )
		{
			byte[] value = _dataQueue.poll();
			if( value != null )
			{			
				int len = Math.min(value.length, buf.length);
				for (int i = 0; i < len; i++)
				{
					buf[i] = value[i];
				}
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Looks up the service and characteristic again on every call. The result is
	 * writeCharacteristic's return value, which says whether the write was started, not whether it
	 * arrived. A null value or a missing GATT, service or characteristic gives false.
	 */
	@Override
	public boolean sendData(byte[] value)
	{
		boolean bSuc = false;
		
		if (value == null)
		{
			Log.e("rensaRio", "send bytes == null");
		}
		else if (_bluetoothGatt != null)
		{
			BluetoothGattService bluetoothGattService = _bluetoothGatt
					.getService(UUID.fromString(BLE_SERVICE_UUID));
			
			if (bluetoothGattService != null)
			{
				BluetoothGattCharacteristic characteristic = bluetoothGattService
						.getCharacteristic(UUID
								.fromString(BLE_CHARACTERISTIC_UUID));
				if (characteristic != null)
				{
					characteristic.setWriteType(1);
					characteristic.setValue(value);
					bSuc = _bluetoothGatt
							.writeCharacteristic(characteristic);
				}
				else
				{
					Log.e("rensaRio", "BluetoothGattCharacteristic == null");
				}
			}
			else
			{
				Log.i("rensaRio", "BluetoothGattService == null");
			}
		}
		else
		{
			Log.e("rensaRio", "_bluetoothGatt == null");
		}
		return bSuc;	
	}
	
	/**
	 * 大部分读写操作都是异步的。读取时设置通知，则服务器上的改写事件，就会反映到该设备上
	 * @param characteristic
	 * @param enabled
	 */
	@SuppressLint("InlinedApi")
	public void setCharacteristicNotification( BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		// Does nothing until both the adapter and the GATT exist. Every non-null descriptor of the
		// characteristic gets ENABLE_NOTIFICATION_VALUE, whatever its UUID.
		if (_adapter != null && _bluetoothGatt != null)
		{
			_bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
			List<BluetoothGattDescriptor> descriptors = characteristic
					.getDescriptors();
			for (BluetoothGattDescriptor dp : descriptors)
			{
				if (dp != null)
				{
					dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					synchronized (this)
					{
						_descriptorQueue.offer(dp);
						// A size of 1 means the queue was empty and no write was in flight, so
						// this one starts now. Otherwise onDescriptorWrite starts it later.
						if (_descriptorQueue.size() == 1)
						{
							writeNextDescriptor();
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the head of _descriptorQueue. Heads that cannot be sent are dropped. Caller holds the
	 * lock on this object.
	 */
	private void writeNextDescriptor()
	{
		BluetoothGattDescriptor dp;
		// A descriptor that writeDescriptor refuses is dropped and the next one tried. A started
		// write stays at the head until onDescriptorWrite removes it.
		while ((dp = _descriptorQueue.peek()) != null)
		{
			if (_bluetoothGatt != null && _bluetoothGatt.writeDescriptor(dp))
			{
				return;
			}
			_descriptorQueue.poll();
		}
	}
}
