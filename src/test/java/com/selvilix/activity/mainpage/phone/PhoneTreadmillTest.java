/*
 * Runs the phone main screen in treadmill mode (mark 1) against a fake BLE device named
 * LD400000001. connect() waits for the scan popup, picks its one row and waits for the Bluetooth
 * link. The tests then press controls and send treadmill frames. They read the commands the app
 * sends through the last GATT write, and the values shown on the device page and in the video. The
 * link's static adapter and mode are reset before each test, and the link is closed after it.
 */
package com.selvilix.activity.mainpage.phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvitix.bluetoothConnection.BluetoothConnection;
import com.selvilix.activity.customview.TreadmillDashBoardView;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.MediaLogic;
import com.selvilix.testutil.Await;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.ConstantUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.selvilix.activity.mainpage.phone.PhoneMainTest.click;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.main;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.play;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mark 1: a BLE treadmill ("LD4…") found, connected, driven from the device page and followed by the video. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTreadmillTest {
	/**
	 * Built fresh in each test, so no frames or links carry over between tests.
	 */
	private FakeBleDevice treadmill;

	@Before
	public void phoneBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 1;
		treadmill = new FakeBleDevice("LD400000001");
		// a new process: the link takes this test's Bluetooth adapter and looks at what it supports
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "adapter", null);
		ReflectionHelpers.setStaticField(BluetoothConnection.class, "bluetoothMode", -1);
	}

	@After
	public void tvBuild() {
		// Closes the Bluetooth link and puts the build flag back to 0.
		TransportData.disConnect(TransportData.BLUETOOTH);
		ConstantUrl.VERSION_CONFIGURATION = 0;
	}

	/** MainActivity{mark 1}: the scan lists the treadmill, picking it connects over GATT */
	private MainActivity connect() throws Exception {
		MainActivity main = main(1);
		final PopupWindow[] list = new PopupWindow[1];
		treadmill.serveUntil(() -> (list[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& list[0].isShowing(), 20000);
		ListView devices = (ListView) list[0].getContentView().findViewById(R.id.show_bluetoothDevice);
		assertEquals(1, devices.getAdapter().getCount());
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		treadmill.serveUntil(() -> TransportData.isConnected(TransportData.BLUETOOTH), 5000);
		return main;
	}

	/**
	 * Returns the hex of the last bytes written on the first GATT opened to the fake device's
	 * address, so connect() must have run first.
	 */
	private static String lastWritten() {
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:00"))
				.getBluetoothGatts().get(0);
		return BluetoothConnection.bytes2hex02(shadowOf(gatt).getLatestWrittenBytes());
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends one touch event at (1,1) straight to the view and then idles, so a DOWN followed by an
	 * UP acts as one press.
	 */
	private static void touch(MainActivity main, int id, int action) {
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceInfoStartsTheTreadmillChangesSpeedAndShowsItsReadings() throws Exception {
		MainActivity main = connect();
		click(main, R.id.main_deviceInfo);
		click(main, R.id.treadmill_startUp);
		// In the start command the byte before bb is 01, the sum of the payload bytes, by the same
		// checksum rule worked out below.
		assertEquals("aa060100000000000000000000000000000001bb", lastWritten());
		// speed 5.0 km/h, gradient 3, heart rate 90, 0:30, 150 m
		treadmill.notifyFrame(FakeBleDevice.frame(5, 0, 0, 0, 0, 0, 0, 50, 0, 0, 3, 0, 90, 0, 30, 1, 50));
		// 200 ms of looper time lets the reading reach the dial and the text fields.
		idleFor(200);
		assertEquals(5.0f, ((TreadmillDashBoardView) main.findViewById(R.id.treadmilldashBoardView)).getSpeed(), 0.001);
		// Distance bytes 1 and 50 give 150 m, shown as 0.15km, and time bytes 0 and 30 show as
		// 0:30.
		assertEquals("3° 0.15km 9Cal 0:30 90次/分", text(main, R.id.data_gradientOrSpeed) + " " + text(main, R.id.data_distance) + " "
				+ text(main, R.id.data_calorie) + " " + text(main, R.id.treadmill_data_time) + " " + text(main, R.id.treadmill_data_heartbeat));
		// Handling the reading makes the app write a different command, 0x05 with an all-zero
		// payload.
		assertEquals("aa050000000000000000000000000000000000bb", lastWritten());

		// one step faster: speed byte 51, gradient 3, checksum 1 + 51 + 3 = 55
		touch(main, R.id.treadmill_add_speed, MotionEvent.ACTION_DOWN);
		touch(main, R.id.treadmill_add_speed, MotionEvent.ACTION_UP);
		assertEquals("aa060001003300030000000000000000000037bb", lastWritten());
	}

	@Test
	public void aSpeedPressBeforeTheFirstReadingSendsNothing() throws Exception {
		MainActivity main = connect();
		click(main, R.id.main_deviceInfo);
		click(main, R.id.treadmill_startUp);
		touch(main, R.id.treadmill_add_speed, MotionEvent.ACTION_DOWN);
		touch(main, R.id.treadmill_add_speed, MotionEvent.ACTION_UP);
		assertEquals("aa060100000000000000000000000000000001bb", lastWritten());
	}

	@Test
	public void videoPlaysWhileTheTreadmillRunsAndPausesWhenItStops() throws Exception {
		MainActivity main = connect();
		click(main, R.id.main_cruise);
		// The cruise screen is started with the same mark 1.
		Intent cruise = shadowOf(main).getNextStartedActivity();
		assertEquals(1, cruise.getIntExtra("mark", -1));
		final MediaLogic media = play(new Intent(main, VideoActivity.class)
				.putExtra("activityMark", 1).putExtra("intentId", 1).putExtra("videoId", 0));
		// 8.7 km/h, 2250 m
		treadmill.notifyFrame(FakeBleDevice.frame(5, 0, 0, 0, 0, 0, 0, 87, 0, 0, 0, 0, 0, 0, 1, 22, 50));
		Await.until(() -> media.mediaPlayer.isPlaying());
		idleFor(200);
		Activity video = ReflectionHelpers.getField(media, "activity");
		// Bytes 87 and 22, 50 show in the video overlay as 8.7 km/h and 2.25 km.
		assertEquals("8.7 2.25", text(video, R.id.video_speed) + " " + text(video, R.id.video_distance));
		// A zero-speed frame must pause playback and leave a command starting with aa05 as the
		// last write.
		treadmill.notifyFrame(FakeBleDevice.frame(5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 20));
		idleFor(300);
		assertFalse(media.mediaPlayer.isPlaying());
		assertTrue(lastWritten().startsWith("aa05"));
	}
}
