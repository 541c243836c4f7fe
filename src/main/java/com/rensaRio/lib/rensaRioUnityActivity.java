/*
 * Base Unity activity that locates a service in another installed package, starts and binds it,
 * and exposes the service's connection, device data, device info and login calls as plain methods
 * for subclasses. onCreate decides once whether the service is usable by setting isServiceReady.
 * onStart, onRestart and onResume bind when the service is ready and not yet bound, and onStop and
 * onDestroy unbind. On connection, the service connection fetches the connection and login
 * handles, registers the event stub and initialises login and then the connection. The stub relays
 * each service event to the abstract callbacks, and every proxy method logs a RemoteException
 * instead of throwing it.
 */
package com.rensaRio.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public abstract class rensaRioUnityActivity extends UnityPlayerActivity implements IServiceBridge{
	/**
	 * Action of every service intent, also matched against running service class names in
	 * hasBindService and isServiceRunning.
	 */
	private final String SERVICE_NAME = "com.rensaRio.lib.rensaRioService";	
	private final String tag = "rensaRio-unity";
	/**
	 * Package that must be installed for onCreate to go on; every start and bind intent is pinned
	 * to it.
	 */
	private final String GYM_PACKAGE = "com.selvilix.ledongym";
	/**
	 * Filled in onCreate and handed to the service through getMarker.
	 */
	private String className = "";
	/**
	 * Gates every bind attempt; true only when onCreate found the package and the service either
	 * running or started without an exception.
	 */
	private boolean isServiceReady = false;
	/**
	 * Set from bindService's result, forced true in onServiceConnected and cleared in onStop and
	 * onDestroy; checking it keeps the lifecycle hooks from binding twice.
	 */
	private boolean isBinding = false;
	/**
	 * The three remote handles stay null until onServiceConnected fills them; the proxy methods
	 * test connection or login before every call.
	 */
	private IiLodoSDKRoot sdk_root;
	private IiLodoConnection connection = null;
	private IiLodoLogin login = null;
	/**
	 * Replaced on each bindService and nulled by unBindService, so a second unbind skips
	 * unbindService.
	 */
	private rensaRioServiceConnection rensaRioConnection;
	
	private class rensaRioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	Log.v(tag, "onServiceConnected -- 1");
        	// If asInterface yields null, no handle is fetched and no event is registered, but
        	// isBinding is still set below.
        	sdk_root = IiLodoSDKRoot.Stub.asInterface(service);		
        	Log.v(tag, "onServiceConnected -- 2");
        	if(sdk_root != null){
        		try {
        			Log.v(tag, "onServiceConnected -- 3");
        			connection = sdk_root.GetConnection();
        			login = sdk_root.GetLogin();
        			// Registered before the two Init calls, so any event the service raises during
        			// them already has a receiver.
        			sdk_root.RegisterEvent(rensaRioEvent);
        			Log.v(tag, "onServiceConnected -- 4, connection : " + connection + ", login : " + login);
    				InitLogin();
        			Log.v(tag, "onServiceConnected -- 5");
    				InitConnection();
        			Log.v(tag, "onServiceConnected -- 6");
    			} catch (RemoteException e) {
    				Log.e(tag, "Unknown exception.");
    			}
        	}
        	isBinding = true;
        	Log.v(tag, "rensaRio service has been bound.");
        }            
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// connection and login keep their old values, so the proxy methods still call them and
        	// log any exception.
        	sdk_root = null;
        	// The connection stays registered after the service dies, so it is still bound here.
        	isBinding = (null != rensaRioConnection);
        	// Tells the subclass that login failed, with the fixed code "-5", whenever the service
        	// connection is lost.
        	OnLoginInit(false, "-5");
        	Log.v(tag, "rensaRio service disconnected.");
        }        
    }
	
	/**
	 * These callbacks are invoked from the event stub, so for a remote service they run on a
	 * binder thread rather than necessarily the main thread.
	 */
	protected abstract void OnConnected(boolean isSuccess, String errCode);
	protected abstract void OnConnectionInit(boolean isSuccess, String errCode);
	protected abstract void OnDisconnected();
	protected abstract void OnLoginInit(boolean isSuccess, String errCode);
	protected abstract void OnGetBluetoothNameTimeout();
	protected abstract void OnRequestBluetoothName();	
	protected abstract void onDiscoveryBluetoothDevices(String[] devices);
		
	/**
	 * Event receiver passed to RegisterEvent and UnRegisterEvent; each method forwards unchanged
	 * to the activity's matching abstract callback.
	 */
	private IiLodoEvent rensaRioEvent = new IiLodoEvent.Stub() {
		@Override
		public void OnConnected(boolean isSuccess, String errCode) {
			rensaRioUnityActivity.this.OnConnected(isSuccess, errCode);
		}
		
		@Override
		public void OnConnectionInit(boolean isSuccess, String errCode) {
			Log.v(tag, "OnConnectionInit - isSuccess : " + isSuccess + "errcode : " + errCode);
			rensaRioUnityActivity.this.OnConnectionInit(isSuccess, errCode);
		}
		
		@Override
		public void OnDisconnected() {
			rensaRioUnityActivity.this.OnDisconnected();
		}
		@Override
		public void OnLoginInit(boolean isSuccess, String errCode) {
			rensaRioUnityActivity.this.OnLoginInit(isSuccess, errCode);
		}
		@Override
		public void OnGetBluetoothNameTimeout() {
			rensaRioUnityActivity.this.OnGetBluetoothNameTimeout();
		}
		@Override
		public void OnRequestBluetoothName() {
			rensaRioUnityActivity.this.OnRequestBluetoothName();
		}
		@Override
		public void onDiscoveryBluetoothDevices(String[] devices){
			rensaRioUnityActivity.this.onDiscoveryBluetoothDevices(devices);
		}
		@Override
		public String getMarker(){
			return className;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Class.toString prefixes the name, for example "class com.example.Game" for a subclass
		// com.example.Game.
		className = getClass().toString();
    	// When the package is missing, isServiceReady stays false, so no lifecycle hook ever binds
    	// and every proxy returns its fallback.
    	if(!isServiceInstalled(rensaRioUnityActivity.this)){
    		return;
    	}
    	Log.v(tag, "rensaRio Service is already installed.");
    	if(isServiceRunning(rensaRioUnityActivity.this)){
    		isServiceReady = true;
    		Log.v(tag, "rensaRio Service is already running.");
    	} else {
    		Log.v(tag, "rensaRio Service is not running.");
    		Log.v(tag, className + " try to start rensaRio Service.");
    		// True here only means that starting did not throw, not that the service is actually
    		// running.
    		if(startService(this)){
    			isServiceReady = true;
    			Log.v(tag, "rensaRio Service start success.");
    		} else {
    			isServiceReady = false;
    			Log.v(tag, "rensaRio Service start failed");
    		}
    	}
	}

	@Override
	protected void onStart() {
		// On return from the background the order is onRestart, onStart, onResume; onRestart binds
		// first and the isBinding check makes the other two skip.
		if(isServiceReady && !isBinding){
			isBinding = bindService(this);
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if(isServiceReady && !isBinding){
			isBinding = bindService(this);
		}
		super.onResume();
	}
	

	@Override
	protected void onRestart() {
		if(isServiceReady && !isBinding){
			isBinding = bindService(this);
		}
		super.onRestart();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Unbinding in onStop frees the service while the activity is hidden; onStart or onRestart
		// binds again later.
		if(isBinding){
			unBindService(this);
			isBinding = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// After onStop has already unbound, isBinding is false and this step is skipped.
		if(isBinding){
			unBindService(this);
			isBinding = false;
		}
		super.onDestroy();
	}

	public void destroyService(){
		
	}

	/**
	 * Also run automatically after each bind, so a later call repeats Init on the same handle.
	 */
	public void InitConnection(){
		if(connection != null){
			try {
				connection.Init();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void DestroyConnection(){
		if(connection != null){
			try {
				connection.Destroy();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void Connect(){
		if(connection != null){
			try {
				// Two remote calls: one fetches the inner connection object, the next acts on it;
				// either may throw and is logged.
				connection.GetConnection().Connect();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void Disconnect(){
		if(connection != null){
			try {
				connection.GetConnection().Disconnect();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	/**
	 * Returns false both when unbound and when the remote query fails, so false alone does not
	 * tell these cases apart.
	 */
	public boolean IsConnected(){
		boolean is_connected = false;
		if(connection != null){
			try {
				is_connected = connection.GetConnection().IsConnected();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return is_connected;
	}
	
	/**
	 * Each data reader fetches the data object again and then reads one value, and returns 0 when
	 * connection is null or either call throws.
	 */
	public int ReadDrag(){
		int drag = 0;
		if(connection != null){
			try {
				drag = connection.GetData().ReadDrag();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return drag;
	}
	public int ReadSpeed(){
		int speed = 0;
		if(connection != null){
			try {
				speed = connection.GetData().ReadSpeed();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return speed;
	}
	public int ReadTime(){
		int time = 0;
		if(connection != null){
			try {
				time = connection.GetData().ReadTime();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return time;
	}
	public int ReadDistance(){
		int distance = 0;
		if(connection != null){
			try {
				distance = connection.GetData().ReadDistance();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return distance;
	}
	public int ReadHeartBeat(){
		int heartBeat = 0;
		if(connection != null){
			try {
				heartBeat = connection.GetData().ReadHeartBeat();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return heartBeat;
	}
	public int ReadDirectionX(){
		int directionX = 0;
		if(connection != null){
			try {
				directionX = connection.GetData().ReadDirectionX();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return directionX;
	}
	public int ReadDirectionY(){
		int directionY = 0;
		if(connection != null){
			try {
				directionY = connection.GetData().ReadDirectionY();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return directionY;
	}
	public int Readcadence(){
		int cadence = 0;
		if(connection != null){
			try {
				cadence = connection.GetData().Readcadence();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return cadence;
	}
	public int ReadKeyCode(){
		int keyCode = 0;
		if(connection != null){
			try {
				keyCode = connection.GetData().ReadKeyCode();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return keyCode;
	}
	/**
	 * The info readers return "" (text) or 0 (numbers) when connection is null or a remote call
	 * fails.
	 */
	public String ReadDeviceType()
	{
		String deviceType = "";
		if(connection != null){
			try {
				deviceType = connection.GetInfo().ReadDeviceType();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return deviceType;
	}
	public String ReadDeviceNumber()
	{
		String deviceNumber = "";
		if(connection != null){
			try {
				deviceNumber = connection.GetInfo().ReadDeviceNumber();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return deviceNumber;
	}
	public String ReadProtocolVersion()
	{
		String protocolVersion = "";
		if(connection != null){
			try {
				protocolVersion = connection.GetInfo().ReadProtocolVersion();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return protocolVersion;
	}

	public String ReadManufacturerCode()
	{
		String manufacturerCode = "";
		if(connection != null){
			try {
				manufacturerCode = connection.GetInfo().ReadManufacturerCode();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return manufacturerCode;
	}
	public String ReadManufacturerDeviceCode()
	{
		String manufacturerDeviceCode = "";
		if(connection != null){
			try {
				manufacturerDeviceCode = connection.GetInfo().ReadManufacturerDeviceCode();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return manufacturerDeviceCode;
	}
	public int ReadMaxSpeedOfRunningMachine()
	{
		int maxSpeed = 0;
		if(connection != null){
			try {
				maxSpeed = connection.GetInfo().ReadMaxSpeedOfRunningMachine();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return maxSpeed;
	}
	public int ReadMaxGradientOfRunningMachine()
	{
		int maxGradient = 0;
		if(connection != null){
			try {
				maxGradient = connection.GetInfo().ReadMaxGradientOfRunningMachine();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return maxGradient;
	}
	/**
	 * Called from onServiceConnected before InitConnection; does nothing while login is null.
	 */
	public void InitLogin(){
		if(login != null){
			try {
				login.Init();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void DestroyLogin(){
		if(login != null){
			try {
				login.Destroy();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void SaveAccount(String account){
		if(login != null){
			try {
				login.SaveAccount(account);
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public void SavePassword(String password){
		if(login != null){
			try {
				login.SavePassword(password);
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	public String GetAccount(){
		// Three outcomes: "" when login is null, the service's value on success, or the
		// four-character text "null" when the remote call throws.
		String account = "null";
		if(login == null){
			account = "";
		} else {
			try {
				account = login.GetAccount();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return account;
	}
	public String GetPassword(){
		String password = "null";
		if(login == null){
			password = "";
		} else {
			try {
				password = login.GetPassword();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return password;
	}
	
	public void SaveNickname(String nickname){
		if(login != null){
			try {
				login.SaveNickname(nickname);
			} catch (RemoteException e) {
				Log.e(tag, "SaveNickname - Unknown exception.");
			}
		}
	}
	public void SaveAge(int age){
		if(login != null){
			try {
				login.SaveAge(age);
			} catch (RemoteException e) {
				Log.e(tag, "SaveAge - Unknown exception.");
			}
		}
	}
	public void SaveSex(int sex){
		if(login != null){
			try {
				login.SaveSex(sex);
			} catch (RemoteException e) {
				Log.e(tag, "SaveSex - Unknown exception.");
			}
		}
	}
	public void SaveHeadImgURL(String HeadImgURL){
		if(login != null){
			try {
				login.SaveHeadImgURL(HeadImgURL);
			} catch (RemoteException e) {
				Log.e(tag, "SaveHeadImgURL - Unknown exception.");
			}
		}
	}
	public String GetNickname(){
		String nickname = "null";
		if(login == null){
			nickname = "";
		} else {
			try {
				nickname = login.GetNickname();
			} catch (RemoteException e) {
				Log.e(tag, "GetNickname - Unknown exception.");
			}
		}
		return nickname;
	}
	/**
	 * Returns 0 both when unbound and on remote failure; GetSex below behaves the same way.
	 */
	public int GetAge(){
		int age = 0;
		if(login != null){
			try {
				age = login.GetAge();
			} catch (RemoteException e) {
				Log.e(tag, "GetAge - Unknown exception.");
			}
		}
		return age;
	}
	public int GetSex(){
		int sex = 0;
		if(login != null){
			try {
				sex = login.GetSex();
			} catch (RemoteException e) {
				Log.e(tag, "GetSex - Unknown exception.");
			}
		}
		return sex;
	}
	public String GetHeadImgURL(){
		String HeadImgURL = "null";
		if(login == null){
			HeadImgURL = "";
		} else {
			try {
				HeadImgURL = login.GetHeadImgURL();
			} catch (RemoteException e) {
				Log.e(tag, "GetHeadImgURL - Unknown exception.");
			}
		}
		return HeadImgURL;
	}
	/**
	 * Returns false when unbound, on remote failure, or when the service reports false; results
	 * arrive later through onDiscoveryBluetoothDevices only if the service sends them.
	 */
	public boolean DiscoveryBluetooth(){
		boolean b = false;
		if(connection != null){
			try {
				b = connection.GetConnection().DiscoveryBluetooth();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return b;
		
	}
	public boolean Reconnect(){ 
		boolean b = false;
		if(connection != null){
			try {
				b = connection.GetConnection().Reconnect();
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
		return b;
	}
	public void SetBluetoothName(String bluetoothName){
		if(connection != null){
			try {
				connection.GetConnection().SetBluetoothName(bluetoothName);
			} catch (RemoteException e) {
				Log.e(tag, "Unknown exception.");
			}
		}
	}
	
	/**
	 * Protected, unlike the other proxies, so only subclasses can call it; its log text names
	 * IsConnected.
	 */
	protected boolean IsHIDExist() {
		boolean b = false;
		if(connection != null){
			try {
				b = connection.GetConnection().IsHIDExist();
			} catch (RemoteException e) {
				Log.e(tag, "IsConnected - Unknown exception.");
			}
		}
		return b;
	}
	
	/**
	 * Builds an intent from the action and package, creates a fresh connection object and binds
	 * through the application context; any exception leaves the result false.
	 */
	public boolean bindService(Activity activity){
		Log.v(tag, "Start to bindService.");
		if(activity == null){
			return false;
		}
		boolean b = false;
		try{
			Log.v(tag, "Start to bindService. -- 1");
			Intent intent = new Intent();
			intent.setAction(SERVICE_NAME);
			intent.setPackage(GYM_PACKAGE);
			rensaRioConnection = new rensaRioServiceConnection();
			Log.v(tag, "Start to bindService. -- 2");
			// BIND_AUTO_CREATE has the system create the service if it is not running, and the
			// result says only whether the bind request was accepted.
			b = activity.getApplicationContext().bindService(intent, rensaRioConnection, Context.BIND_AUTO_CREATE);
			Log.v(tag, "Start to bindService. -- 3 b : " + b);
		} catch(Exception ex){
			
		}
		return b;
	}
	
	/**
	 * The ComponentName that startService returns is ignored, so true means only that no exception
	 * was thrown.
	 */
	public boolean startService(Activity activity){
		if(activity == null){
			return false;
		}
		boolean b = false;
		try{
			Intent intent = new Intent();
			// The package is set as in bindService: implicit service intents are rejected from
			// Android 5.0 on.
			intent.setAction(SERVICE_NAME);
			intent.setPackage(GYM_PACKAGE);
			activity.startService(intent);
			b = true;
		} catch(Exception ex){
			
		}
		return b;
	}
	
	/**
	 * Unregisters the event stub first, while sdk_root still refers to the service, and then
	 * unbinds; a null activity skips the unbind but the unregister has already happened.
	 */
	public boolean unBindService(Activity activity){
		try{
			if(sdk_root != null){
				sdk_root.UnRegisterEvent(rensaRioEvent);
			}
		} catch(RemoteException ex){
			
		}
		if(activity == null){
			return false;
		}
		if(rensaRioConnection != null){
			// Must use the application context, because bindService bound through that same
			// context.
			activity.getApplicationContext().unbindService(rensaRioConnection);
			rensaRioConnection = null;
		}
		return true;
	}

	/**
	 * Scans running services for a class name equal to SERVICE_NAME and stops at the first match;
	 * it does not look at this activity's own binding.
	 */
	public boolean hasBindService(Activity activity) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) activity.getSystemService (Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo service : serviceList) {
			if (SERVICE_NAME.equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Walks every installed package, skips entries whose versionName is null, and reports whether
	 * the service package is among the others.
	 */
	public boolean isServiceInstalled(Context context) {
		boolean isFound = false;
		 PackageManager manager = context.getPackageManager();
		 List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		 
		 for (int idx = 0; idx < pkgList.size(); idx++) {
			 PackageInfo pkgInfo = pkgList.get(idx);
			 if (pkgInfo.versionName != null) {				 
				 if (pkgInfo.packageName.equals(GYM_PACKAGE)) {
					 isFound = true;
					 break;
				 }
			 }
		 }
		 return isFound;
	}
	
	/**
	 * Same scan as hasBindService; an empty service list gives false.
	 */
	public boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
 
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
	 			if (serviceList.get(i).service.getClassName().equals(SERVICE_NAME)) {
	 				isRunning = true;
	 				break;
	 			}
	 		}
		}
		return isRunning;
	}
}
