package com.selvilix.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selvilix.activity.base.FlashActivity;
import com.selvilix.stub.server.StubServer;
import com.selvilix.utils.ConstantUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from MineApplication and FlashActivity (or -Dlaunch.activity=CLASS),
 * with the backend stand-in running, on a device on Wi-Fi with storage, follows each activity the app starts
 * (at most -Dlaunch.steps, 8 by default),
 * prints each screen's class and visible texts and saves a PNG of it under target/launch/.
 * The build is picked by -Dledongym.build=tv|phone|customtv; -Dlaunch.extras=KEY=VALUE,… gives the first screen its extras.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer.start();
		if (System.getProperty("ledongym.weixin.redirect") == null) {
			// the older WeChat page's redirect: the stand-in, not the fixed address the code names
			System.setProperty("ledongym.weixin.redirect", "http://login.example/ScancodeLogin2");
		}
		Host.mediaPlaysFor(1000);
		Application app = RuntimeEnvironment.getApplication();
		Host.onWifiWithStorage(app);
		Host.bindDeviceService(app);
		String first = System.getProperty("launch.activity");
		if (first != null && !first.isEmpty() && ConstantUrl.VERSION_CONFIGURATION != 1 && ConstantUrl.TV_VERSION_CONFIGURATION != 1) {
			throw new IllegalStateException("the customised TV build starts at its activation check, not at " + first);
		}
		Intent intent = first == null || first.isEmpty() ? new Intent(app, FlashActivity.class) : new Intent().setClassName(app, first);
		for (String extra : System.getProperty("launch.extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				// a whole number is put as an int, anything else as a string
				if (pair[1].matches("-?\\d+")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		int steps = Integer.getInteger("launch.steps", 8);
		File dir = new File(System.getProperty("launch.dir", "target/launch"));
		for (int step = 1; step <= steps && intent != null; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			if (!activity.isFinishing()) { // a screen that finishes at once never shows, so its surfaces are not made
				Host.createSurfaces(activity.getWindow().getDecorView());
			}
			settle();
			System.out.println("== screen " + step + ": " + cls.getName());
			for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
			File png = new File(dir, String.format("%02d-%s.png", step, cls.getSimpleName()));
			Host.screenshot(activity, png, 960, 540);
			System.out.println("   screenshot: " + png.getPath());
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/** Lets timers, media and replies from the server arrive, as time passes on a device. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
	}
}
