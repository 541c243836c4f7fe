/*
 * Starts a BLE scan in onCreate, lists each result as name and MAC address, and on a tap stops
 * scanning and returns the chosen device to the caller. The scan callback replaces the whole list
 * with each new result on the UI thread, keeping devices and the adapter rows in the same order so
 * a tapped position indexes the right device. The scan is stopped again in onDestroy.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;
import com.belnolix.fitblekit.Ble.FBKBleScan.FBKBleScan;
import com.belnolix.fitblekit.Ble.FBKBleScan.FBKBleScanCallBack;
import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 踏频器扫描页：通过 FBKBleScan 扫描 BLE 设备并列出，选中后以结果码 1001 返回，
 * 附带 "bluetooth"（BluetoothDevice）。
 */
public class DevicesScanActivity extends Activity {

	public static final int RESULT_DEVICE = 1001;

	private FBKBleScan bleScan;
	private TextView statusText;
	private ArrayAdapter<String> deviceAdapter;
	private List<FBKBleDevice> devices = new ArrayList<FBKBleDevice>();

	private FBKBleScanCallBack scanCallBack = new FBKBleScanCallBack() {
		@Override
		public void bleScanAvailable(boolean isAvailable, FBKBleScan scan) {
			if (!isAvailable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						statusText.setText(R.string.scan_bluetooth_off);
					}
				});
			}
		}

		@Override
		public void bleScanResult(final List<FBKBleDevice> deviceArray, FBKBleScan scan) {
			// Copied before posting, so later changes to the scanner's list do not change the list
			// the UI thread iterates.
			final List<FBKBleDevice> found = new ArrayList<FBKBleDevice>(deviceArray);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reassigned on the UI thread, the same thread that handles item clicks, so a
					// click indexes the list that built the current rows.
					devices = found;
					deviceAdapter.clear();
					for (FBKBleDevice device : found) {
						deviceAdapter.add(device.getDeviceName() + "  " + device.getMacAddress());
					}
					deviceAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_scan);
		statusText = (TextView) findViewById(R.id.scan_status);
		ListView listView = (ListView) findViewById(R.id.scan_device_list);
		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bleScan.stopScan();
				Intent data = new Intent();
				data.putExtra("bluetooth", devices.get(position).getBleDevice());
				setResult(RESULT_DEVICE, data);
				finish();
			}
		});
		// The scan starts only after the adapter and list exist, since the callback writes into
		// them.
		bleScan = new FBKBleScan();
		bleScan.startScan(scanCallBack);
	}

	@Override
	protected void onDestroy() {
		bleScan.stopScan();
		super.onDestroy();
	}
}
