package com.rensario.sdkDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.rensario.ldJavaSdk.IConnectResault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth transport. It finds the device by name through discovery, then opens an RFCOMM
 * socket to it.
 */
public class BluetoothDevice2 extends BluetoothDeviceBase
{

	private BluetoothSocket _mmSocket = null;
	private InputStream _cwjInStream = null;
	private OutputStream _cwjOutStream   = null;
	private BluetoothAdapter m_adapter;
	
	public BluetoothDevice2(IConnectResault resaultx)
	{
		_activity = resaultx.getContext();
		_CBResult = resaultx;
		m_adapter = null;
		m_connectMark = 0;
	}

	@Override
	public void disconnect()
	{
		if (_mmSocket != null){
			try
			{
				_mmSocket.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			_isDeviceFound = false;
		}
		
		if (_cwjInStream != null)
		{
			try
			{
				_cwjInStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (_cwjOutStream != null){
			try{
				_cwjOutStream.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		
		// Name "-1" and mark 0 make the next connect start a fresh search.
		_isConnected = false;
		_activity   = null;
		_adapter    = null;
        _szDeviceName = "-1";
		m_connectMark = 0;
	}

	//2.0设备的连接
	@Override
	protected boolean doConnect(String deviceName)
	{
		// Registers both receivers, starts discovery, then waits for them to settle m_connectMark.
		if (_adapter == null){
			_adapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		// enable() returns before the adapter is actually on. If discovery then does not start,
		// no broadcast will come, so doConnect returns false without retrying.
		if (!_adapter.isEnabled()){
			_adapter.enable();
		}
		
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		_activity.registerReceiver(_DeviceFoundReceiver, filter1);
		_activity.registerReceiver(_DiscoveryFinishedReceiver, filter2);
		if (!_adapter.startDiscovery()){
			_activity.unregisterReceiver(_DeviceFoundReceiver);
			_activity.unregisterReceiver(_DiscoveryFinishedReceiver);
			m_connectMark = -1;
		}
		
		// wait until the receivers report a connection result
		while(m_connectMark == 0)
		{
			// Receivers are delivered on the main thread, so this wait must run on another thread
			// or no result arrives. It polls every 100 ms.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.v("rensaRio", "connect2.0DeviceError");
			}
		}
		
		return _isConnected;
	}
	
	
    
	/**
	 * 0 means pending, 1 connected, -1 failed. doConnect waits while it is 0.
	 */
	private volatile int m_connectMark;
	
	//find devices
	protected final BroadcastReceiver _DeviceFoundReceiver = new BroadcastReceiver()
	{
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) 
	        {
	            //Get the bluetooth device obj and it's info from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            String deviceName = device.getName();
	            
	            // "-1" means no target name is set yet, so matching devices are only collected.
	            // Otherwise only the device with exactly that name is connected.
	            if (_szDeviceName.equals("-1")){//screening the defined devices
	            	if (checkDeviceName(deviceName)){
	            		_deviceAry.add(device);
	            	}	
	            }
	            else if (_szDeviceName.equals(deviceName)){
	            
	            	if (_adapter == null){
	            		_adapter = BluetoothAdapter.getDefaultAdapter();
	            	}
	            	
	            	// Discovery is cancelled before connecting because it slows RFCOMM
	            	// connections. Unregistering keeps a second match from starting another
	            	// connect, and the end of the cancelled discovery from failing this one.
	            	_adapter.cancelDiscovery();
			        _activity.unregisterReceiver(_DeviceFoundReceiver);
			        _activity.unregisterReceiver(_DiscoveryFinishedReceiver);
			      
	            	_toConnectedDevice = device; 
	    			_isDeviceFound     = true;
	    	
	    			// This UUID is the standard Serial Port Profile service. The blocking connect
	    			// runs off the main thread, where receivers are delivered.
	    			new Thread(new Runnable() { public void run() {
	    			try{
	    				//Create a BluetoothSocket and CONNECT out object
	    			    _mmSocket = device.createRfcommSocketToServiceRecord
	    			    		(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	    			    
	    			    if (_mmSocket != null)
	    			    {
	    			    	// Blocks until the socket connects or throws.
	    			    	_mmSocket.connect();
		    			    _isConnected = true;
		    			    m_connectMark = 1;
		    			    _deviceAry.clear();
	    			    }
	    			    else
	    			    {
	    			    	_isConnected = false;
		    			    m_connectMark = -1;
		    			    _deviceAry.clear();
	    			    }
	    			    
	    			}catch (IOException ex){
	    				// Any failure sets -1 so doConnect returns false.
	    				Log.e("rensaRio", "connect exception");
	    				_isConnected = false;
	    				m_connectMark = -1;
	    				_deviceAry.clear();
	    			} 
	    			}}).start();
	            }
	        }
	    }
	};
	
	//discovery finished
	private final BroadcastReceiver _DiscoveryFinishedReceiver = new BroadcastReceiver()
	{
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
	        {
	        	// Discovery that ends without a match marks -1 so doConnect stops waiting, and
	        	// ends the search for the device. A match unregisters this receiver itself.
	        	if (m_connectMark == 0){
	        		_isConnected  = false;
	        		m_connectMark = -1;
	        		_activity.unregisterReceiver(_DeviceFoundReceiver);
	        	}
	        	
	        	_activity.unregisterReceiver(_DiscoveryFinishedReceiver);
	        }
	    }
	};


	@Override
	protected void doDiscovery(BluetoothAdapter adapter) {

	}

	/**
	 * bts may be only partly filled. True means read returned, not that bts is full.
	 */
	public boolean getData(byte[] bts)
	{
		boolean boo = false;
		if (_mmSocket != null && bts != null)
		{
			try
			{
				_cwjInStream = _mmSocket.getInputStream();
				if (_cwjInStream != null)
				{
					_cwjInStream.read(bts);
					boo = true;
				}
			} catch (IOException e)
			{
				// A read failure marks the device as lost and disconnected.
				_isDeviceFound = false;
				_isConnected   = false;
			}
		}
		
		return boo;
	}
	
	/**
	 * Returns false when there is no socket or the write throws.
	 */
	public boolean sendData(byte[] bts)
	{
		boolean boo = false;
		if (_mmSocket != null)
		{
			try {
				_cwjOutStream = _mmSocket.getOutputStream();
				_cwjOutStream.write(bts);
				boo = true;
			} catch (IOException e) {
			}
		}
		
		return boo;
	}
}
