package com.selvilix.ledongym;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.rensaRio.lib.rensaRioService;
import com.selvilix.testutil.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the older screens: the device service bound, the next started activity. */
final class LdFixture {
	private LdFixture() {
	}

	static rensaRioService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		rensaRioService service = Robolectric.setupService(rensaRioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, rensaRioService.class), service.onBind(null));
		return service;
	}

	/** the next activity a started, waiting for HTTP replies */
	static Intent next(final Activity a) throws Exception {
		final Intent[] found = new Intent[1];
		Await.until(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
		return found[0];
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
