/*
 * Base TV activity that tracks the connection state reported by rensaRioBaseActivity's callbacks
 * and registers itself with MineApplication between onCreate and onDestroy. Message 300 re-checks
 * the link: when connected it shows the OK icon and stops connectChecker; otherwise it shows the
 * error icon and posts connectChecker. connectChecker retries 300 after 200 ms while no HID device
 * exists, and otherwise calls Connect or resets the state. A successful OnConnected sends 400,
 * which shows the OK icon and finishes the activity.
 */
package com.selvilix.activity.mainpage.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.rensaRio.lib.rensaRioBaseActivity;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;

public class Base2Activity extends rensaRioBaseActivity {
	private MineApplication application;
	private boolean active = true;
	/**
	 * "0" makes connectChecker call Connect, and "1" makes it set the name "error" and go back to
	 * "0".
	 */
	protected String connectState = "0";
	protected ImageView statusIcon;
	/**
	 * Latches true in OnConnected; once set, a 300 message on a lost link no longer posts
	 * connectChecker.
	 */
	private boolean connected = false;

	@Override
	protected void OnConnected(boolean connected, String macAddress) {
		if (connected) {
			this.connected = true;
			statusHandler.removeMessages(300);
			statusHandler.sendEmptyMessage(400);
			statusHandler.removeCallbacks(connectChecker);
		} else {
			statusHandler.sendEmptyMessage(300);
		}

	}

	@Override
	protected void OnConnectionInit(boolean result, String info) {
		Log.i("BaseActivity", "OnConnectionInit : " + result);
		statusHandler.sendEmptyMessage(300);
	}

	@Override
	protected void OnDisconnected() {
		statusHandler.sendEmptyMessage(300);
	}

	@Override
	protected void OnGetBluetoothNameTimeout() {

	}

	@Override
	protected void OnLoginInit(boolean result, String info) {

	}

	@Override
	protected void OnRequestBluetoothName() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MineApplication) getApplication();
		application.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.removeActivity(this);
	}

	@Override
	protected void onDiscoveryBluetoothDevices(String[] deviceNames) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		statusHandler.sendEmptyMessage(300);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears all pending messages and the checker so nothing runs while stopped; onResume
		// sends 300 again to restart.
		statusHandler.removeMessages(300);
		statusHandler.removeMessages(400);
		statusHandler.removeCallbacks(connectChecker);
	}

	Runnable connectChecker = new Runnable() {
		@Override
		public void run() {
			// Without an HID device, it waits 200 ms and sends 300 again, which loops until a
			// device appears or the activity stops.
			if (!IsHIDExist()) {
				statusHandler.sendEmptyMessageDelayed(300, 200);
			} else {
				if (connectState.equals("0")) {
					Connect();
				} else if (connectState.equals("1")) {
					SetBluetoothName("error");
					connectState = "0";
				}
			}
		}
	};
	private Handler statusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 300:
				if (IsConnected()) {
					if (statusIcon != null)
						statusIcon.setBackground(getResources().getDrawable(R.drawable.connect_ok));
					statusHandler.removeCallbacks(connectChecker);
				} else {
					if (!connected) {
						if (statusIcon != null)
							statusIcon.setBackground(getResources().getDrawable(R.drawable.connect_error));
						statusHandler.post(connectChecker);
						connected = false;
					}
				}
				break;
			case 400:
				if (statusIcon != null)
					statusIcon.setBackground(getResources().getDrawable(R.drawable.connect_ok));
				statusHandler.removeCallbacks(connectChecker);
				// Once the link is made, this activity closes itself.
				finish();
				break;
			default:
				break;
			}
		}
	};

}
