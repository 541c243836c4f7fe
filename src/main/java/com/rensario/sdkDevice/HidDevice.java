/*
 * Finds a USB device by vendor and product ID, gets permission to use it, opens a connection,
 * claims its first interface and locates its in and out endpoints, then moves bytes through bulk,
 * control or queued-request transfers. connect() is the entry point: when permission is missing it
 * registers usbReceiver, asks UsbManager and polls connectMark until the receiver's answer sets it
 * to -1, so the receiver runs openUsbDevice and getUsbEndpoint on its behalf. The connection,
 * interface and endpoint fields written there are the state that sendData and getData read, and
 * disconnect clears them together with the context.
 */
package com.rensario.sdkDevice;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

@SuppressLint("NewApi")
public class HidDevice implements IBaseDevice {

	public static final String TAG = "rensaRio-USB"; // 用于Log输出
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"; // 用于USB设备广播
	
	private static final int ProductID = 22352;//0x5750
	private static final int VendorID = 1157;//0x0485
	
	private UsbManager usbManager;
	private UsbDeviceConnection deviceConnection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpoint_in;
	private UsbEndpoint endpoint_out;
	/**
	 * Set true only once an input endpoint has been found; connect() returns it after a permission
	 * wait.
	 */
	private boolean _isConnected = false; //表示连接标志位
	/**
	 * 0 while a permission answer is pending; usbReceiver sets it to -1 to release connect()'s
	 * wait loop, which then puts it back to 0. Volatile so the receiver thread's write reaches the
	 * polling thread.
	 */
	private volatile int connectMark = 0;
	/**
	 * Context from the constructor, used for the USB service, receiver registration and the
	 * PendingIntent; disconnect() sets it to null, so a later connect() throws a
	 * NullPointerException that its catch turns into false.
	 */
	private Context andActivity;
	
    /**
     * Needs no instance and opens nothing: returns true at the first listed device whose vendor
     * and product IDs both match; a null context, a missing service or an empty device list give
     * false.
     */
    public static boolean isDeviceExist(Context ctx){
    	if(ctx == null){
    		return false;
    	}
		UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
		if(manager == null){
			return false;
		}

		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		if (!deviceList.isEmpty()) {
			StringBuffer stringBuffer = new StringBuffer();
			// 识别Usb设备是否匹配
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getVendorId() == VendorID && device.getProductId() == ProductID) {
					Log.v(TAG, "device has been found");
					return true;
				}
			}
		}
    	
    	return false;
    }

	/**
	 * Same match as isDeviceExist, but caches the UsbManager in the field for connect() and
	 * returns the matching device itself, or null when none matches.
	 */
	private UsbDevice getDevice(Context ctx) {
		UsbDevice usbDevice = null;
		if(ctx == null){
			return null;
		}
		if(usbManager == null){
			usbManager = (UsbManager)ctx.getSystemService(Context.USB_SERVICE);
		}
		if(usbManager == null){
			return null;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			// 识别Usb设备是否匹配
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getVendorId() == VendorID && device.getProductId() == ProductID) {
					Log.v(TAG, "device has been found");
					return device;
				}
			}
		}
		return usbDevice;
	}
	
	/**
	 * Returns the first endpoint whose direction equals the given UsbConstants value, or null when
	 * none does.
	 */
	private UsbEndpoint getEndpoint(UsbInterface usbInterface, int direction){
		UsbEndpoint usbEndpoint = null;

		int num = this.usbInterface.getEndpointCount();
		
		for(int i = 0; i < num; i++){
			usbEndpoint = usbInterface.getEndpoint(i);
			if(usbEndpoint.getDirection() == direction){
				return usbEndpoint;
			}
		}
		return null;
	}
	
	/*获取Root权限*/
	private synchronized boolean getRootAhth(){
		return false;
	}
	
	/**
	 * Logs each endpoint property in hex at verbose level; "%2x" pads to two characters, so
	 * address 0x81 logs as "81" and type 2 as " 2".
	 */
	private void logEndpoint(UsbEndpoint usbEndpoint, String direction){
		int address = usbEndpoint.getAddress();
		int attributes = usbEndpoint.getAttributes();
		int direc = usbEndpoint.getDirection();
		int num = usbEndpoint.getEndpointNumber();
		int interval = usbEndpoint.getInterval();
		int maxSize = usbEndpoint.getMaxPacketSize();
		int type = usbEndpoint.getType();
		
		String sAddress = String.format("endpoint " + direction + "  address : %2x",address);
		String sAttributes = String.format("endpoint " + direction + "  attributes : %2x",attributes);
		String sDirec = String.format("endpoint " + direction + "  direction : %2x",direc);
		String sNum = String.format("endpoint " + direction + "  number : %2x",num);
		String sInterval = String.format("endpoint " + direction + "  interval : %2x",interval);
		String sMaxsize = String.format("endpoint " + direction + "  size : %2x",maxSize);
		String sType = String.format("endpoint " + direction + "  type : %2x",type);
		
		Log.v(TAG, sAddress);
		Log.v(TAG, sAttributes);
		Log.v(TAG, sDirec);
		Log.v(TAG, sNum);
		Log.v(TAG, sInterval);
		Log.v(TAG, sMaxsize);
		Log.v(TAG, sType);
	}
	
	@SuppressLint("NewApi")
	private boolean openUsbDevice(UsbDevice usbDevice){
		if(usbManager != null){
		try{
			this.deviceConnection = usbManager.openDevice(usbDevice);
			if(this.deviceConnection == null || usbInterface == null){
			    return false;
			}
			boolean ic = this.deviceConnection.claimInterface(usbInterface, true); 	
			Log.v(TAG, "claimInterface - " + ic);
			if(ic){
				int descriptor = deviceConnection.getFileDescriptor();
				byte buffer[] = deviceConnection.getRawDescriptors();
				
				String str = "";
				for(int i=0; i< buffer.length; i++){
					str = str + String.format("%2x", buffer[i]) + " ";
				}
				
				Log.v(TAG, "getFileDescriptor : " + descriptor + "  getRawDescriptors : " + str);
				return true;
			}else{
				deviceConnection.close();
				deviceConnection = null;
				return false;
			}
		}catch(Exception e){
			Log.e(TAG, "Error in openUsbDevice(UsbDevice usbDevice)");
			if(deviceConnection != null){
				deviceConnection.close();
				deviceConnection = null;
			}
		}
		}
		return false;
	}
	
	/*获取USB端点，成功找到输入端点时返回true*/
	private boolean getUsbEndpoint(){
	    if(deviceConnection != null){
			
		
		int num = usbInterface.getEndpointCount();
		UsbEndpoint ep;
		
		for(int i=0; i< num;i++){
			ep = usbInterface.getEndpoint(i);
			int direction = ep.getDirection();
			
			if(direction == 0x80){
				logEndpoint(ep, "in");
			}
			else if(direction == 0x00){
				logEndpoint(ep, "out");
			}
		}
		
		endpoint_in = getEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
		endpoint_out = getEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
		
		if(endpoint_in == null)
		{
			return false;
		}else{
			return true;
		}
	    }else{
			return false;
	    
	    
	}
	}
    
    /**
     * Asks the system USB service directly to grant the device to this app's uid, then broadcasts
     * ACTION_USB_PERMISSION with the granted extra set to true so usbReceiver opens the device as
     * if the user had approved. A failed package lookup or remote call returns false before any
     * broadcast.
     */
    private boolean grantPermision(Context context, UsbDevice usbDevice){
    	
    	Log.v(TAG, "grantPermision - 1");
    	Intent permission = new Intent();
    	
    	permission.setAction(ACTION_USB_PERMISSION);
    	permission.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
    	permission.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
    	
    	Log.v(TAG, "grantPermision - 2");
    	
    	PackageManager pm = context.getPackageManager();
    	ApplicationInfo info;
    	try {
    	
    	Log.v(TAG, "grantPermision - 3");
    	
    	info = pm.getApplicationInfo(context.getPackageName(), 0);
    	
    	try {
    	    Log.v(TAG, "grantPermision - 4");
    	    
    	    IUsbManager usbManagerService = IUsbManager.Stub.asInterface(ServiceManager.getService(Context.USB_SERVICE));
    	    usbManagerService.grantDevicePermission(usbDevice, info.uid);
    	    
    	    Log.v(TAG, "grantPermision - 5");
    	} catch (RemoteException e) {
    	    Log.e(TAG, "grantPermision err - 1");
    	    e.printStackTrace();
    	    
    	    return false;
    	}
    	
    	} catch (PackageManager.NameNotFoundException e) {
    	Log.e(TAG, "grantPermision err - 2");
    	e.printStackTrace();
    	return false;
    	}
    	
    	Log.v(TAG, "grantPermision - 6");
    	
    	context.getApplicationContext().sendBroadcast(permission);
    	
    	Log.v(TAG, "grantPermision - 7");
    	
    	return true;
	}
	
    /**
     * Every path sets connectMark to -1 so the wait loop in connect() ends; the receiver
     * unregisters itself on every permission answer.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    
		    String action = intent.getAction();
		    if (ACTION_USB_PERMISSION.equals(action)) {
		    	
			// Unregistered before handling, so each connect() that lacks permission must register
			// it again and a repeated broadcast does not reopen the device.
			andActivity.unregisterReceiver(usbReceiver);
			
			synchronized (this) {
			    
			    UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			    
			    boolean clicked = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false); //标志，表示此事连接usb时是或者否
			    
			    // True when the user approved or when grantPermision sent the broadcast.
			    if (clicked) {
			    	
			    if(usbDevice != null){
				
				boolean bRet = false;
				try{
					bRet = openUsbDevice(usbDevice);
				}catch(Exception e){
				}
				if (!bRet) {
					_isConnected = false;
					connectMark = -1;
				}else{
					boolean ret = getUsbEndpoint();
					if(!ret){
						_isConnected = false;
						connectMark = -1;
					}else{
						// The flag is written before the volatile connectMark, so once connect()
						// reads -1 it also sees the updated flag.
						_isConnected = true;
						connectMark = -1;
					}
				}
        		
			    }else{
			    	_isConnected = false;
			    	connectMark = -1;
			    }
			    
			    }
			    else {
			    	_isConnected = false;
			    	connectMark = -1;
			    }
			}
		    }
		}
    };
    
	@Override
	public boolean connect() {
		try{
			Log.v(TAG, "connect --------- 1"+"------activity is "+andActivity);
			// Fetched lazily; getDevice reuses this cached manager.
			if(usbManager == null){
				usbManager = (UsbManager) andActivity.getSystemService(Context.USB_SERVICE); // 获取设备管理权，获取系统USB设备服务
			}
			Log.v(TAG, "connect --------- 2");
			if(usbManager == null){
				Log.v("rensaRio", "usbManager is null");
				return false;
			}
			
			Log.v(TAG, "connect --------- 3");
			UsbDevice usbDevice = getDevice(andActivity);
			Log.v(TAG, "connect --------- 4");
			if(usbDevice == null){
				Log.v("rensaRio", "usbDevice is null");
				return false;
			}
			
			Log.v(TAG, "connect --------- 5");
			if(usbDevice.getInterfaceCount() <= 0){
				Log.v("rensaRio", "usbDevice.getInterfaceCount() <= 0");
				return false;
			}
			
			Log.v(TAG, "connect --------- 6");
			// Only interface 0 is ever claimed and searched for endpoints.
			usbInterface = usbDevice.getInterface(0);
			
			Log.v(TAG, "connect --------- 7");
			if(usbInterface == null){
				Log.v("rensaRio", "usbInterface is null");
				return false;
			}
			
			/*获取当前usb的连接先决条件*/
			Log.v(TAG, "connect --------- 8");
			// With permission already held the device is opened here on the calling thread;
			// without it, usbReceiver does the opening and this thread only waits.
			if(!usbManager.hasPermission(usbDevice))
			{
				Log.v(TAG, "connect --------- 13");
				IntentFilter usbFilter = new IntentFilter(ACTION_USB_PERMISSION);
				andActivity.registerReceiver(usbReceiver, usbFilter);	//注册广播
				PendingIntent intent = PendingIntent.getBroadcast(andActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
				
				Log.v(TAG, "connect --------- 14");
				
				boolean rootAuth = getRootAhth();
				Log.v(TAG, "connect --------- 15");
				if(rootAuth){
					Log.v(TAG, "grantPermision - 1");
					Log.v(TAG, "grantPermision - 2" + grantPermision(andActivity, usbDevice));
				}else{
					Log.v(TAG, "device brand is " + Build.BRAND);
					// On devices reporting this Build.BRAND value, grantPermision also runs, and
					// requestPermission still follows.
					if(Build.BRAND.equals("Skyworth")){
						Log.v(TAG, "device brand is Skyworth.");
						Log.v(TAG, "grantPermision - 1");
						Log.v(TAG, "grantPermision - 2" + grantPermision(andActivity, usbDevice));
					}
					
					Log.v(TAG, "connect --------- 16");
					usbManager.requestPermission(usbDevice, intent);	//当返回usb设备中的广播时，申请相关权限
					Log.v(TAG, "connect --------- 17");
				}
				
				long currentTime = System.currentTimeMillis(); 
				// 等待权限广播处理完成
				while(connectMark == 0){
					Thread.sleep(100);
				
				
				}
				// Reset so the next connect() waits again.
				connectMark = 0;
				Log.v(TAG, "connect --------- 18");
				return _isConnected;
			}
			
			Log.v(TAG, "connect --------- 9");
			boolean bRet = openUsbDevice(usbDevice);
			Log.v(TAG, "connect --------- 10");
			if (!bRet) {
				Log.v("rensaRio", "openUsbDevice failed");
				return false;
			}
			
			/*连接获取配置*/
			Log.v(TAG, "connect --------- 11");
			bRet = getUsbEndpoint();
			Log.v(TAG, "connect --------- 12");
			if(!bRet){
				Log.v("rensaRio", "getUsbEndpoint() failed");
				return false;
			}else{
				_isConnected = true;		//连接成功，设置连接标志位
			}
		}catch(Exception e){
			Log.e(TAG, "Error in connect");
			_isConnected = false;
			return false;
		}
		
		// Reached only on the direct path after an input endpoint was found.
		return true;
	}

	@Override
	public void disconnect() {	//断开连接
		if(deviceConnection != null){
			deviceConnection.close();	//关闭连接，关闭时停止所有的传送
			deviceConnection = null;
		}
		if(usbManager != null){
			usbManager = null;
		}
		
		if(usbInterface != null){
			usbInterface = null;
		}
		
		if(endpoint_in != null){
			endpoint_in = null;
		}
		
		if(endpoint_out != null){
			endpoint_out = null;
		}
		
		_isConnected = false;
		andActivity = null;
		
		connectMark = 0;
	}

	@Override
	public void discoveryBluetooth() {
		Log.e(TAG, "Error on discovery.");
		try {
			throw new Exception("Can not discovery bluetooth devices when HID is connecting.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean getData(byte[] buffer) {
		int iGetBufferLength = buffer.length;
		if(this.usbInterface != null)
		{
			if(this.endpoint_in == null)
			{
				this.endpoint_in = getEndpoint(this.usbInterface, UsbConstants.USB_DIR_IN);
			}
			if(this.endpoint_in != null)
			{
				int ad = this.endpoint_in.getAddress();
				if(ad == 0x81){
					// Reads up to the whole buffer with a 200 ms timeout; any result but -1 counts
					// as success, so a zero-byte read returns true.
					int ret = this.deviceConnection.bulkTransfer(endpoint_in, buffer, iGetBufferLength, 200);

					if(ret == -1){
						return false;
					}else{
						return true;
					}
				}
				else if(ad == 0x82)
				{
					
					// Queues one max-packet read into a new buffer and copies the received bytes
					// into the caller's buffer; the result reflects whether that read completed.
					int maxPS = endpoint_in.getMaxPacketSize();
					ByteBuffer byteBuffer = ByteBuffer.allocate(maxPS);
					UsbRequest usbRequest = new UsbRequest();

					usbRequest.initialize(deviceConnection, endpoint_in);
					boolean bRet = usbRequest.queue(byteBuffer, maxPS);
					boolean received = false;
					// From Android 8 the wait ends after 200 ms, as the 0x81 read does; the request
					// is then cancelled and the read fails.
					UsbRequest done = null;
					try {
						done = Build.VERSION.SDK_INT >= 26 ? deviceConnection.requestWait(200) : deviceConnection.requestWait();
					} catch (TimeoutException e) {
						usbRequest.cancel();
					}
					if(done == usbRequest)
					{
						byte[] data = byteBuffer.array();
						// Copies no more than the caller's buffer holds: with position 20 and a
						// 16-byte buffer, 16 bytes are copied and the rest are dropped.
						System.arraycopy(data, 0, buffer, 0, Math.min(byteBuffer.position(), iGetBufferLength));
						received = true;
					}
					usbRequest.close();
					if (bRet && received) {
						return true;
					}
					return false;
					}
				}
		}
				return false;
	}

	@Override
	public boolean sendData(byte[] data) {
		boolean sendSuccess = false;
		int length = data.length;
		if (usbInterface != null) {
			if (endpoint_out == null) {
	    		endpoint_out = getEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
	    	}
			
			if (endpoint_out != null) {
				// Attribute 0 is a control endpoint, 2 is a bulk endpoint and 3 is an interrupt
				// endpoint; any other type returns true without sending.
				int type = endpoint_out.getAttributes();				
				if (type == 0) {
                   // A control transfer on endpoint zero carrying the data; -1 means failure and
                   // any other byte count means success.
                   int ret = deviceConnection.controlTransfer(0x21, 9, 0x200, 0, data, length, 5000);
                   if(ret==-1){
                	   sendSuccess = false;
                   }else{
                	   sendSuccess = true;
                   }
                   
				}else if(type == 3 || type == 2){
					int ret = deviceConnection.bulkTransfer(endpoint_out, data, length, 5000);

					if(ret == -1){
						sendSuccess = false;
					}else{
						sendSuccess = true;
					}
				}else{
					sendSuccess = true;
				}
				
			} else {
				// With no out endpoint on the interface, the same control transfer as type 0 is
				// used.
				int ret = this.deviceConnection.controlTransfer(0x21, 9, 0x200, 0, data, length, 5000);
				if(ret == -1){
					sendSuccess = false;
				}else{
					sendSuccess = true;
				}	
			}
		}

		return sendSuccess;
	}
	
	/**
	 * Only stores the context; no USB access happens until connect().
	 */
	public HidDevice(Context context){
		andActivity = context;
	}
    public interface USBHostConnectionEvent{
		
		//当usb设备断开时
		public void onDisconnected();
		
	}
	
	public interface USBHostConnectionResault{
		
		//当usb申请权限成功时
		public void onSuccess();

		//当usb申请权限失败时
		public void onFailed();
	}
	
	/**
	 * Puts connectMark back to 0, the value connect()'s wait loop treats as still waiting for an
	 * answer.
	 */
	public void loadData(){
		connectMark = 0;
	}
}
