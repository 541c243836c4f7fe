/*
 * Shared base for the device classes: it checks device names, probes the platform's Bluetooth
 * support, and runs the connect and discovery flows. connect asks the app for a device name
 * through the static handler, blocks until setDeviceName supplies one or a timeout passes, then
 * hands a valid name to the subclass's doConnect. discoveryBluetooth delegates to doDiscovery,
 * whose results return through the same handler. The handler turns message codes 1, 2 and 3 into
 * IConnectResault callbacks on the handler's thread.
 */
package com.rensario.sdkDevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rensario.ldJavaSdk.IConnectResault;
import com.rensario.ldJavaSdk.IDeviceNameCallback;

import java.util.ArrayList;

@SuppressLint({ "InlinedApi", "NewApi" }) 
public abstract class BluetoothDeviceBase implements IDeviceNameCallback,IBaseDevice
{
    protected static int _currentBluetoothVersion = -1;
    
    protected final static String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    protected final static String BLE_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    protected final static String BLE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    // In milliseconds: connect waits up to 10 minutes for a name.
    protected final static int GET_BLUETOOTH_NAME_TIME = 600000;
    
    public final static String BIKE_FLAG = "RENSARIO"; //飞块命名都带"RENSARIO_"为前缀

    protected boolean _isConnected = false;
    protected boolean _isDeviceFound = false;
    
    // Volatile because setDeviceName runs on another thread while connect polls this field.
    protected volatile String _szDeviceName = null;    

    protected IConnectResault _CBResult;
    
    // Static, so every device instance posts to the same handler, and each message carries its
    // device in obj.
    @SuppressLint("HandlerLeak") 
	protected static Handler mHandler = null;
	
	// The no-argument Handler binds to the calling thread's Looper, so this must run on a looper
	// thread before connect or doDiscovery post anything.
	public static void createHandler()
	{
		if( mHandler == null )
		{
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
                    // 1 asks the app for a device name, 2 reports that the wait for a name timed
                    // out, and 3 delivers the names found by discovery.
                    switch (msg.what)
                    {
                    case 1:
                        //notify
                        BluetoothDeviceBase device = (BluetoothDeviceBase) msg.obj;
                        device._CBResult.onGetDeviceName(device);
                        break;
                        
                    case 2:
                        device = (BluetoothDeviceBase) msg.obj;
                        device._CBResult.onGetDeviceNameTimeout();                        
                        break;

                    case 3:
                        device = (BluetoothDeviceBase) msg.obj;
                        device._CBResult.onDiscoveryBluetoothDevices(((BluetoothDeviceBase) msg.obj).deviceNameAry);          
                        break;
                    }
				}
				
			};
		}
	}	
	
	// Set by a subclass's scan callback when the advertised name matches.
	protected BluetoothDevice _toConnectedDevice; //搜索到要连接的设备
	protected ArrayList<BluetoothDevice> _deviceAry = new ArrayList<BluetoothDevice>(); 
	
	protected Context _activity;
	protected BluetoothAdapter _adapter;
	protected ArrayList<String> deviceNameAry = new ArrayList<String>();
	
    // Returns 0 for a null context or no adapter, 1 for an adapter without LE support, and 2 for
    // an adapter with LE support.
    public static int getBluetoothVersion(Context context)//获取蓝牙版本
    {
        int nRet = 0;
        if (context != null)
        {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null)
            {
                nRet = 1;
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                {
                    // 判断手机是否支持BLE
                    nRet = 2;
                }
            }
            else
            {
                nRet = 0;
            }
        }
        
        return nRet;
    }
    
	// Accepts 11-character names starting with "LD", such as "LD" plus 9 characters. Also accepts
	// names whose first "_" part is "RENSARIO", such as "RENSARIO_7", or plain "RENSARIO".
	protected boolean checkDeviceName(String deviceName)//判断是否是设备的名字
	{
		boolean bIsTheName = false;
		// A null or empty name is rejected before either pattern is tried.
		if( deviceName != null && deviceName.length() > 0)
		{
			if(deviceName.length() == 11 && deviceName.substring(0, 2).equals("LD") )
			{
				bIsTheName = true;
			}
			else
			{
				String[] sArray = deviceName.split("_");
				if(sArray != null && sArray.length > 0)
				{
					if(sArray[0].equals("RENSARIO"))
					{
						bIsTheName = true;
					}
		        }
			}
		}
		
		return bIsTheName;
	}
    
	@Override
	public void setDeviceName(String deviceName) //callback：获取蓝牙时，名称的设置
	{
	    _szDeviceName = deviceName;
	}
	
    // Blocks the calling thread, so it must not run on the handler's thread. If it did, message 1
    // could not be handled until the 10-minute timeout.
    @Override
    public boolean connect()
    {
        boolean bIsConnected = false;
        
        // Cleared so a name left from an earlier call cannot end this wait early.
        _szDeviceName = null;
        
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        mHandler.sendMessage(msg);
        
        long nCurTimeTemp = System.currentTimeMillis();
        
        while (true)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Log.i("rensaRio", "getBluetoothNameError");                
            }
            
            if (_szDeviceName != null)
            {
                // A name that fails the check ends the wait with false, and no connection is
                // tried.
                if (checkDeviceName(_szDeviceName))
                {
                    bIsConnected = doConnect(_szDeviceName);
                }
                
                break;
            }
            
            // Message 2 is posted only on this path. Interrupts in the sleep above are logged and
            // do not end the wait.
            if (System.currentTimeMillis() - nCurTimeTemp > GET_BLUETOOTH_NAME_TIME)
            {
                // 如果一段时间之后，一直取不到蓝牙名称，特做以下处理
                Message timeoutMsg = new Message();
                timeoutMsg.what = 2;
                timeoutMsg.obj = this;
                mHandler.sendMessage(timeoutMsg);
                
                break;
            }
        }
        
        return bIsConnected;
    }
    
    protected abstract void doDiscovery(final BluetoothAdapter adapter);
    protected abstract boolean doConnect(final String szDeviceName);
    
    @Override
    public void discoveryBluetooth()
    { 
        deviceNameAry.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        doDiscovery(adapter);
    }    
}
