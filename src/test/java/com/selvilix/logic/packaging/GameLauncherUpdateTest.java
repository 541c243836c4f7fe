/*
 * Checks GameLauncher.updateBikeGame with the bike game installed at version 6. When the shared
 * preferences already record today's check, it launches the game at once. Otherwise it first runs
 * the check, writes today's day, and then launches.
 */
package com.selvilix.logic.packaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The game update check runs at most once a day; an installed, current game is then launched. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncherUpdateTest {
	private Activity activity;
	private SharedPreferences prefs;
	/**
	 * Day of month taken when the test object is built; both tests compare the stored day with it.
	 */
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo bike = new PackageInfo();
		bike.packageName = "com.rensaRio.rensaRioBike";
		bike.versionCode = 6;
		bike.applicationInfo = new ApplicationInfo();
		bike.applicationInfo.packageName = bike.packageName;
		shadowOf(activity.getPackageManager()).installPackage(bike);
		// The same preferences file that the launcher reads its last-check record from and writes
		// it back to.
		prefs = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		UpdateManager.dispose();
	}

	@Test
	public void checkedTodayLaunchesWithoutChecking() {
		// Stores today's day and the month as year*12 plus the zero-based month, so the record
		// matches today on both and the game starts without waiting on the server.
		prefs.edit().putInt("DATE_GYM", today).putInt("MONTH_GYM",
				Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH)).commit();
		GameLauncher.updateBikeGame(activity);
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.rensaRio.rensaRioBike.MainActivity", launch.getComponent().getClassName());
	}

	@Test
	public void notCheckedTodayChecksRecordsTheDayThenLaunchesCurrentGame() throws Exception {
		// Any day but today: 1, or 2 when today is the 1st.
		prefs.edit().putInt("DATE_GYM", today == 1 ? 2 : 1).commit();
		GameLauncher.updateBikeGame(activity);
		// The day written back signals that the check has finished; the launch follows it.
		Await.until(() -> prefs.getInt("DATE_GYM", -1) == today);
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.rensaRio.rensaRioBike.MainActivity", launch.getComponent().getClassName());
	}
}
