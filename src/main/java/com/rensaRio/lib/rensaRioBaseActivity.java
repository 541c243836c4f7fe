package com.rensaRio.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Base activity that keeps a binding to the rensaRio service from onStart/onResume until
 * onStop/onDestroy. Every protected wrapper below checks whether the remote object is set and
 * catches RemoteException, so it returns 0, false, "" or "null" instead of throwing when the
 * service is not bound.
 */
public abstract class rensaRioBaseActivity extends Activity implements IServiceBridge
{
	
	/**
	 * These abstract callbacks are called from the rensaRioEvent stub, so they run on whatever thread
	 * the service's call arrives on, not necessarily the UI thread.
	 */
	protected abstract void OnConnected(boolean isSuccess, String hint);

	protected abstract void OnConnectionInit(boolean isSuccess, String errcode);

	protected abstract void OnDisconnected();
	
	protected abstract void onDiscoveryBluetoothDevices(String[] addrArray);

	protected abstract void OnGetBluetoothNameTimeout();

	protected abstract void OnLoginInit(boolean isSuccess, String errcode);
	
	protected abstract void OnRequestBluetoothName();

	/**
	 * rensaRio service name
	 */
	private final String SERVICE_NAME = "com.rensaRio.lib.rensaRioService";
	
	/**
	 * LeDon gym package name
	 */
	private final String GYM_PACKAGE = "com.selvilix.ledongym";

	private final String tag = "rensaRio-BaseActivity";

	// default connection variables
	private IiLodoConnection connection = null;

	private rensaRioServiceConnection rensaRioConnection;

	// default rensaRio event interface variables
	private IiLodoEvent rensaRioEvent = new IiLodoEvent.Stub()
	{

		@Override
		public void OnConnected(boolean isSuccess, String hint)
		{
			rensaRioBaseActivity.this.OnConnected(isSuccess, hint);
		}

		@Override
		public void OnConnectionInit(boolean isSuccess, String errcode)
		{
			Log.v(tag, "OnConnectionInit - isSuccess : " + isSuccess
					+ "errcode : " + errcode);
			rensaRioBaseActivity.this.OnConnectionInit(isSuccess, errcode);
		}

		@Override
		public void OnDisconnected()
		{
			rensaRioBaseActivity.this.OnDisconnected();
		}
		
		@Override
		public void onDiscoveryBluetoothDevices(String[] addrArray)
		{
			rensaRioBaseActivity.this.onDiscoveryBluetoothDevices(addrArray);
		}

		@Override
		public void OnGetBluetoothNameTimeout()
		{
			rensaRioBaseActivity.this.OnGetBluetoothNameTimeout();
		}
		
		@Override
		public String getMarker()
		{
			// This reads the field at call time, so the service sees the value set in onCreate.
			return className;
		}

		@Override
		public void OnLoginInit(boolean isSuccess, String message)
		{
			rensaRioBaseActivity.this.OnLoginInit(isSuccess, message);
		}
		
		@Override
		public void OnRequestBluetoothName()
		{
			rensaRioBaseActivity.this.OnRequestBluetoothName();
		}
	};
	// default rensaRio event interface variables end

	// default rensaRioService variables
	private IiLodoSDKRoot sdk_root;
	// default rensaRioService variables end

	// default login variables
	private IiLodoLogin login;
	// default login variables end

	private String className = "";
	/**
	 * This is set only in onCreate. Binding is attempted only when it is true.
	 */
	private boolean isServiceReady = false;
	/**
	 * This is true while a binding is believed to exist. It stops onStart, onRestart and onResume,
	 * which can all run in one resume sequence, from binding twice.
	 */
	private boolean isBinding = false;

	/**
	 * Connect to rensaRio device. It's safe to call this method if the device
	 * is not ready.
	 * 
	 * @see
	 * <b>OnConnected</b> callback event you can see if the connection has been
	 * finished.
	 */
	protected void Connect()
	{
		if (null != connection)
		{
			try
			{
				// Connection happens asynchronously; completion is reported through OnConnected,
				// not by this call.
				connection.GetConnection().Connect();
			} catch (RemoteException e)
			{
				Log.e(tag, "Connect - Unknown exception.");
			}
		}
	}

	/**
	 * Destroy rensaRio connection service.<br/> <b>If you want to reopen rensaRio service after this method has
	 * been called, you must call <em>InitLogin</em> and <em>InitConnection</em> method to initialize login and connection service.</b> 
	 */
	protected void DestroyConnection()
	{
		if (null != connection)
		{
			try
			{
				// The connection field is not cleared here, so later wrappers still call the
				// destroyed object until InitConnection is called again.
				connection.Destroy();
			} catch (RemoteException e)
			{
				Log.e(tag, "DestroyConnection - Unknown exception.");
			}
		}
	}
	
	/**
	 * Destroy rensaRio login service.<br/> <b>If you want to reopen rensaRio service after this method has
	 * been called, you must call <em>InitLogin</em> and <em>InitConnection</em> method to initialize login and connection service.</b> 
	 */
	protected void DestroyLogin()
	{
		if (null != login)
		{
			try
			{
				// As in DestroyConnection, login stays set after Destroy; InitLogin is needed
				// before using it again.
				login.Destroy();
			} catch (RemoteException e)
			{
				Log.e(tag, "DestroyLogin - Unknown exception.");
			}
		}
	}

	/**
	 * Disconnect to rensaRio device. It's safe to call this method if the device
	 * is not ready. 
	 * @see 
	 * <b>OnDisconnected</b> event when the connection to device has been disconnected. 
	 */
	protected void Disconnect()
	{
		if (null != connection)
		{
			try
			{
				connection.GetConnection().Disconnect();
			} catch (RemoteException e)
			{
				Log.e(tag, "Disconnect - Unknown exception.");
			}
		}
	}

	/**
	 * Discovery bluetooth devices near to your android device.<br/>
	 *  
	 * 	@see
	 * rensaRio service posts event <b>onDiscoveryBluetoothDevices</b>
	 * to tell you the list of the devices around.<br/> 
	 *  
	 * @return result reported by the service, false if not available.
	 */
	protected boolean DiscoveryBluetooth()
	{
		boolean result = false;
		if (null != connection)
		{
			try
			{
				// The connection object is fetched again from the service on every call, not
				// cached.
				result = connection.GetConnection().DiscoveryBluetooth();
			} catch (RemoteException e)
			{
				Log.e(tag, "DiscoveryBluetooth - Unknown exception.");
			}
		}
		
		return result;
	}
	
	/**
	 * Get the saved account
	 * @return account string
	 */
	protected String GetAccount()
	{
		// "" is returned when not bound. The literal "null" stays only if the remote call throws,
		// so callers can tell the two cases apart.
		String value = "";
		if (null != login) {
			// The service's own return value replaces this placeholder, and it may itself be null.
			value = "null";
			try {
				value = login.GetAccount();
			} catch (RemoteException e) {
				Log.e(tag, "GetAccount - Unknown exception.");
			}
		}
		
		return value;
	}

	/**
	 * Get the saved age
	 * @return age int
	 */
	protected int GetAge()
	{
		// 0 means not bound or call failed; it cannot be told apart from a stored age of 0.
		int value = 0;
		if (null != login) {
			try {
				value = login.GetAge();
			} catch (RemoteException e) {
				Log.e(tag, "GetAge - Unknown exception.");
			}
		}
		
		return value;
	}
	
	/**
	 * You can get a account head img url.
	 * @return head img url string
	 */
	protected String GetHeadImgURL()
	{
		String value = "";
		if (null != login) {
			value = "null";
			try {
				value = login.GetHeadImgURL();
			} catch (RemoteException e) {
				Log.e(tag, "GetHeadImgURL - Unknown exception.");
			}
		}
		
		return value;
	}
	
	/**
	 * Get the saved nick name
	 * @return nick name string
	 */
	protected String GetNickname()
	{
		String value = "";
		if (null != login) {
			value = "null";
			try {
				value = login.GetNickname();
			} catch (RemoteException e) {
				Log.e(tag, "GetNickname - Unknown exception.");
			}
		}
		
		return value;
	}
	
	/**
	 * Get the saved password
	 * @return password string
	 */
	protected String GetPassword()
	{
		String value = "";
		if (null != login) {
			value = "null";
			try {
				value = login.GetPassword();
			} catch (RemoteException e) {
				Log.e(tag, "GetPassword - Unknown exception.");
			}
		}
		
		return value;
	}

	/**
	 * Get the saved sex
	 * @return sex int
	 */
	protected int GetSex()
	{
		// As in GetAge, 0 covers not bound, a failed call, and a stored value of 0.
		int value = 0;
		if (null != login) {
			try {
				value = login.GetSex();
			} catch (RemoteException e) {
				Log.e(tag, "GetSex - Unknown exception.");
			}
		}
		
		return value;
	}
	
	/**
	 * Initialize the login service.
	 * @see
	 * rensaRio service posts event <b>onLoginInit</b>
	 * to tell you login status.
	 */
	protected void InitLogin() {
		if (null != login) {
			try {
				login.Init();
			} catch (RemoteException e) {
				Log.e(tag, "InitLogin - Unknown exception.");
			}
		}
	}
	
	/**
	 * Initialize the connection service.
	 * @see
	 * rensaRio service posts event <b>onConnectionInit</b>
	 * to tell you connection status.
	 */
	protected void InitConnection() {
		if (null != connection) {
			try {
				connection.Init();
			} catch (RemoteException e) {
				Log.e(tag, "InitConnection - Unknown exception.");
			}
		}
	}

	/**
	 * Check if the android device has been connected to the fitness machine
	 * @return result of connection
	 */
	protected boolean IsConnected()
	{
		boolean result = false;
		if (null != connection)
		{
			try
			{
				result = connection.GetConnection().IsConnected();
			} catch (RemoteException e)
			{
				Log.e(tag, "IsConnected - Unknown exception.");
			}
		}

		return result;
	}

	/**
	 * check if the android device connects to a HID connection fitness machine
	 * @return result of the HID check
	 */
	protected boolean IsHIDExist()
	{
		boolean result = false;
		if (null != connection)
		{
			try
			{
				result = connection.GetConnection().IsHIDExist();
			} catch (RemoteException e)
			{
				Log.e(tag, "IsConnected - Unknown exception.");
			}
		}

		return result;
	}
	

	/**
	 * The android device can get the number of the machine.
	 * @return string of machine number
	 */
	protected String ReadDeviceNumber()
	{
		String number = "";
		if (null == connection)
		{
			number = "";
		} else
		{
			number = "";
			try
			{
				number = connection.GetInfo().ReadDeviceNumber();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDeviceNumber - Unknown exception.");
			}
		}

		return number;
	}

	/**
	 * The android device can get the type of the machine.
	 * @return string of machine type
	 */
	protected String ReadDeviceType()
	{
		String type = "";
		if (null == connection)
		{
			type = "";
		} else
		{
			type = "";
			try
			{
				type = connection.GetInfo().ReadDeviceType();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDeviceType - Unknown exception.");
			}
		}

		return type;
	}

	/**
	 * Return ,the X direction of the force. <br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return xDirection 
	 */
	protected int ReadDirectionX()
	{
		// 0 is returned both when not bound and when the remote read fails.
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadDirectionX();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDirectionX - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Return ,the Y direction of the force. <br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return yDirection 
	 */
	protected int ReadDirectionY()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadDirectionY();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDirectionY - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Return ,the distance data value of running machine.<br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return distance
	 */
	protected int ReadDistance()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadDistance();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDistance - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Return ,the value of damping.<br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return drag
	 */
	protected int ReadDrag()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadDrag();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadDrag - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read current heartbeat value. <br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return current heartbeat
	 */
	protected int ReadHeartBeat()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadHeartBeat();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadHeartBeat - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read current key code of running machine. <br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return current key code of running machine
	 */
	protected int ReadKeyCode()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadKeyCode();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadKeyCode - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read Manufacturer Code
	 * @return information string
	 */
	protected String ReadManufacturerCode()
	{
		String code = "";
		if (null == connection)
		{
			code = "";
		} else
		{
			code = "";
			try
			{
				code = connection.GetInfo().ReadManufacturerCode();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadManufacturerCode - Unknown exception.");
			}
		}

		return code;
	}

	/**
	 * Read manufacturer device code
	 * @return information string
	 */
	protected String ReadManufacturerDeviceCode()
	{
		String code = "";
		if (null == connection)
		{
			code = "";
		} else
		{
			code = "";
			try
			{
				code = connection.GetInfo().ReadManufacturerDeviceCode();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadManufacturerDeviceCode - Unknown exception.");
			}
		}

		return code;
	}

	/**
	 * Read maximum gradient of running machine
	 * @return information int
	 */
	protected int ReadMaxGradientOfRunningMachine()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetInfo().ReadMaxGradientOfRunningMachine();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadMaxGradientOfRunningMachine - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read maximum speed of running machine
	 * @return information int
	 */
	protected int ReadMaxSpeedOfRunningMachine()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetInfo().ReadMaxSpeedOfRunningMachine();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadMaxSpeedOfRunningMachine - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read protocol version of running machine.
	 * @return information String
	 */
	protected String ReadProtocolVersion()
	{
		String version = "";
		if (null == connection)
		{
			version = "";
		} else
		{
			version = "";
			try
			{
				version = connection.GetInfo().ReadProtocolVersion();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadProtocolVersion - Unknown exception.");
			}
		}

		return version;
	}

	/**
	 * Read speed
	 * @return information int
	 */
	protected int ReadSpeed()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadSpeed();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadSpeed - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Read running time.
	 * @return information int
	 */
	protected int ReadTime()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().ReadTime();
			} catch (RemoteException e)
			{
				Log.e(tag, "ReadTime - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Return ,the cadence value of bicycle.<br/>
	 * <b>If no connection is available, always be 0.</b> <br/>
	 * @return cadance
	 */
	protected int Readcadence()
	{
		int result = 0;
		if (null != connection)
		{
			try
			{
				result = connection.GetData().Readcadence();
			} catch (RemoteException e)
			{
				Log.e(tag, "Readcadence - Unknown exception.");
			}

		}

		return result;
	}

	/**
	 * Connect the device again.
	 * @return result reported by the service, false if not available.
	 */
	protected boolean Reconnect()
	{
		boolean result = false;
		if (null != connection)
		{
			try
			{
				result = connection.GetConnection().Reconnect();
			} catch (RemoteException e)
			{
				Log.e(tag, "Reconnect - Unknown exception.");
			}

		}

		return result;
	}
	
	/**
	 * You can save the user account.
	 * @param account
	 */
	protected void SaveAccount(String account) {
		if (null != login) {
			try {
				login.SaveAccount(account);
			} catch (RemoteException e) {
				Log.e(tag, "SaveAccount - Unknown exception.");
			}
		}
	}

	/**
	 * You can save the user age value.
	 * @param age
	 */
	protected void SaveAge(int age) {
		if (null != login) {
			try {
				login.SaveAge(age);
			} catch (RemoteException e) {
				Log.e(tag, "SaveAge - Unknown exception.");
			}
		}
	}
	
	/**
	 * You can save a head img url.
	 * @param headImgUrl
	 */
	protected void SaveHeadImgURL(String headImgUrl) {
		if (null != login) {
			try {
				login.SaveHeadImgURL(headImgUrl);
			} catch (RemoteException e) {
				Log.e(tag, "SaveHeadImgURL - Unknown exception.");
			}
		}
	}
	
	/**
	 * You can save the user nick name.
	 * @param nickname
	 */
	protected void SaveNickname(String nickname) {
		if (null != login) {
			try {
				login.SaveNickname(nickname);
			} catch (RemoteException e) {
				Log.e(tag, "SaveNickname - Unknown exception.");
			}
		}
	}
	
	/**
	 * You can save the user password.
	 * @param password
	 */
	protected void SavePassword(String password) {
		if (null != login) {
			try {
				login.SavePassword(password);
			} catch (RemoteException e) {
				Log.e(tag, "SavePassword - Unknown exception.");
			}
		}
	}

	/**
	 * You can save the user sex.
	 * @param sex
	 */
	protected void SaveSex(int sex) {
		if (null != login) {
			try {
				login.SaveSex(sex);
			} catch (RemoteException e) {
				Log.e(tag, "SaveSex - Unknown exception.");
			}
		}
	}
	
	/**
	 * Set the bluetooth name of the machine to connect to.
	 * @param name
	 */
	protected void SetBluetoothName(String name)
	{
		if (null != connection)
		{
			try
			{
				connection.GetConnection().SetBluetoothName(name);
			} catch (RemoteException e)
			{
				Log.e(tag, "SetBluetoothName - Unknown exception.");
			}

		}
	}

	@Override
	public boolean bindService(Activity acivity)
	{
		boolean isSuccess = false;
		if (null != acivity)
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction(SERVICE_NAME);
				// The package is set because bindService rejects implicit intents from Android 5.0
				// on. The service is looked up in this app's own package, not in GYM_PACKAGE.
				intent.setPackage(acivity.getPackageName());
				// A new connection object is created for every bind, and unBindService must get
				// this same instance, so the field has to keep it until then.
				rensaRioConnection = new rensaRioServiceConnection();
				isSuccess = acivity.bindService(intent, rensaRioConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e)
			{
				// Any exception from binding becomes false, so onStart/onResume/onRestart will try
				// again on the next lifecycle call.
				isSuccess = false;
			}
		} else
		{
			isSuccess = false;
		}

		return isSuccess;
	}

	@Override
	public void destroyService()
	{
	}

	@Override
	public boolean hasBindService(Activity acivity)
	{
		// This checks whether the service is running at all, not whether this activity holds a
		// binding. A null activity throws NullPointerException.
		ActivityManager activityManager = (ActivityManager) acivity
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo info : serviceList)
		{
			if (SERVICE_NAME.equals(info.service.getClassName()))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isServiceInstalled(Context context)
	{
		PackageManager m = context.getPackageManager();
		// This returns true only when a package named GYM_PACKAGE with a non-null versionName is
		// installed; SERVICE_NAME is not checked here.
		List<PackageInfo> packInfos = m.getInstalledPackages(0);
		boolean res = false;
		
		for (int i = 0; i < packInfos.size(); i++) {
			PackageInfo packInto = packInfos.get(i);
			if (packInto.versionName != null) {
				// 得到安装应用包名
				String packName = packInfos.get(i).packageName;
				if (packName.equals(GYM_PACKAGE)) {
					res = true;
					break;
				}
			}
		}
		
		return res;
	}

	@Override
	public boolean isServiceRunning(Context context)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		// From Android 8.0, getRunningServices reports only the caller's own services.
		// Integer.MAX_VALUE asks for the whole list.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		// An empty list means the service cannot be running.
		if (serviceList.size() <= 0)
		{
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceList.get(i).service.getClassName().equals(SERVICE_NAME))
			{
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The concrete subclass's name, for example "class com.example.MyActivity", is what
		// getMarker reports to the service. It stays "" until onCreate runs.
		className = getClass().toString();

		// If the package check fails, isServiceReady stays false and no lifecycle method will ever
		// bind.
		if (isServiceInstalled(this))
		{
			Log.v(tag, "rensaRio Service is already installed.");

			if (isServiceRunning(this))
			{
				isServiceReady = true;
				Log.v(tag, "rensaRio Service is already running.");
			} else
			{
				Log.v(tag, "rensaRio Service is not running.");

				Log.v(tag, className + " try to start rensaRio Service.");
				// "this" is passed because the interface takes the activity explicitly.
				if (startService(this))
				{
					isServiceReady = true;
					Log.v(tag, "rensaRio Service start success.");
				} else
				{
					isServiceReady = false;
					Log.v(tag, "rensaRio Service start failed");
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// This catches the case where onStop did not run or a bind finished afterward.
		if (isBinding)
		{
			unBindService(this);
			isBinding = false;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		if (isServiceReady)
		{
			if (!isBinding)
			{
				isBinding = bindService(this);
			}
		}

		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		if (isServiceReady)
		{
			if (!isBinding)
			{
				isBinding = bindService(this);
			}
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		// Binding is attempted on every start because onStop always unbinds.
		if (isServiceReady)
		{
			if (!isBinding)
			{
				isBinding = bindService(this);
			}
		}

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// Unbinding here means the binding lives only while the activity is visible.
		if (isBinding)
		{
			unBindService(this);
			isBinding = false;
		}

		super.onStop();
	}

	@Override
	public boolean startService(Activity activity)
	{
		boolean isSuccess = false;
		if (null != activity)
		{
			try
			{
				// The package is set as in bindService: implicit service intents are rejected from
				// Android 5.0 on. startService returns nothing useful here, so true means only that
				// no exception was thrown, not that the service started.
				Intent startIntent = new Intent(SERVICE_NAME);
				startIntent.setPackage(activity.getPackageName());
				activity.startService(startIntent);
				isSuccess = true;
			} catch (Exception e)
			{
				isSuccess = false;
			}
		} else
		{
			isSuccess = false;
		}

		return isSuccess;
	}

	@Override
	public boolean unBindService(Activity acivity)
	{
		// Events are unregistered before unbinding so the service stops calling back into this
		// activity; a RemoteException is ignored because the link is being torn down anyway.
		if (null != sdk_root)
		{
			try
			{
				sdk_root.UnRegisterEvent(rensaRioEvent);
			} catch (RemoteException e)
			{
			}
		}

		boolean isSuccess = false;
		if (null != acivity)
		{
			// This returns true whenever an activity is given, even if nothing was bound.
			isSuccess = true;
			if (null != rensaRioConnection)
			{
				acivity.unbindService(rensaRioConnection);
				// The field is cleared so a second unbind does not pass the same connection again;
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered.
				rensaRioConnection = null;
			}
		} else
		{
			isSuccess = false;
		}

		return isSuccess;
	}

	private class rensaRioServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// asInterface returns null for a null binder, which the check below guards against.
			sdk_root = IiLodoSDKRoot.Stub.asInterface(service);

			if (null != sdk_root)
			{
				try
				{
					// fetch the login and connection services, then initialize them
					connection = sdk_root.GetConnection();
					login = sdk_root.GetLogin();
					// Events are registered before the Init calls so that the OnLoginInit and
					// OnConnectionInit replies they trigger reach this activity.
					sdk_root.RegisterEvent(rensaRioEvent);

					InitLogin();
					InitConnection();
				} catch (RemoteException e)
				{
					Log.e(tag, "onServiceConnected - Unknown exception.");
				}
			}

			// This is set even when asInterface gave null, so the lifecycle methods will not try
			// to bind again while this connection stays registered.
			isBinding = true;
			Log.v(tag, "rensaRio service has been bound.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only sdk_root is cleared here; connection and login keep their old proxies, so until
			// the next bind the wrappers reach the dead binder and fall back to their default
			// values.
			sdk_root = null;
			// The connection stays registered after the service dies, so it is still bound here.
			isBinding = (null != rensaRioConnection);
			Log.v(tag, "rensaRio service disconnected.");
		}

	}

}
