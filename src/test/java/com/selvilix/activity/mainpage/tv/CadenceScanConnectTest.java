package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.widget.ListView;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadence;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadenceCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.selvilix.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cadence sensor is played at the Bluetooth level: scan result, GATT connection, services, reads, notifications. */
@RunWith(RobolectricTestRunner.class)
public class CadenceScanConnectTest {

	private final List<Object> events = new CopyOnWriteArrayList<Object>();

	private final FBKApiCadenceCallBack callBack = new FBKApiCadenceCallBack() {
		public void bleConnectError(String error, FBKApiBsaeMethod api) { events.add("error " + error); }
		public void bleConnectStatus(FBKBleDeviceStatus status, FBKApiBsaeMethod api) { events.add(status); }
		public void batteryPower(int power, FBKApiBsaeMethod api) { events.add("power " + power); }
		public void firmwareVersion(String v, FBKApiBsaeMethod api) { events.add("firmware " + v); }
		public void hardwareVersion(String v, FBKApiBsaeMethod api) { events.add("hardware " + v); }
		public void softwareVersion(String v, FBKApiBsaeMethod api) { events.add("software " + v); }
		public void protocolVersion(String v, FBKApiBsaeMethod api) { events.add("protocol " + v); }
		public void getCadenceData(Object data, FBKApiCadence api) { events.add(data); }
	};

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(c);
		return c;
	}

	@Test
	public void scanListsSensorThenCadenceApiConnectsReadsAndParses() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
		shadowOf(sensor).setName("CSC-Sensor");

		// scan: the sensor advertises, the list shows it, a click returns it with code 1001
		ActivityController<DevicesScanActivity> controller = Robolectric.buildActivity(DevicesScanActivity.class).setup();
		DevicesScanActivity scan = controller.get();
		for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(1, new ScanResult(sensor, null, -60, 0L));
		}
		Await.until(() -> ((ListView) scan.findViewById(com.selvilix.ledongym.R.id.scan_device_list)).getCount() == 1);
		ListView list = scan.findViewById(com.selvilix.ledongym.R.id.scan_device_list);
		shadowOf(list).performItemClick(0);
		assertEquals(DevicesScanActivity.RESULT_DEVICE, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		BluetoothDevice chosen = result.getParcelableExtra("bluetooth");
		assertEquals("11:22:33:44:55:66", chosen.getAddress());

		// connect through FBKApiCadence → FBKManagerController → FBKBleController → FBKProtocolCadence
		FBKApiCadence api = new FBKApiCadence(RuntimeEnvironment.getApplication(), callBack);
		api.registerBleListenerReceiver();
		api.connecBluetooth(chosen);
		BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService csc = new BluetoothGattService(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = characteristic(csc, FBKBleUuids.UUID_CADENCE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic power = characteristic(csc, FBKBleUuids.UUID_COMMON_POWER, BluetoothGattCharacteristic.PROPERTY_READ);
		power.setValue(new byte[]{76});
		BluetoothGattCharacteristic firmware = characteristic(csc, FBKBleUuids.UUID_COMMON_FIRMVERSION, BluetoothGattCharacteristic.PROPERTY_READ);
		firmware.setValue("FW1.0".getBytes());
		shadowGatt.addDiscoverableService(csc);
		shadowGatt.allowCharacteristicNotification(measurement);

		// the connection event arrives on a binder thread, as on a device
		Thread binder = new Thread(() -> shadowGatt.notifyConnection("11:22:33:44:55:66"));
		binder.start();
		binder.join();
		Await.until(() -> events.contains(FBKBleDeviceStatus.BleConnected));

		api.readPower();
		api.readFirmwareVersion();
		Await.until(() -> events.contains("power 76") && events.contains("firmware FW1.0"));

		BluetoothGattCallback gattCallback = shadowGatt.getGattCallback();
		Thread notify = new Thread(() -> {
			measurement.setValue(new byte[]{0x02, 0x0a, 0x00, 0x00, 0x04});
			gattCallback.onCharacteristicChanged(gatt, measurement);
		});
		notify.start();
		notify.join();
		Await.until(() -> events.get(events.size() - 1) instanceof Map);
		Map<?, ?> data = (Map<?, ?>) events.get(events.size() - 1);
		assertEquals("10", data.get("cadenceCount"));
		assertEquals("1024", data.get("cadenceTime"));

		api.disconnectBle();
		api.unregisterBleListenerReceiver();
		controller.destroy();
	}
}
