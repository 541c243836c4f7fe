package com.selvilix.ledongym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.rensaRio.lib.rensaRioService;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.PlayRomaingVideoDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.selvilix.ledongym.LdFixture.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdPlayerTest {
	private StubServer server;
	private rensaRioService service;
	private FakeBleDevice device;
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() {
		server = StubServer.start();
		service = LdFixture.bindService();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		new DataStorageUtils(app).putString("bluetoothName", "LD123456789");
		device = new FakeBleDevice("LD123456789");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		service.onDestroy();
	}

	static byte[] reading(int speed100, int distance100, int seconds) {
		return FakeBleDevice.frame(2, 0, 0, 0, 0, 0, speed100 & 0xff, speed100 >> 8, 0, 0, 0, 0, 0, 0,
				distance100 & 0xff, distance100 >> 8, seconds & 0xff, seconds >> 8);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void probe() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayRomaingVideoDetail.class)
				.putExtra("videoId", 0).putExtra("typeId", 0).putExtra("videoType", 1);
		controller = Robolectric.buildActivity(PlayRomaingVideoDetail.class, in).setup();
		final Activity play = controller.get();
		device.serveUntil(() -> !"".equals(text(play, R.id.roamingTime)), 20000);
		System.out.println("PROBE connected " + text(play, R.id.roamingTime));
		int[] speeds = {500, 1200, 1700, 2100, 2500, 2900, 3300, 4000};
		for (int i = 0; i < speeds.length; i++) {
			device.notifyFrame(reading(speeds[i], 10 * i, i + 1));
			idle(1000);
			System.out.println("PROBE tick " + i + " speed=" + text(play, R.id.roamingSpeed) + " time=" + text(play, R.id.roamingTime) + " cal=" + text(play, R.id.roamingCalorie) + " dist=" + text(play, R.id.roamingDistance));
		}
	}
}
