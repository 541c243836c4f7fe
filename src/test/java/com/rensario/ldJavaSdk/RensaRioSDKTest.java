package com.rensario.ldJavaSdk;

import android.app.Activity;
import android.content.Context;

import com.selvilix.application.connector.TransportData;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.MiscUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone bike (TransportData mark 2): the app drives rensaRioSDK in-process; frames it decodes. */
@RunWith(RobolectricTestRunner.class)
public class RensaRioSDKTest {
	private rensaRioSDK sdk;

	@After
	public void tearDown() {
		if (sdk != null) {
			sdk.Destroy();
		}
	}

	@Test
	public void bikeIsFoundByScanChosenByNameAndRead() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<String> events = new ArrayList<>();
		FakeBleDevice bike = new FakeBleDevice("RENSARIO_7", "Headphones");
		TransportData.init(TransportData.CONNECT_SDK, activity, new TransportData.ConnectListener() {
			@Override public void onDeviceNameTimeout() { events.add("timeout"); }
			@Override public void onDevicesFound(ArrayList<String> devices) { events.add("found " + devices); }
			@Override public void onDisconnected() { events.add("disconnected"); }
			@Override public void onConnected() { events.add("connected"); }
			@Override public void onConnectFailed() { events.add("failed"); }
		});
		// asked for a name, the SDK scans; the user picks from the list
		bike.serveUntil(() -> events.contains("found [RENSARIO_7]"), 10000);
		TransportData.connectToDevice(TransportData.CONNECT_SDK, "RENSARIO_7");
		bike.serveUntil(() -> events.contains("connected"), 10000);
		assertTrue(TransportData.isConnected(TransportData.CONNECT_SDK));

		// cadence 72, speed 0x07D0 = 2000 (20.00 km/h), distance 3, time 125 s
		bike.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 72, 0xD0, 0x07, 0, 0, 0, 0, 0, 0, 3, 0, 125, 0));
		final Object[] data = new Object[2];
		bike.serveUntil(() -> {
			TransportData.getDeviceData(TransportData.CONNECT_SDK, (speed, time, distance, hb, gradient) -> {
				data[0] = speed;
				data[1] = time + " " + distance;
			});
			return Integer.valueOf(2000).equals(data[0]);
		}, 5000);
		assertEquals(MiscUtils.formatDuration(125) + " 3", data[1]);

		TransportData.disConnect(TransportData.CONNECT_SDK);
		assertFalse(TransportData.isConnected(TransportData.CONNECT_SDK));
	}

	@Test
	public void framesAreDecodedOnlyWhenWhole() throws Exception {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final List<String> events = new ArrayList<>();
		FakeBleDevice treadmill = new FakeBleDevice("LD123456789");
		sdk = rensaRioSDK.CreateNew(new IConnectResault() {
			@Override public void onSuccess() { events.add("success"); }
			@Override public void onFailed() { }
			@Override public void onDisconnect() { }
			@Override public Context getContext() { return activity; }
			@Override public void onDiscoveryBluetoothDevices(ArrayList<String> list) { }
			@Override public void onGetDeviceName(IDeviceNameCallback callback) { callback.setDeviceName("LD123456789"); }
			@Override public void onGetDeviceNameTimeout() { }
		});
		sdk.GetConn().connect();
		treadmill.serveUntil(() -> events.contains("success"), 10000);

		byte[] bad = FakeBleDevice.frame(3, 0, 0, 120);
		bad[19] = 0;
		treadmill.notifyFrame(bad);                                   // no 0xBB trailer: dropped
		treadmill.notifyFrame(FakeBleDevice.frame(3, 0, 0, 88));
		// direction X = -2 (0xFFFE, little-endian signed), Y = 0x0102
		treadmill.notifyFrame(FakeBleDevice.frame(2, 0, 0, 7, 3, 0, 0, 0, 0, 0, 0xFE, 0xFF, 0x02, 0x01));
		// device frame: type 0x1A, model bytes 0x01 0x02
		treadmill.notifyFrame(FakeBleDevice.frame(1, 0x1A, 0x01, 0x02));
		treadmill.serveUntil(() -> "1a".equals(sdk.GetInfo().ReadDeviceType()), 5000);
		assertEquals(88, sdk.GetData().ReadHeartBeat());
		assertEquals(7, sdk.GetData().ReadDrag());
		assertEquals(3, sdk.GetData().ReadKeyCode());
		assertEquals(-2, sdk.GetData().ReadDirectionX());
		assertEquals(258, sdk.GetData().ReadDirectionY());
		assertEquals("0X0201", sdk.GetInfo().ReadManufacturerDeviceCode());
		byte[] last = new byte[20];
		assertEquals(20, sdk.GetData().ReadAPakage(last));
		assertEquals(1, last[1]);
	}
}
