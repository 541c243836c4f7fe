/*
 * Checks the classic-Bluetooth link to a treadmill end to end under Robolectric. The first test
 * resets BluetoothConnection's static adapter and mode, connects by name once a found-device
 * broadcast arrives, and then feeds bytes into the shadow socket the link reads. It checks the
 * parsed reading through TransportData, reads the frames the link writes, and closes the input to
 * see the disconnect. The second test turns BLE off and checks that discovery lists what it finds
 * before connecting the device that is picked.
 */
package com.selvilix.application.connector;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorvitix.bluetoothConnection.BluetoothConnection;
import com.lorvitix.bluetoothConnection.EventType;
import com.selvilix.testutil.Await;
import com.selvilix.testutil.FakeBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2.0 treadmill ("LD2…") on the classic RFCOMM link: commands built by TransportData go out as
 * 20-byte AA … BB frames with their checksums, the treadmill's frames are parsed into its
 * readings, and losing the link is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class TreadmillFramesTest {

	@Test
	public void classicTreadmillLinkCarriesFramesBothWays() throws Exception {
		final List<Integer> events = new ArrayList<>();
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice treadmill = adapter.getRemoteDevice("00:11:22:33:44:20");
		shadowOf(treadmill).setName("LD200000001");

		// a new process: the link takes this test's Bluetooth adapter and looks at what it supports
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "adapter", null);
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "bluetoothMode", -1);
		BluetoothConnection.setActivity(app);
		// The handler is set before connect so that ON_CONNECT_SUCCESS is already recorded when
		// the wait below checks for it.
		BluetoothConnection.setEventCallBackHandler((event, message) -> events.add(event));
		BluetoothConnection.connect("LD200000001");
		// The device's name matches the one given to connect, which is what lets this broadcast
		// lead to a connection.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, treadmill));
		Await.until(() -> events.contains(EventType.ON_CONNECT_SUCCESS));
		// The socket is asked for with the link's own UUID, so the feeder writes into what the
		// link reads and the sink holds what it writes.
		ShadowBluetoothSocket socket = shadowOf(treadmill.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothConnection.MY_UUID)));

		// a stray byte, then a reading: speed 53, gradient 3, heart rate 90, 0:30, 1 × 100 + 25 m
		socket.getInputStreamFeeder().write(0x11);
		byte[] reading = FakeBleDevice.frame(5, 0, 0, 0, 0, 0, 0, 53, 0, 0, 3, 0, 90, 0, 30, 1, 25);
		socket.getInputStreamFeeder().write(reading);
		// Parsing happens away from the test thread, so the test waits until the speed from the
		// frame after the stray byte has been read.
		Await.until(() -> BluetoothConnection.readPhoenixSpeed() == 53);
		final Object[] data = new Object[5];
		// A lambda can't assign locals, so each callback argument goes into the array in parameter
		// order: speed, time, distance, heart rate, gradient.
		TransportData.getDeviceData(TransportData.BLUETOOTH, (speed, time, distance, hb, gradient) -> {
			data[0] = speed; data[1] = time; data[2] = distance; data[3] = hb; data[4] = gradient;
		});
		// The time comes back as the text 0:30 and the distance as 125.
		assertEquals("[53, 0:30, 125, 90, 3]", java.util.Arrays.toString(data));

		// readFully blocks until all 20 bytes have arrived, so each command is checked as one
		// whole frame.
		DataInputStream sent = new DataInputStream(socket.getOutputStreamSink());
		byte[] frame = new byte[20];
		// A data request carries no values, so the map is null.
		TransportData.sendDeviceData(TransportData.BLUETOOTH, TransportData.GETDATA_T, null);
		sent.readFully(frame);
		assertEquals("aa050001000800000000000000000000000009bb", BluetoothConnection.bytes2hex02(frame));
		Map<String, Byte> change = new HashMap<>();
		change.put("speedNumber", (byte) 53);
		change.put("gradientNumber", (byte) 3);
		// The caller supplies the check byte itself; 57 is 0x39, and it appears just before bb,
		// after speed 53 (0x35) and gradient 3 (0x03).
		change.put("verifyNumber", (byte) 57);
		TransportData.sendDeviceData(TransportData.BLUETOOTH, TransportData.MODIFYDATA, change);
		sent.readFully(frame);
		assertEquals("aa060001003500030000000000000000000039bb", BluetoothConnection.bytes2hex02(frame));

		// Closing the feeder ends the stream the link reads, and the link reports that as
		// ON_DISCONNECT.
		socket.getInputStreamFeeder().close();
		Await.until(() -> events.contains(EventType.ON_DISCONNECT));
		assertFalse(TransportData.isConnected(TransportData.BLUETOOTH));
	}

	/** A phone without BLE lists the bikes its classic discovery finds, then connects the one picked. */
	@Test
	public void classicOnlyPhoneListsFoundBikesThenConnectsThePickedOne() throws Exception {
		final List<String> events = new ArrayList<>();
		Application app = RuntimeEnvironment.getApplication();
		// With FEATURE_BLUETOOTH_LE reported as absent, connect has only classic discovery to use.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice treadmill = adapter.getRemoteDevice("00:11:22:33:44:21");
		shadowOf(treadmill).setName("LD200000002");

		ReflectionHelpers.setStaticField(BluetoothConnection.class, "adapter", null);
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "bluetoothMode", -1);
		// deviceSelected is reset so that a pick made by an earlier test doesn't carry over.
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "deviceSelected", false);
		BluetoothConnection.setActivity(app);
		// Each event is recorded as its number followed by its message, so a found device shows up
		// as the event number with the name appended.
		BluetoothConnection.setEventCallBackHandler((event, message) -> events.add(event + message));
		BluetoothConnection.connect();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, treadmill));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Await.until(() -> events.contains(EventType.DISCOVERY_COMPLETE + ""));
		// Exactly two events arrive in order: the found device with its name, then
		// DISCOVERY_COMPLETE, which the wait above shows is 5.
		assertEquals("[7LD200000002, 5]", events.toString());
		// Once discovery has finished, no receiver for its end is left registered.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));

		assertTrue(BluetoothConnection.connectToDevice("LD200000002"));
		Await.until(() -> events.contains(EventType.ON_CONNECT_SUCCESS + ""));
		// The link is closed so that it doesn't stay open past this test.
		BluetoothConnection.disConnect();
	}
}
