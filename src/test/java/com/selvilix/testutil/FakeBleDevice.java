package com.selvilix.testutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays BLE devices (treadmill / bike) at the Android Bluetooth level through Robolectric's shadows:
 * answers every LE scan with the devices' names, and connects each GATT opened to one of them with
 * the ffe0 service (characteristic ffe1, notify). {@link #notifyFrame} sends a 20-byte frame as a
 * notification. {@link #serveUntil} serves while advancing the main looper's clock (the SDK loop
 * and the screens' handlers run on it).
 */
public final class FakeBleDevice {
	private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final List<BluetoothDevice> devices = new ArrayList<>();
	private final Set<BluetoothGatt> seen = new HashSet<>();
	private final List<BluetoothGatt> connected = new ArrayList<>();

	/** names of the devices in range, e.g. "LD123456789"; BLE is switched on */
	public FakeBleDevice(String... names) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice d = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i));
			shadowOf(d).setName(names[i]);
			devices.add(d);
		}
	}

	/** one round: answer scans, connect GATTs opened since the last round */
	public synchronized void serve() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			for (BluetoothDevice d : devices) {
				cb.onLeScan(d, -50, new byte[0]);
			}
		}
		for (BluetoothDevice d : devices) {
			for (BluetoothGatt gatt : new ArrayList<>(shadowOf(d).getBluetoothGatts())) {
				if (seen.add(gatt)) {
					continue; // connectGatt may not have returned yet: connect next round
				}
				if (!connected.contains(gatt) && !shadowOf(gatt).isClosed()) {
					BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
					BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
							BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
							BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
					c.addDescriptor(new BluetoothGattDescriptor(CONFIG,
							BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
					s.addCharacteristic(c);
					shadowOf(gatt).addDiscoverableService(s);
					connected.add(gatt);
					shadowOf(gatt).notifyConnection(d.getAddress());
				}
			}
		}
	}

	/** sends a frame from every connected device */
	public synchronized void notifyFrame(byte[] frame) {
		for (BluetoothGatt gatt : connected) {
			BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
			c.setValue(frame);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		}
	}

	/** serves and advances the main looper 10 ms per round until the condition holds */
	public void serveUntil(Await.Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			serve();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			Thread.sleep(10);
		}
	}

	/** a 20-byte frame AA type ... BB with the given bytes from index 2 on */
	public static byte[] frame(int type, int... bytes) {
		byte[] f = new byte[20];
		f[0] = (byte) 0xAA;
		f[1] = (byte) type;
		for (int i = 0; i < bytes.length; i++) {
			f[2 + i] = (byte) bytes[i];
		}
		f[19] = (byte) 0xBB;
		return f;
	}
}
