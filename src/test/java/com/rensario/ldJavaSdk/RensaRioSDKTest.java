/*
 * Connects rensaRioSDK to a FakeBleDevice through an IConnectResault that answers the name request
 * at once, then sends frames and checks the decoded readings. A frame with its trailer removed
 * goes first, and its value must never appear. The device-info frame goes last: waiting for its
 * device type is expected to mean the earlier frames were handled too.
 */
package com.rensario.ldJavaSdk;

import android.app.Activity;
import android.content.Context;

import com.selvilix.testutil.FakeBleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** rensaRioSDK's frame decoding: only whole AA … BB frames, each type into its readings. */
@RunWith(RobolectricTestRunner.class)
public class RensaRioSDKTest {
	private rensaRioSDK sdk;

	@After
	public void tearDown() {
		if (sdk != null) {
			// Destroyed only if CreateNew got far enough to assign sdk.
			sdk.Destroy();
		}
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
		// Index 19 is the last byte of a 20-byte frame. Zeroing it removes the 0xBB trailer, so
		// the 120 in this frame must never show up as the heart rate.
		bad[19] = 0;
		treadmill.notifyFrame(bad);                                   // no 0xBB trailer: dropped
		treadmill.notifyFrame(FakeBleDevice.frame(3, 0, 0, 88));
		// direction X = -2 (0xFFFE, little-endian signed), Y = 0x0102
		treadmill.notifyFrame(FakeBleDevice.frame(2, 0, 0, 7, 3, 0, 0, 0, 0, 0, 0xFE, 0xFF, 0x02, 0x01));
		// device frame: type 0x1A, model bytes 0x01 0x02
		treadmill.notifyFrame(FakeBleDevice.frame(1, 0x1A, 0x01, 0x02));
		treadmill.serveUntil(() -> "1a".equals(sdk.GetInfo().ReadDeviceType()), 5000);
		// 88, not 120: only the whole health frame was decoded.
		assertEquals(88, sdk.GetData().ReadHeartBeat());
		assertEquals(7, sdk.GetData().ReadDrag());
		assertEquals(3, sdk.GetData().ReadKeyCode());
		assertEquals(-2, sdk.GetData().ReadDirectionX());
		assertEquals(258, sdk.GetData().ReadDirectionY());
		// Model bytes 0x01 then 0x02 read back as 0X0201, so the second byte is taken as the high
		// byte.
		assertEquals("0X0201", sdk.GetInfo().ReadManufacturerDeviceCode());
		byte[] last = new byte[20];
		assertEquals(20, sdk.GetData().ReadAPakage(last));
		// ReadAPakage copies the last frame received into the buffer. Byte 1 is 1, the kind of the
		// device frame sent last.
		assertEquals(1, last[1]);
	}
}
