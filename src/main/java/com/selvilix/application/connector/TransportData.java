/*
 * Offers one static interface over two device transports chosen by an int type: BLUETOOTH, served
 * by the static BluetoothConnection API, and CONNECT_SDK, served by an SDK object created on first
 * use. init registers a ConnectListener and starts connecting. Found device names come back
 * through onDevicesFound, and connectToDevice then picks one by name. getDeviceData pushes one
 * snapshot of live figures to a callback, sendDeviceData writes 20-byte command frames over
 * Bluetooth, and disConnect tears the link down. State lives in static fields, so there is one SDK
 * connection per process, and init must run before connectToDevice for the SDK path to have a name
 * callback to answer.
 */
package com.selvilix.application.connector;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvitix.bluetoothConnection.BluetoothConnection;
import com.lorvitix.bluetoothConnection.BluetoothEventCallback;
import com.rensario.ldJavaSdk.IConnectResault;
import com.rensario.ldJavaSdk.IDeviceNameCallback;
import com.rensario.ldJavaSdk.rensaRioSDK;
import com.selvilix.utils.MiscUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class TransportData {

	//获取乐动运动数据相关参数回调接口
	public interface DeviceDataCallback{
		/**
		 * On the SDK path time is formatted by MiscUtils.formatDuration and gradient is always 0.
		 */
		public void onDeviceData(int speed, String time, int distance, int hb, int gradient);
	}
		
	
	//设备监听回调函数
	public interface ConnectListener{
		public void onDeviceNameTimeout();
		public void onDevicesFound(ArrayList<String> devices);
		public void onDisconnected();
		public void onConnected();
		public void onConnectFailed();
	}
	
	//重置数据
	public static final int RESETDATA = 0x00;
	
	//蓝牙
	public static final int BLUETOOTH = 0x01;
	
	//底层通讯库
	public static final int CONNECT_SDK = 0x02;
	
	//O系列请求设备实时数据
	public static final int GETDATA_O = 0x03;
	
	//T系列请求设备实时数据
	public static final int GETDATA_T = 0x04;
	
	//th系列请求设备实时数据
	public static final int GETDATA_TH = 0x05;
	
	//修改设备内的数据
	public static final int MODIFYDATA = 0x06;
	
	//连接底层通讯库
	private static rensaRioSDK sdk;
	/**
	 * Built once and reused by later init calls; it reads sdkActivity and sdkListener at event
	 * time, so a later init redirects events to the new activity and listener. disConnect clears
	 * it together with sdk.
	 */
	private static IConnectResault connectResult;
	/**
	 * Stored when the SDK asks for a device name; connectToDevice answers through it.
	 */
	private static IDeviceNameCallback deviceNameCallback;
	private static Activity sdkActivity;
	private static ConnectListener sdkListener;
	
	/**
	 * Any type other than the two transports yields false, as does CONNECT_SDK before the SDK
	 * object exists.
	 */
	public static boolean isConnected(int type) {
		boolean result = false;
		if (type == BLUETOOTH || type == CONNECT_SDK) {
			switch (type) {
			case BLUETOOTH:
				result = BluetoothConnection.isConnected();
				break;
			case CONNECT_SDK:
				if(sdk != null){
					result = sdk.GetConn().IsConnected();
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	public static void init(int type, final Activity activity,final ConnectListener listener) {
		if ((type == BLUETOOTH || type == CONNECT_SDK) && activity != null && listener != null) {
			// Returning here also skips storing the new activity and listener, so an
			// already-connected transport keeps reporting to the earlier ones.
			if (isConnected(type)) {
				// 如果连接了设备就不再次连接
				return;
			}

			switch (type) {
			case BLUETOOTH:
				// 蓝牙连接设备
				BluetoothConnection.setActivity(activity);
				BluetoothConnection.setEventCallBackHandler(new BluetoothEventCallback() {
					@Override
					public void onEvent(int message, String error) {
						// Event codes 1, 2, 5 and 6 map to connected, failed, device list and
						// disconnected; other codes are dropped, and code 5 sends nothing while
						// deviceAry is null.
						switch (message) {
						case 1:
							listener.onConnected();
							break;

						case 2:
							listener.onConnectFailed();
							break;

						case 5:
							if (BluetoothConnection.deviceAry != null) {
								ArrayList<String> devices = new ArrayList<String>();
								for (int i = 0; i < BluetoothConnection.deviceAry.size(); i++) {
									devices.add(BluetoothConnection.deviceAry.get(i).getName());
								}
								listener.onDevicesFound(devices);
							}
							break;

						case 6:
							listener.onDisconnected();
							break;
						default:
							break;
						}

					}
				});
				BluetoothConnection.connect();
				break;

			case CONNECT_SDK:
				// SDK连接设备
				sdkActivity = activity;
				sdkListener = listener;
				if(connectResult == null){
					connectResult = new IConnectResault() {
						@Override
						public void onSuccess() {
							sdkListener.onConnected();
						}
						@Override
						public Context getContext() {
							return sdkActivity;
						}
						/**
						 * SDK蓝牙搜索完毕后
						 */
						@Override
						public void onDiscoveryBluetoothDevices(ArrayList<String> devices) {
							ArrayList<String> debieses = new ArrayList<String>();
							for (int i = 0; i < devices.size(); i++) {
								debieses.add(devices.get(i));
							}
							sdkListener.onDevicesFound(debieses);
						}
						@Override
						public void onDisconnect() {
							sdkListener.onDisconnected();
						}
						@Override
						public void onFailed() {
							sdkListener.onConnectFailed();
						}
						// Starts discovery instead of naming a device: names arrive in
						// onDiscoveryBluetoothDevices, and the name later passed to
						// connectToDevice completes this request through the stored callback.
						@Override
						public void onGetDeviceName(IDeviceNameCallback callback) {
							/**
							 *如果SDK未设置设备名称，则会回调此函数。
							 *需要在此处设置设备名称。
							 */
							deviceNameCallback = callback;
							//开始扫描蓝牙。
							sdk.GetConn().DiscoveryDevices();
						}
						@Override
						public void onGetDeviceNameTimeout() {
							// 蓝牙名称设置超时
							sdkListener.onDeviceNameTimeout();
						}
					};
				}
				if(sdk == null){
					sdk = rensaRioSDK.CreateNew(connectResult);
				}
				// connect runs on every init that reaches here, whether or not the SDK object was
				// just created.
				sdk.GetConn().connect();
				break;
			default:
				break;
			}

		}

	}
	
	/**连接指定名称的设备
	 * @param type 蓝牙连接：BLUETOOTH；底层通讯库连接：CONNECT_SDK
	 * @param deviceName 设备名称
	 * */
	public static void connectToDevice(int type, String deviceName) {
		// Empty names and already-connected transports are ignored; on the SDK path nothing
		// happens until onGetDeviceName has stored a callback.
		if ((type == BLUETOOTH || type == CONNECT_SDK) && !TextUtils.isEmpty(deviceName) && !isConnected(type)) {
			switch (type) {
			case BLUETOOTH:
				BluetoothConnection.connectToDevice(deviceName);
				break;
			case CONNECT_SDK:
				if(deviceNameCallback != null){
					deviceNameCallback.setDeviceName(deviceName);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**断开蓝牙连接
	 * @param type 蓝牙连接：BLUETOOTH；底层通讯库连接：CONNECT_SDK
	 * */
	public static void disConnect(int type) {
		if(type == BLUETOOTH || type == CONNECT_SDK) {
			if (isConnected(type)) {
				// 如果连接了设备就断开连接
				switch (type) {
				case BLUETOOTH:
					BluetoothConnection.disConnect();
					break;

				case CONNECT_SDK:
					// SDK断开设备
					if(sdk != null){
						// Disconnect, destroy, then drop all three references so the next init
						// builds a fresh SDK object and callback. This branch runs only while the
						// SDK reports a connection.
						sdk.GetConn().Disconnect();
						sdk.Destroy();
						sdk = null;
						connectResult = null;
						deviceNameCallback = null;
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**向设备发送指令 参数byte[]型
	 * 
	 * @param type 蓝牙连接：BLUETOOTH；底层通讯库连接：CONNECT_SDK
	 * @param cmd 获取的属性值，对应int静态变量
	 * @param map 发送的属性值，key固定，value对应的需要发送的属性值
	 * */
	public static boolean sendDeviceData(int type, int cmd, Map<String, Byte> map){
		// True only when a Bluetooth frame was built and written; an unknown cmd or an empty map
		// yields a null frame and false.
		boolean result = false;
		if ((type == BLUETOOTH || type == CONNECT_SDK) && isConnected(type)) {
			switch (type) {
			case BLUETOOTH:
				byte[] send = buildCommand(cmd, map);
				if(send != null){
					result = BluetoothConnection.write(send);
				}
				break;
			case CONNECT_SDK:
				// SDK
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**获取设备实时数据 
	 * @param type 蓝牙连接：BLUETOOTH；底层通讯库连接：CONNECT_SDK
	 * @param listener 实时数据的回调
	 * **/
	public static void getDeviceData(int type, final DeviceDataCallback listener) {
		// listener must be non-null. The Bluetooth branch reads its values without checking the
		// connection; the SDK branch makes no call when the SDK object is absent.
		if (type == BLUETOOTH || type == CONNECT_SDK) {
			//保留1位小数
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			//保留2位小数
			DecimalFormat df = new DecimalFormat("0.00");
			switch (type) {
			case BLUETOOTH:
				listener.onDeviceData(BluetoothConnection.readPhoenixSpeed(), 
						BluetoothConnection.readPhoenixTime(),
						BluetoothConnection.readPhoenixDistance(),
						BluetoothConnection.readPhoenixHeartbeat(),
						BluetoothConnection.readPhoenixGradient());
				break;
			case CONNECT_SDK:
				// SDK连接设备
				if(sdk != null){
					listener.onDeviceData(sdk.GetData().ReadSpeed(), 
							MiscUtils.formatDuration(sdk.GetData().ReadTime()),
							sdk.GetData().ReadDistance(), 
							sdk.GetData().ReadHeartBeat(),
							0);
				} 
				break;
			default:

				break;
			}

		}
	}
	
	//发送指令
	private static byte[] buildCommand(int CMD, Map<String, Byte> map) {
		// Every frame built is 20 bytes with 0xAA at index 0 and 0xBB at index 19, and bytes not
		// set stay 0. A cmd outside the five codes, such as 1 or 2, returns null.
		byte[] CmdByte = null;
		if(CMD == TransportData.RESETDATA){
			CmdByte = new byte[20];
			CmdByte[0] = (byte) 0xAA;
			CmdByte[1] = 0x06;
			CmdByte[3] = 0x01;
			CmdByte[18] = 0x01;
			CmdByte[19] = (byte) 0xBB;
		}
		else if(CMD == TransportData.GETDATA_O){
			CmdByte= new byte[20];
			CmdByte[0] = (byte) 0xAA;
			CmdByte[1] = 0x06;
			CmdByte[2] = 0x01;
			CmdByte[18] = 0x01;
			CmdByte[19] = (byte) 0xBB;
		}
		else if(CMD == TransportData.GETDATA_T){
			CmdByte= new byte[20];
			CmdByte[0] = (byte) 0xAA;
			CmdByte[1] = 0x05;
			CmdByte[3] = 0x01;
			CmdByte[5] = 0x08;
			CmdByte[7] = 0x00;
			CmdByte[19] = (byte) 0xBB;
			int sum = 0;
			// Byte 18 holds the sum of bytes 2 through 17 read as unsigned, so a byte of -16
			// counts as 240, and the cast keeps the low 8 bits (300 becomes 44). Here bytes 3 and
			// 5 are 1 and 8, giving 9.
			for(int i = 2; i < CmdByte.length - 2; i++) {
				sum += CmdByte[i] - 0 >= 0 ? CmdByte[i] : 256 + CmdByte[i];
			}
			CmdByte[18] = (byte) sum;
		}
		else if(CMD == TransportData.GETDATA_TH){
			CmdByte= new byte[20];
			CmdByte[0] = (byte) 0xAA;
			CmdByte[1] = 0x05;
			CmdByte[19] = (byte) 0xBB;
		}
		else if(CMD == TransportData.MODIFYDATA){
			// Needs the keys speedNumber, gradientNumber and verifyNumber; a missing key gives a
			// null Byte and byteValue throws. verifyNumber is copied to byte 18 as given, not
			// computed.
			if(map != null && map.size() > 0){
				byte speedValue = map.get("speedNumber").byteValue();
				byte gradientValue = map.get("gradientNumber").byteValue();
				byte sum = map.get("verifyNumber").byteValue();
				CmdByte= new byte[20];
				CmdByte[0] = (byte) 0xAA;
				CmdByte[1] = 0x06;
				CmdByte[3] = 0x01;
				CmdByte[5] = speedValue;
				CmdByte[7] = gradientValue;	
				CmdByte[18] = sum;
				CmdByte[19] = (byte) 0xBB;
			}
		}
		return CmdByte;
	}
}
