package com.selvilix.testutil;

import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: work done on other threads posts its results there. */
public final class Await {
	public interface Condition {
		boolean holds() throws Exception;
	}

	private Await() {
	}

	public static void until(Condition condition) throws Exception {
		until(condition, 10000);
	}

	public static void until(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			Thread.sleep(20);
		}
	}
}
