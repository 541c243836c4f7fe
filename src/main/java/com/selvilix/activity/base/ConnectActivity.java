/*
 * Runs Bluetooth device discovery and connection for the phone build, in a mode read from the
 * launching intent's "mark" extra. onCreate turns Bluetooth on and builds a progress dialog and a
 * device-list popup, then posts message 5 two seconds later, which starts TransportData with a
 * listener. Listener callbacks become numbered messages on messageHandler, so the UI reacts in one
 * place. Found names are merged into discoveredDevices, which the popup's adapter shows, and
 * tapping one asks TransportData to connect. Closing the popup without a pick, any failure or a
 * timeout ends the activity, and onDestroy disconnects and drops the handler so late callbacks are
 * ignored.
 */
package com.selvilix.activity.base;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvilix.activity.adapter.BluetoothDeviceAdapter;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备搜索连接界面
 *
 */
public class ConnectActivity extends FoudationActivity
{
	private View popupView;
	private ListView deviceListView;
	private BluetoothDeviceAdapter deviceAdapter;
	private List<String> discoveredDevices = new ArrayList<String>();
	private LayoutInflater layoutInflater;

	/**
	 * Set on item click just before the popup is dismissed, so onDismiss can tell a selection from
	 * a plain close.
	 */
	private boolean deviceSelected;
	private PopupWindow popupWindow;
	/**
	 * Mode taken from the intent; only 1 and 2 pass isModeValid, and it stays 0 when the check
	 * never reads the intent.
	 */
	private int connectMark;

	private ProgressDialog progressDialog;

	public View main;

	/**
	 * Codes: 0 shows the device list, 1 and 2 report a search or connect failure and close, 4
	 * closes on disconnect, 5 starts the search, and 7 reports a name timeout and closes.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// An empty result leaves the popup hidden. The popup also needs main to be set,
				// since showAtLocation anchors to that view.
				if ((discoveredDevices != null) && (discoveredDevices.size() > 0))
				{
					if (main != null)
					{
						deviceAdapter.notifyDataSetChanged();
						popupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
					}
				}
				break;

			case 1:
				toast("搜索失败，请确认设备蓝牙是否可用或已被占用");
				destroyActivity();
				break;

			case 2:
				toast("连接失败，请确认是否和设备距离过远");
				destroyActivity();
				break;

			case 3:
				toast("连接成功");
				break;
			case 4:
				destroyActivity();
				break;
			case 5:
				progressDialog.setMessage("正在搜索连接设备");
				progressDialog.show();
				// Every callback routes its follow-up through messageHandler and checks it for
				// null first, because onDestroy sets it to null.
				TransportData.init(connectMark, ConnectActivity.this, new TransportData.ConnectListener()
				{
					@Override
					public void onDeviceNameTimeout()
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						log("onGetBluetoothNameTimeout");
						if (messageHandler != null)
						{
							messageHandler.sendEmptyMessage(7);
						}
					}

					@Override
					public void onDevicesFound(ArrayList<String> devices)
					{
						addDiscoveredDevices(devices);
					}

					@Override
					public void onDisconnected()
					{
						if (messageHandler != null)
						{
							messageHandler.sendEmptyMessage(4);
						}
					}

					@Override
					public void onConnected()
					{
						log("onConnectSuccess");
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// 连接设备成功
						toast("连接设备成功");
						// runnable is a public field that nothing here assigns; the delayed post
						// happens only when other code has set it.
						if ((messageHandler != null) && (runnable != null))
						{
							messageHandler.postDelayed(runnable, 500);
						}
					}

					@Override
					public void onConnectFailed()
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						if (messageHandler != null)
						{
							messageHandler.sendEmptyMessage(2);
						}
					}
				});
				break;

			case 7:
				toast("搜索蓝牙超时");
				destroyActivity();
				break;

			default:
				break;
			}
		}
	};

	public Runnable runnable;
	/**
	 * 加载弹出框
	 */
	private void initPopupWindow()
	{
		// The dialog and popup are built here, so message 5 and the listener callbacks depend on
		// initPopupWindow having run first, which onCreate ensures before posting 5.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		layoutInflater = LayoutInflater.from(this);
		popupView = layoutInflater.inflate(R.layout.showbluetooth_popupwindow, null);
		deviceListView = (ListView) popupView.findViewById(R.id.show_bluetoothDevice);
		deviceAdapter = new BluetoothDeviceAdapter(this, discoveredDevices);
		deviceListView.setAdapter(deviceAdapter);

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Must be set before dismiss, because dismissing calls onDismiss, which would
				// otherwise end the activity.
				deviceSelected = true;
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				final BluetoothDeviceAdapter.BluetoothViewHolder holder = (BluetoothDeviceAdapter.BluetoothViewHolder) view.getTag();
				toast(holder.getNameText().getText().toString());
				progressDialog.setMessage("正在连接设备");
				progressDialog.show();
				// The device name shown in the row is the only key passed to connectToDevice.
				TransportData.connectToDevice(connectMark, holder.getNameText().getText().toString());
				discoveredDevices.clear();
			}
		});
		// -1 and -2 are the match-parent width and wrap-content height, and true makes the popup
		// focusable so it receives key events such as Back.
		popupWindow = new PopupWindow(popupView, -1, -2, true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!deviceSelected)
				{
					// 没有选择要连接的蓝牙，设备
					toast("没有选择连接蓝牙，将退出当前页面");
					destroyActivity();
				}
				else
				{
					// Reset so that a later dismiss without a new pick closes the page again.
					deviceSelected = false;
				}
			}
		});
	}
	
	/**
	 * A null list means discovery failed and sends message 1. Otherwise each name not already
	 * present is appended, so existing [A] and incoming [A, B] give [A, B], and message 0 then
	 * refreshes and shows the list.
	 */
	private void addDiscoveredDevices(ArrayList<String> paramArrayList) {
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		if (paramArrayList != null) {
			for (int i = 0; i < paramArrayList.size(); i++) {
				if (!this.discoveredDevices
						.contains(paramArrayList.get(i))) {
					this.discoveredDevices.add(paramArrayList.get(i));
				}
			}
			if (this.messageHandler != null) {
				this.messageHandler.sendEmptyMessage(0);
			}
		} else {
			log("disoveryFailed");
			if (this.messageHandler != null) {
				this.messageHandler.sendEmptyMessage(1);
			}
			
		}
	}
	
	private boolean isModeValid() {
		boolean valid = verifyVersion();
		if (valid) {
			connectMark = getIntent()
					.getIntExtra("mark", -1);
			// Any mark other than 1 or 2 rejects the launch, including the -1 default for a
			// missing extra.
			if ((connectMark != 1) && (connectMark != 2)) {
				valid = false;
			}
		}
		return valid;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((isModeValid()) && (verifyVersion())) {
			BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (localBluetoothAdapter != null) {
				if (!localBluetoothAdapter.isEnabled()) {
					localBluetoothAdapter.enable();
				}
			} else {
				toast("当前设备不支持蓝牙");
				destroyActivity();
			}
			initPopupWindow();
			// Message 5 is what starts TransportData; posting it delayed makes the search begin
			// two seconds after the popup is built.
			this.messageHandler.sendEmptyMessageDelayed(5, 2000L);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (verifyVersion()) {
			if (this.discoveredDevices.size() > 0) {
				this.discoveredDevices.clear();
			}
			// connectMark is nonzero once isModeValid has read the intent, and that mode is passed
			// to disConnect.
			if (this.connectMark != 0) {
				toast("连接已断开");
				TransportData.disConnect(this.connectMark);
			}
			if (this.messageHandler != null) {
				this.messageHandler.removeCallbacksAndMessages(null);
				this.messageHandler = null;
			}
		}
	}
	
	protected void onRestart() {
		super.onRestart();
		if ((verifyVersion())
				&& ((this.connectMark == 1) || (this.connectMark == 2))) {
			BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// Closes the page if Bluetooth was turned off or the link dropped while the activity
			// was stopped.
			if (!localBluetoothAdapter.isEnabled()) {
				toast("蓝牙已关闭");
				destroyActivity();
			} else if (!TransportData.isConnected(this.connectMark)) {
				toast("连接已断开");
				destroyActivity();
			}
		}
	}
}
