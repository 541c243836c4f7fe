/*
 * Binds rensaRioService directly and registers an event binder that records connect results and
 * answers name requests with a fixed name. Each test then offers one transport: a USB HID device,
 * classic Bluetooth only, or a BLE device. Connect must end in a connected or a failed result.
 * When connected, the NORMAL and HEALTH frames must come out of GetData as the same readings each
 * time, which assertReadings checks. UsbLink replaces UsbDeviceConnection's shadow, so IN
 * transfers are served from a static queue. tearDown destroys the service and then closes any
 * RFCOMM feeder.
 */
package com.rensario.sdkDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.rensaRio.lib.IiLodoConnection;
import com.rensaRio.lib.IiLodoEvent;
import com.rensaRio.lib.IiLodoSDKRoot;
import com.rensaRio.lib.rensaRioService;
import com.selvilix.testutil.Await;
import com.selvilix.testutil.FakeBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The USB HID, classic Bluetooth and BLE transports, read through the service as the TV screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransportsTest.UsbLink.class)
public class TransportsTest {

	/** The HID device's side of the USB link: IN transfers hand over the frames it sends (200 ms timeout). */
	@Implements(UsbDeviceConnection.class)
	public static class UsbLink extends ShadowUsbDeviceConnection {
		/**
		 * Static, so it lives across all tests in this class; each IN bulk transfer takes the
		 * oldest frame in it.
		 */
		static final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
		/**
		 * Holds the connection on which an interface was last claimed, and the 0x82 test writes
		 * reports to it. It is volatile, so a value set from another thread is seen by the test
		 * thread.
		 */
		static volatile UsbDeviceConnection opened;
		@RealObject UsbDeviceConnection real;

		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			// Records the connection before deferring to the shadow's own claim.
			opened = real;
			return super.claimInterface(intf, force);
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint ep, byte[] buffer, int length, int timeout) {
			if (ep.getDirection() != UsbConstants.USB_DIR_IN) {
				return super.bulkTransfer(ep, buffer, length, timeout);
			}
			try {
				byte[] f = frames.poll(timeout, TimeUnit.MILLISECONDS);
				if (f == null) {
					return -1;
				}
				System.arraycopy(f, 0, buffer, 0, Math.min(length, f.length));
				return Math.min(length, f.length);
			} catch (InterruptedException e) {
				return -1;
			}
		}

		@Implementation
		protected byte[] getRawDescriptors() {
			return new byte[] { 18, 1, 0, 2, 0, 0, 0, 64, (byte) 0x85, 4, 0x50, 0x57, 0, 1, 1, 2, 0, 1 };
		}
	}

	private rensaRioService service;
	/**
	 * The connection binder from the root; both the event callback and the tests go through it.
	 */
	private IiLodoConnection conn;
	private final List<String> events = new ArrayList<>();
	/**
	 * Set only by the classic Bluetooth test.
	 */
	private OutputStream feeder;

	@Before
	public void bind() throws Exception {
		service = Robolectric.setupService(rensaRioService.class);
		IiLodoSDKRoot root = IiLodoSDKRoot.Stub.asInterface(service.onBind(null));
		conn = root.GetConnection();
		// Registered before any Connect, so every connect result lands in events.
		root.RegisterEvent(new IiLodoEvent.Stub() {
			@Override public void OnConnected(boolean ok, String hint) { events.add("connected " + ok); }
			@Override public void OnConnectionInit(boolean ok, String code) { }
			@Override public void OnDisconnected() { }
			@Override public void onDiscoveryBluetoothDevices(String[] names) { }
			@Override public void OnGetBluetoothNameTimeout() { }
			@Override public String getMarker() { return "screen"; }
			@Override public void OnLoginInit(boolean ok, String code) { }
			@Override public void OnRequestBluetoothName() throws android.os.RemoteException {
				conn.GetConnection().SetBluetoothName("LD123456789"); // the saved name
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		service.onDestroy();
		if (feeder != null) {
			feeder.close(); // ends the worker's blocking read
		}
	}

	/**
	 * HEALTH is sent after NORMAL, so waiting for heart rate 95 is expected to mean NORMAL was
	 * decoded too. Its bytes give 0x0258 = 600, 0x0145 = 325 and 0x0E10 = 3600.
	 */
	private void assertReadings() throws Exception {
		Await.until(() -> conn.GetData().ReadHeartBeat() == 95);
		assertEquals(600, conn.GetData().ReadSpeed());
		assertEquals(325, conn.GetData().ReadDistance());
		assertEquals(3600, conn.GetData().ReadTime());
	}

	/**
	 * Same bytes as the normal frame in RensaRioServiceTest.
	 */
	private static final byte[] NORMAL = FakeBleDevice.frame(2, 0, 0, 0, 0, 0, 0x58, 0x02, 0, 0, 0, 0, 0, 0, 0x45, 0x01, 0x10, 0x0E);
	private static final byte[] HEALTH = FakeBleDevice.frame(3, 0, 0, 95);

	/** plugs in a HID treadmill (the service's vendor and product ID) with the given IN endpoint */
	public static void attachHidTreadmill(String path, UsbEndpoint in) {
		// An interface of the HID class whose only endpoint is the one the caller passes in.
		UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new Parcelable[] { in });
		UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
		cfg.setInterfaces(new Parcelable[] { hid });
		UsbDevice dev = new UsbDevice.Builder(path, 0x0485, 0x5750, 0, 0, 0, "rensaRio", "treadmill",
				"1.0", new UsbConfiguration[] { cfg }, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The true grants USB permission for the device, so it can be opened without asking the
		// user.
		shadowOf(usb).addOrUpdateUsbDevice(dev, true);
	}

	@Test
	public void usbHidTreadmillIsFoundConnectedAndRead() throws Exception {
		// A bulk IN endpoint at 0x81 is read through UsbLink's bulkTransfer and its queue.
		attachHidTreadmill("/dev/bus/usb/001/002", new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 1));
		// IsHIDExist is already true once the device is attached, before any Connect.
		assertTrue(conn.GetConnection().IsHIDExist());

		conn.GetConnection().Connect();
		Await.until(() -> events.contains("connected true"));
		assertTrue(conn.GetConnection().IsConnected());
		// The frames are queued only after the connect, and IN transfers take them in order:
		// NORMAL first, then HEALTH.
		UsbLink.frames.add(NORMAL);
		UsbLink.frames.add(HEALTH);
		assertReadings();
	}

	/** A HID treadmill whose IN endpoint is 0x82 is read through queued USB requests. */
	@Test
	public void usbHidTreadmillOnEndpoint0x82IsRead() throws Exception {
		attachHidTreadmill("/dev/bus/usb/001/003", new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 20, 1));

		conn.GetConnection().Connect();
		Await.until(() -> events.contains("connected true"));
		// Counts attempts, because a report written while no request is queued is lost and must be
		// sent again.
		final int[] sent = { 0 };
		Await.until(() -> {
			try { // a report completes the IN request queued at that moment, if there is one
				// Even attempts send NORMAL and odd ones HEALTH (0 NORMAL, 1 HEALTH, 2 NORMAL), so
				// both frames keep being offered until both readings match.
				shadowOf(UsbLink.opened).writeIncomingData(sent[0]++ % 2 == 0 ? NORMAL : HEALTH);
			} catch (IllegalStateException noRequestQueued) {
			}
			return conn.GetData().ReadSpeed() == 600 && conn.GetData().ReadHeartBeat() == 95;
		});
		assertReadings();
	}

	/** a device with classic Bluetooth only, switched on */
	private static BluetoothAdapter classicBluetoothOn() {
		// With FEATURE_BLUETOOTH_LE reported absent and the adapter on, only the classic path is
		// left to the connect.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	@Test
	public void classicBluetoothTreadmillIsFoundByNameConnectedAndRead() throws Exception {
		BluetoothAdapter adapter = classicBluetoothOn();
		BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:44:55");
		// The search must match this name, which is the one the registered callback supplies.
		shadowOf(d).setName("LD123456789");

		conn.GetConnection().Connect();
		Await.until(adapter::isDiscovering); // name given, the search for it runs
		// ACTION_FOUND for the named device is what gives the running search its match.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		Await.until(() -> events.contains("connected true"));
		assertTrue(conn.GetConnection().IsConnected());

		// RFCOMM on the serial port profile: the device's bytes arrive on the socket's stream
		feeder = shadowOf(d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
		feeder.write(NORMAL);
		feeder.write(HEALTH);
		assertReadings();
	}

	/** A search that ends without the named treadmill fails the connect and stops listening for found devices. */
	@Test
	public void classicBluetoothSearchThatMissesTheTreadmillEndsListening() throws Exception {
		BluetoothAdapter adapter = classicBluetoothOn();

		conn.GetConnection().Connect();
		Await.until(adapter::isDiscovering);
		// DISCOVERY_FINISHED with no ACTION_FOUND before it ends the search as a miss.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Await.until(() -> events.contains("connected false"));
		// After the failure, no registered receiver may still filter for ACTION_FOUND.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND));
		}
	}

	/** A BLE treadmill whose service discovery ends with an error status other than GATT_FAILURE is not connected. */
	@Test
	public void bleTreadmillWhoseServicesCannotBeReadIsNotConnected() throws Exception {
		// Created only for its setup; its reference is not kept.
		new FakeBleDevice("LD123456789");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:44:00");
		conn.GetConnection().Connect();
		// Tells every registered LE scan callback about d until a GATT connection to d exists. It
		// iterates over a copy in case a callback stops the scan during the loop.
		Await.until(() -> {
			for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
				cb.onLeScan(d, -50, new byte[0]);
			}
			return !shadowOf(d).getBluetoothGatts().isEmpty();
		});
		BluetoothGatt gatt = shadowOf(d).getBluetoothGatts().get(0);
		// Calls the service's own GATT callback with a status that is not success, and the connect
		// must then fail.
		shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, 129); // GATT_INTERNAL_ERROR
		Await.until(() -> events.contains("connected false"));
	}
}
