/*
 * Builds four screens straight from intents, without going through a menu, and checks one outcome
 * for each. It checks the intent a recommend tile starts, the result code of the roaming mode
 * choice, that a coach video page closes on the end broadcast, and the URL the ad page's WebView
 * loads. There is no setup method; only the coach video test starts the stub server.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens started directly: recommended videos, roaming mode choice, coach video playback, ad page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class OtherTvScreensTest {

	@Test
	public void recommendTileOpensItsCoachVideo() {
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// This tile must start coach video 10 with sub id 3.
		recommend.findViewById(R.id.ranking_number_f).performClick();
		Intent play = shadowOf(recommend).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(10, play.getIntExtra("videoId", 0));
		assertEquals(3, play.getIntExtra("subId", -1));
	}

	@Test
	public void roamingModeChoiceReturnsTheMode() {
		ChooselRomaingModeActivity measure = Robolectric.buildActivity(ChooselRomaingModeActivity.class).setup().get();
		measure.findViewById(R.id.measure_mode).performClick();
		// Measure mode returns RESULT_OK (-1) while free mode returns 1, so a caller tells the
		// modes apart by result code alone.
		assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
		ChooselRomaingModeActivity free = Robolectric.buildActivity(ChooselRomaingModeActivity.class).setup().get();
		free.findViewById(R.id.free_mode).performClick();
		assertEquals(1, shadowOf(free).getResultCode());
		assertTrue(free.isFinishing());
	}

	@Test
	public void coachVideoEndWithoutMovementClosesWithoutARecord() {
		// Started here, since this is the only test in the class that plays a video.
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
				.putExtra("activityMark", 0).putExtra("videoId", 10).putExtra("subId", 0);
		PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		// The broadcast arrives with no moving second counted before it, and the page is expected
		// to close.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PlayVideoActivity.ReceiveFalg));
		// Idling the main looper delivers the broadcast to the screen's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isFinishing());
	}

	@Test
	public void adPageLoadsTheLink() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://img.example/ad2.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView shadow records the last URL passed to it.
		assertEquals("http://img.example/ad2.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
