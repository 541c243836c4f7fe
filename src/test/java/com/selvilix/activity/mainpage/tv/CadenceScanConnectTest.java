/*
 * Plays a cadence sensor at the Bluetooth level under Robolectric. This covers a scan result, a
 * GATT link accepted with a CSC service plus battery and firmware characteristics, and crank
 * notifications sent on their own threads. One test drives the TV home through the device scan
 * screen and checks the rpm it computes, including 16-bit counter rollover. The other tests call
 * the cadence API and BLE controller classes directly, for reads and for reconnecting a linked
 * sensor. sensorAcceptsConnection must run after the code under test has opened a GATT, and it
 * fills the measurement field that crank uses.
 */
package com.selvilix.activity.mainpage.tv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadence;
import com.belnolix.fitblekit.API.Cadence.FBKApiCadenceCallBack;
import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleController;
import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleControllerCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cadence sensor is played at the Bluetooth level: advertisement, GATT link, services, reads, notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CadenceScanConnectTest {
	/**
	 * Used both to create the fake device and to report its connection.
	 */
	private static final String ADDRESS = "11:22:33:44:55:66";
	private BluetoothDevice sensor;
	private BluetoothGattCharacteristic measurement;

	@Before
	public void setUp() {
		StubServer.start();
		// An enabled adapter lets the scan and GATT calls go through.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		sensor = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(sensor).setName("CSC-Sensor");
	}

	/**
	 * Adds a characteristic with the given properties and value to the service, always with read
	 * permission.
	 */
	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value);
		service.addCharacteristic(c);
		return c;
	}

	/** The sensor accepts the GATT link (on a binder thread, as on a device) and offers CSC, battery and firmware. */
	private BluetoothGatt sensorAcceptsConnection() throws Exception {
		// Waits until the code under test has called connectGatt, then takes that first GATT.
		Await.until(() -> !shadowOf(sensor).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		// 0x1816 is the standard Cycling Speed and Cadence service.
		BluetoothGattService csc = new BluetoothGattService(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		measurement = characteristic(csc, FBKBleUuids.UUID_CADENCE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
		// 0x2902 is the client characteristic configuration descriptor, which a client writes to
		// turn notifications on.
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		// Battery 76 and firmware FW1.0 are the values the read test expects back.
		characteristic(csc, FBKBleUuids.UUID_COMMON_POWER, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{76});
		characteristic(csc, FBKBleUuids.UUID_COMMON_FIRMVERSION, BluetoothGattCharacteristic.PROPERTY_READ, "FW1.0".getBytes());
		shadowGatt.addDiscoverableService(csc);
		shadowGatt.allowCharacteristicNotification(measurement);
		// Reports the connection off the main thread, as a device's binder thread would.
		onBinderThread(() -> shadowGatt.notifyConnection(ADDRESS));
		return gatt;
	}

	/**
	 * Runs r on a new thread and joins it, so the callback runs off the main thread yet has
	 * finished before the test goes on.
	 */
	private static void onBinderThread(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	/** Crank data only: cumulative revolutions and last event time in 1/1024 s. */
	private void crank(BluetoothGatt gatt, int revolutions, int time) throws Exception {
		onBinderThread(() -> {
			// Flag 0x02 marks crank data only. Revolutions and time follow as 16-bit little-endian
			// values, so a time of 1024 is sent as bytes 0x00, 0x04.
			measurement.setValue(new byte[]{0x02, (byte) revolutions, (byte) (revolutions >> 8), (byte) time, (byte) (time >> 8)});
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		});
	}

	@Test
	public void connectButtonScansPicksSensorAndGuideComputesRpm() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.basetitle_connnect_he).performClick();
		Intent scanIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(DevicesScanActivity.class.getName(), scanIntent.getComponent().getClassName());

		DevicesScanActivity scan = Robolectric.buildActivity(DevicesScanActivity.class, scanIntent).setup().get();
		// Each LE scan callback the screen registered receives the sensor at RSSI -60, with no
		// scan record.
		for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(1, new ScanResult(sensor, null, -60, 0L));
		}
		ListView list = scan.findViewById(R.id.scan_device_list);
		Await.until(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		// 1001 is the result code the scan screen returns for a pick. It is handed back to the
		// home as if the scan had been started for a result.
		assertEquals(1001, shadowOf(scan).getResultCode());
		shadowOf(guide).receiveResult(scanIntent, 1001, shadowOf(scan).getResultIntent());

		// sTP is static, so zeroing it makes the next wait see only the new reading.
		GuideActivity.sTP = 0;
		BluetoothGatt gatt = sensorAcceptsConnection();
		// Going from 10 to 12 revolutions over 1024 ticks, which is one second, gives 2 rev/s =
		// 120 rpm.
		crank(gatt, 10, 1024);
		crank(gatt, 12, 2048);
		Await.until(() -> GuideActivity.sTP != 0);
		assertEquals(120.0, GuideActivity.sTP, 0.001);
		assertEquals(42.0, GuideActivity.speedM, 0.001);

		// both 16-bit counters roll over between two readings: 2 revolutions in 1 s is still 120 rpm
		crank(gatt, 65535, 65000);
		// The jump from 12 to 65535 revolutions yields a rate far above 1000, which shows this
		// reading has been handled.
		Await.until(() -> GuideActivity.sTP > 1000);
		// The time wraps: 65000 + 1024 - 65536 = 488, and 488 + 65536 - 65000 = 1024 ticks, while
		// 1 + 65536 - 65535 = 2 revolutions.
		crank(gatt, 1, 65000 + 1024 - 65536);
		Await.until(() -> GuideActivity.sTP < 1000);
		assertEquals(120.0, GuideActivity.sTP, 0.001);

		// the sensor's battery level arrives on the home without a crash
		BluetoothGattCharacteristic power = measurement.getService().getCharacteristic(UUID.fromString(FBKBleUuids.UUID_COMMON_POWER));
		// Notifies a change on the battery characteristic. Idling then runs whatever the home
		// posts, and the test passes if nothing throws.
		onBinderThread(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, power));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryAndFirmwareReadsReachTheCadenceCallbacks() throws Exception {
		// The callbacks arrive on other threads, so a copy-on-write list lets the test poll it
		// safely.
		final List<Object> events = new CopyOnWriteArrayList<Object>();
		FBKApiCadence api = new FBKApiCadence(RuntimeEnvironment.getApplication(), new FBKApiCadenceCallBack() {
			public void bleConnectError(String error, FBKApiBsaeMethod a) { events.add("error " + error); }
			public void bleConnectStatus(FBKBleDeviceStatus status, FBKApiBsaeMethod a) { events.add(status); }
			public void batteryPower(int power, FBKApiBsaeMethod a) { events.add("power " + power); }
			public void firmwareVersion(String v, FBKApiBsaeMethod a) { events.add("firmware " + v); }
			public void hardwareVersion(String v, FBKApiBsaeMethod a) { events.add("hardware " + v); }
			public void softwareVersion(String v, FBKApiBsaeMethod a) { events.add("software " + v); }
			public void protocolVersion(String v, FBKApiBsaeMethod a) { events.add("protocol " + v); }
			public void getCadenceData(Object data, FBKApiCadence a) { events.add(data); }
		});
		api.connecBluetooth(sensor);
		sensorAcceptsConnection();
		Await.until(() -> events.contains(FBKBleDeviceStatus.BleConnected));
		api.readPower();
		api.readFirmwareVersion();
		// These strings match the 76 and FW1.0 set in sensorAcceptsConnection.
		Await.until(() -> events.contains("power 76") && events.contains("firmware FW1.0"));
		api.disconnectBle();
	}

	/** The sensor picked again while linked (Guide connects on every pick) gets a fresh link. */
	@Test
	public void pickingTheLinkedSensorAgainOpensAFreshLink() throws Exception {
		final List<FBKBleDeviceStatus> statuses = new CopyOnWriteArrayList<FBKBleDeviceStatus>();
		FBKBleController ble = new FBKBleController(RuntimeEnvironment.getApplication(), new FBKBleControllerCallBack() {
			public void bleConnectError(String error, FBKBleController c) { }
			public void bleConnectResult(BluetoothGattCharacteristic ch, FBKBleController c) { }
			public void bleConnectStatus(FBKBleDeviceStatus status, FBKBleController c) { statuses.add(status); }
			public void bleWriteDataResult(boolean sent, FBKBleController c) { }
		});
		ble.connecBluetooth(sensor);
		BluetoothGatt first = sensorAcceptsConnection();
		Await.until(() -> statuses.contains(FBKBleDeviceStatus.BleConnected));
		// A second connect while linked must open a new GATT and close the first one.
		ble.connecBluetooth(sensor);
		Await.until(() -> shadowOf(sensor).getBluetoothGatts().size() == 2);
		assertTrue(shadowOf(first).isClosed());
		ble.disconnectBle();
	}
}
