/*
 * Android service that runs in the foreground with a notification and hands clients the
 * rensaRioSDKRoot binder from onBind. The root is created in onCreate after startForeground.
 * onDestroy asks the root's connection to destroy its SDK. The native "sdkLogic" library is loaded
 * when the class is initialized.
 */
package com.rensaRio.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selvilix.ledongym.R;

public class rensaRioService extends Service {
	private String tag = "rensaRio-Service";
	private IiLodoSDKRoot m_root = null;
	
	static {
		System.loadLibrary("sdkLogic");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// m_root holds a Stub subclass, which is a Binder, so the cast holds once onCreate has set
		// it.
		return (IBinder) m_root;
	}
	
	@Override
    public void onCreate() {
        Log.v(tag, "rensaRio service onCreate");
		super.onCreate();
		// 以前台服务运行
		Notification notification = new Notification(R.drawable.ic_launcher,
				"notice", System.currentTimeMillis());
		// The intent has only an action, so tapping the notification opens whichever activity
		// handles that action.
		Intent notificationIntent = new Intent();
		notificationIntent
				.setAction("com.selvilix.ledongym.activity.MainActivity");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "rensaRio Service",
				"rensaRio service is running in background.", contentIntent);
		// The notification id must be nonzero for startForeground.
		startForeground(1, notification);
		m_root = new rensaRioSDKRoot(this);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// Returns the base Service's restart policy unchanged.
		int result = super.onStartCommand(intent, flags, startid);
		Log.v(tag, "rensaRio service onStartCommand");
		return result;
	}
    
	@Override
    public void onDestroy() {
        Log.v(tag, "rensaRio service onDestroy");
        try {
			// GetConnection is declared on the AIDL interface, so the call must handle
			// RemoteException even though it runs in-process.
			m_root.GetConnection().Destroy();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
        super.onDestroy();
    }
}
