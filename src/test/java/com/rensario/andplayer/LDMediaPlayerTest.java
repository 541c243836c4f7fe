/*
 * Drives LDMediaPlayer with a listener that turns its callbacks into strings in events; until
 * waits for a given string and idles the main looper between checks. The tests cover three cases.
 * A local file plays to completion faster after a speed change. A missing file and an unreachable
 * http source each end in an open error. The sound path's MediaPlayer is released when the source
 * is replaced or closed. The constructor's third argument selects the path: false for the
 * decoder-fed player, true for LDMediaPlayerHaveSound.
 */
package com.rensario.andplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The variable-speed path (PlayActivity in changeSpeed mode): native core, decoder fed from it; the sound path's MediaPlayer released when closed. */
@RunWith(RobolectricTestRunner.class)
public class LDMediaPlayerTest {
	private final List<String> events = new ArrayList<>();
	private final ILDMediaPlayerEvent listener = new ILDMediaPlayerEvent() {
		@Override public void OnCompletion() { events.add("completion"); }
		@Override public void OnError(int id, String info) { events.add("error " + info); }
		@Override public void OnPrepared(int state, int percent) { events.add("prepared " + state); }
		@Override public void OnCacheBuff(int state) { events.add("buffer " + state); }
	};

	/**
	 * Idles the main looper before each check so that callbacks posted to the main thread get
	 * delivered. Once timeoutMs has passed, it fails and lists the events seen so far.
	 */
	private void until(String event, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!events.contains(event)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(event + " not seen: " + events);
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void opensPlaysFollowsTheSpeedAndEnds() throws Exception {
		File video = File.createTempFile("video", ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[75 * 4096]); // 75 samples at 25 fps: 3 s
		out.close();
		LDMediaPlayer player = new LDMediaPlayer(new Surface(new SurfaceTexture(0)), listener, false);

		assertTrue(player.OpenDataSource(video.getPath()));
		until("prepared " + ILDMediaPlayerEvent.PreparedEventID_End, 5000);
		assertEquals(3000, player.GetDuration());

		long start = System.currentTimeMillis();
		player.StartPlay(false);
		Thread.sleep(50);
		// At 3x speed the 3 s clip should end in about 1 s of wall time, so finishing under 2500
		// ms shows the new speed took effect; at normal speed it would take about 3 s.
		player.SetSpeed(3.0f);
		until("completion", 5000);
		assertTrue(System.currentTimeMillis() - start < 2500);
		// After completion the position equals the full 3000 ms duration.
		assertEquals(3000, player.GetCurPos());
		player.CloseFile();
	}

	@Test
	public void aSourceThatCannotBeOpenedIsAnError() throws Exception {
		LDMediaPlayer player = new LDMediaPlayer(new Surface(new SurfaceTexture(0)), listener, false);
		player.OpenDataSource("/nonexistent/video.mp4");
		until("error Open File Error !!", 5000);

		// an http address whose proxy refuses the connection (a loopback port just closed)
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		// These are the standard proxy properties of Java's HTTP client. Pointing them at the
		// closed port makes a connection made that way be refused, with no network reached.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			events.clear();
			player = new LDMediaPlayer(new Surface(new SurfaceTexture(0)), listener, false);
			player.OpenDataSource("http://vod.example/spin_road.f0.mp4");
			until("error Open File Error !!", 5000);
		} finally {
			// Cleared in finally, so that a failed wait does not leave the proxy set for later
			// tests in the same JVM.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void theSoundPlayerReleasesItsMediaPlayerWhenClosedOrReplaced() throws Exception {
		// Robolectric's MediaPlayer shadow needs media info before it accepts a data source. This
		// provider gives every source a 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		LDMediaPlayer player = new LDMediaPlayer(new Surface(new SurfaceTexture(0)), listener, true);
		player.OpenDataSource("http://vod.example/run_city.f0.mp4");
		// Keeps the sound player created by the first open, so it can still be checked after the
		// second open replaces it.
		MediaPlayer first = ((LDMediaPlayerHaveSound) player._ldMediaDataTH)._medPlayer;
		player.OpenDataSource("http://vod.example/run_lake.f0.mp4");
		// END is the shadow's state after release(), so opening a new source released the previous
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = ((LDMediaPlayerHaveSound) player._ldMediaDataTH)._medPlayer;
		player.CloseFile();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}
}
