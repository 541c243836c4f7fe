/*
 * Drives the phone main screen in bike mode (mark 2) against a fake BLE device. The scan popup
 * must list only the bike, and picking it must bring up the SDK link. Speed frames must then reach
 * the cycling dial, the data fields and video playback. Both tests share connect(), which sets the
 * phone build flag, waits for the device popup and clicks its one row.
 */
package com.selvilix.activity.mainpage.phone;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvilix.activity.customview.CyclingDashBoardView;
import com.selvilix.application.connector.TransportData;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.MediaLogic;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.MiscUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selvilix.activity.mainpage.phone.PhoneMainTest.click;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.main;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.play;
import static com.selvilix.activity.mainpage.phone.PhoneMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mark 2: the bike is reached through rensaRioSDK and its readings reach the device page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBikeTest {

	/**
	 * Closes the SDK link and puts the build flag back to 0, so this state does not carry into
	 * later tests.
	 */
	@After
	public void tvBuild() {
		TransportData.disConnect(TransportData.CONNECT_SDK);
		ConstantUrl.VERSION_CONFIGURATION = 0;
	}

	/**
	 * The second name is a device the scan list must leave out, as the count of 1 in connect()
	 * checks.
	 */
	private final FakeBleDevice bike = new FakeBleDevice("RENSARIO_7", "Headphones");

	/** MainActivity{mark 2}: the scan lists the bike only, picking it connects through rensaRioSDK */
	private MainActivity connect() throws Exception {
		ConstantUrl.VERSION_CONFIGURATION = 1;
		MainActivity main = main(2);
		final PopupWindow[] list = new PopupWindow[1];
		// A lambda cannot assign a local variable, so the popup is kept in a one-element array for
		// use after the wait.
		bike.serveUntil(() -> (list[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& list[0].isShowing(), 20000);
		ListView devices = (ListView) list[0].getContentView().findViewById(R.id.show_bluetoothDevice);
		assertEquals(1, devices.getAdapter().getCount()); // 只列出本厂的设备名
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		bike.serveUntil(() -> TransportData.isConnected(TransportData.CONNECT_SDK), 10000);
		return main;
	}

	@Test
	public void bikeReadingsReachTheDevicePage() throws Exception {
		final MainActivity main = connect();
		click(main, R.id.main_deviceInfo);

		// speed 0x07D0 = 2000 (20.0 km/h), distance 3, time 125 s, heart rate 0
		bike.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 72, 0xD0, 0x07, 0, 0, 0, 0, 0, 0, 3, 0, 125, 0));
		final CyclingDashBoardView dial = (CyclingDashBoardView) main.findViewById(R.id.cyclingDashBoardView);
		// Waiting on the dial's speed ensures the frame was handled before the text fields are
		// read.
		bike.serveUntil(() -> dial.getSpeed() == 20.0f, 5000);
		// Per the frame comment, a distance of 3 shows as 0.03km, so one unit is 10 m.
		assertEquals(MiscUtils.formatDuration(125) + " 0.03km", text(main, R.id.data_gradientOrSpeed) + " " + text(main, R.id.data_distance));
	}

	@Test
	public void videoPlaysOnceTheBikeMovesAndPausesAtZero() throws Exception {
		connect();
		final MediaLogic media = play(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("activityMark", 2).putExtra("intentId", 1).putExtra("videoId", 0));
		// speed 0x0032 = 50 (0.5 km/h)
		bike.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 72, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0));
		// A speed of 0.5 km/h is enough to start playback. The next frame has speed 0 and time 2,
		// and it must pause playback.
		bike.serveUntil(() -> media.mediaPlayer.isPlaying(), 5000);
		bike.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 72, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0));
		bike.serveUntil(() -> !media.mediaPlayer.isPlaying(), 5000);
	}
}
