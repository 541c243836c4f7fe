/*
 * Drives the three machine menu screens under Robolectric against the stub server, clicking tiles
 * and checking the intents they start. Each menu is opened through open, which always adds the
 * where extra set to 1. clickAndNext clicks a view and pops the next activity the screen started,
 * or null when it started none. The cruise test follows one path from menu tile to list screen to
 * PlayActivity. It then plays the last scenery chosen and waits until the player loops back from
 * the end.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rensario.andplayer.LDMediaPlayer;
import com.selvilix.launch.Host;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The machine menus: scenery lists from /getvsmlist and a scenery played, coach lists, the tiles to other screens and the game tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MenuScreensTest {

	/**
	 * Runs before every test, because the menus and list screens here read from the server.
	 */
	@Before
	public void setUp() {
		StubServer.start();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("where", 1)).setup().get();
	}

	/**
	 * Returns null when the click started nothing, which the login and offline checks rely on.
	 */
	private static Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cruiseTilesListTheSceneryOfTheirMachineAndTheChosenVideoPlays() throws Exception {
		Intent chosen = null;
		// Each row holds the menu class, the cruise tile id, the expected dataType, the first list
		// item's name and the list screen's title.
		Object[][] menus = { { TreadmillActivity.class, R.id.treadmill_cruise, 1, "城市清晨", "跑步机 - 实景巡航" },
				{ TechnogymActivity.class, R.id.technogym_cruise, 3, "城市夜景", "TechnoGym - 实景巡航" },
				{ SpinningActivity.class, R.id.spinning_cruise, 2, "山间公路", "动感单车 - 实景巡航" } };
		for (Object[] m : menus) {
			@SuppressWarnings("unchecked")
			final Activity menu = open((Class<? extends Activity>) m[0]);
			// Drains any starts already queued, so the wait below sees only the one this click
			// causes.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
			menu.findViewById((Integer) m[1]).performClick();
			// The list screen may be started some time after the click, so the test polls instead
			// of reading at once.
			Await.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
			Intent list = shadowOf(menu).getNextStartedActivity();
			assertEquals(ChooseVideoItemActivity.class.getName(), list.getComponent().getClassName());
			// m[2] is a boxed Integer, and the int extra is autoboxed, so the two compare as equal
			// objects.
			assertEquals(m[2], list.getIntExtra("dataType", 0));

			ChooseVideoItemActivity items = Robolectric.buildActivity(ChooseVideoItemActivity.class, list).setup().get();
			assertEquals(m[4], ((TextView) items.findViewById(R.id.basetitle_logo_text)).getText().toString());
			RecyclerView recycler = items.findViewById(R.id.choose_video_item_recyclerView);
			// The holder is non-null only because setup laid the recycler out. Before layout this
			// lookup returns null.
			RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
			assertEquals(m[3], ((TextView) first.itemView.findViewById(R.id.sc_item_name)).getText().toString());
			first.itemView.performClick();
			ShadowActivity.IntentForResult play = shadowOf(items).getNextStartedActivityForResult();
			assertEquals(PlayActivity.class.getName(), play.intent.getComponent().getClassName());
			// PlayActivity is started for a result with request code 1.
			assertEquals(1, play.requestCode);
			assertTrue(play.intent.getStringExtra("url").startsWith("http://vod.example/"));
			assertEquals(m[2], play.intent.getIntExtra("dataType", 0));
			// Only the last row's intent survives the loop, so the spinning scenery is the one
			// played below.
			chosen = play.intent;
		}

		// 山间公路, the last one chosen, plays from the backend stand-in through the variable-speed core
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putInt("changeSpeed", 1); // as GuideActivity sets it
		Host.mediaPlaysFor(600000);
		// This is a static cadence speed, and it is set back to 0 at the end so other tests start
		// from zero.
		GuideActivity.speedM = 20;
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, chosen).setup().get();
		Host.createSurfaces(play.findViewById(R.id.video_SurfaceView));
		// ldPlayer is private, so it is read by reflection.
		Field f = PlayActivity.class.getDeclaredField("ldPlayer");
		f.setAccessible(true);
		LDMediaPlayer player = (LDMediaPlayer) f.get(play);
		// One 20 s deadline covers both the start wait and the replay wait.
		long end = System.currentTimeMillis() + 20000;
		while (!player.IsPlaying() && System.currentTimeMillis() < end) { // the screen's tick starts it once both are ready
			// idleFor moves the main looper's clock 100 ms so timed ticks run, while the sleep
			// gives real time to the player's own threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(player.IsPlaying());
		assertEquals(3000, player.GetDuration()); // the stand-in's 3 s

		// The screen's clock stands still from here, so only its OnCompletion (which plays the video again)
		// can take the position back after it has advanced to the end.
		int highest = 0;
		int pos;
		// The loop exits only once the highest position seen is at least 2900 and a later read is
		// lower, meaning playback restarted. For example, 2950 followed by 120 ends it, but an
		// early jitter below 2900 does not.
		while ((pos = player.GetCurPos()) >= highest || highest < 2900) {
			highest = Math.max(highest, pos);
			assertTrue("no replay after the end, position " + highest, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// No playback error toast may have appeared during the run.
		assertFalse(ShadowToast.showedToast("视频播放出错，请检查您的网络环境是否存在问题"));
		// Releases the player before the test returns.
		player.CloseFile();
		GuideActivity.speedM = 0;
	}

	@Test
	public void coachTileListsTheCoachVideosAndOneOpensPlayVideo() {
		TreadmillActivity treadmill = open(TreadmillActivity.class);
		Intent coach = clickAndNext(treadmill, R.id.treadmill_teach);
		assertEquals(ChooseVideoChildItemActivity.class.getName(), coach.getComponent().getClassName());
		// The treadmill's coach tile asks for item 1.
		assertEquals(1, coach.getIntExtra("itemId", -1));

		ChooseVideoChildItemActivity videos = Robolectric.buildActivity(ChooseVideoChildItemActivity.class, coach).setup().get();
		RecyclerView recycler = videos.findViewById(R.id.toach_video_item_recyclerView);
		// The list for item 1 holds five videos.
		assertEquals(5, recycler.getAdapter().getItemCount());
		// The second row, position 1, must start PlayVideoActivity with videoId 2 and subId 1.
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("videoId", 0));
		assertEquals(1, play.getIntExtra("subId", -1));

		Intent spinningCoach = clickAndNext(open(SpinningActivity.class), R.id.spinning_teach);
		// The spinning coach tile asks for item 4 and passes on the where value of 1 that open put
		// on the menu's intent.
		assertEquals(4, spinningCoach.getIntExtra("itemId", -1));
		assertEquals(1, spinningCoach.getIntExtra("where", 0));
	}

	@Test
	public void expertRankingAndStatisticsTiles() {
		SpinningActivity spinning = open(SpinningActivity.class);
		assertEquals(ExpertActivity.class.getName(), clickAndNext(spinning, R.id.spinning_rankOfExpert).getComponent().getClassName());
		assertEquals(RankingListActivity.class.getName(), clickAndNext(spinning, R.id.spinning_ranking).getComponent().getClassName());
		// No loginMark has been written yet, so the statistics tile starts nothing and shows a
		// dialog instead.
		assertNull(clickAndNext(spinning, R.id.spinning_dataCount)); // a guest is asked to log in
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With loginMark 1 the same kind of tile opens statistics, tagged 3 for this menu.
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putInt("loginMark", 1);
		Intent stats = clickAndNext(open(TechnogymActivity.class), R.id.technogym_dataCount);
		assertEquals(StatisticsDataActivity.class.getName(), stats.getComponent().getClassName());
		assertEquals(3, stats.getIntExtra("datacentertag", 0));
	}

	@Test
	public void gameTileLaunchesTheInstalledGameOrOffersItsDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SpinningActivity spinning = open(SpinningActivity.class);
		// Nothing is installed and the network is up, so a download dialog is expected.
		spinning.findViewById(R.id.spinning_invent).performClick(); // bike game missing, online: download offer
		// The dialog may appear after the click, so the test waits for it.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		PackageInfo game = new PackageInfo();
		game.packageName = "com.rensaRio.rensaRioRun";
		// Installs only the treadmill's game package, so the spinning tile still finds no game.
		shadowOf(app.getPackageManager()).installPackage(game);
		// A null active network makes the screens see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// An installed game launches even while offline.
		Intent launch = clickAndNext(open(TreadmillActivity.class), R.id.treadmill_invent); // installed, offline: launched
		assertEquals("com.rensaRio.rensaRioRun.MainActivity", launch.getComponent().getClassName());

		// Missing and offline: no start, only the network toast.
		assertNull(clickAndNext(spinning, R.id.spinning_invent)); // bike game missing and offline
		assertEquals("当前网络连接存在问题，无法下载游戏,请在网络良好环境下尝试", ShadowToast.getTextOfLatestToast());
	}
}
