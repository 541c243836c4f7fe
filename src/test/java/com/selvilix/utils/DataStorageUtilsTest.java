/*
 * Checks DataStorageUtils' defaults for unset keys, and that written values persist across
 * instances, can be cleared by putting null, and can be removed.
 */
package com.selvilix.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStorageUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** The flows test unset values as -1 and null (FlashActivity's login, GuideActivity's changeSpeed). */
	@Test
	public void unsetValuesAndRoundTrips() {
		DataStorageUtils prefs = new DataStorageUtils(context);
		assertEquals(-1, prefs.getInt("loginMark"));
		assertNull(prefs.getString("nickname"));
		assertTrue(prefs.putInt("loginMark", 1));
		assertTrue(prefs.putString("nickname", "跑者"));
		// A new instance reads the value back, so it lives in the stored preferences rather than
		// in the object.
		assertEquals(1, new DataStorageUtils(context).getInt("loginMark"));
		assertEquals("跑者", new DataStorageUtils(context).getString("nickname"));
		prefs.putString("nickname", null);
		assertNull(prefs.getString("nickname"));
		// After removal the int falls back to -1, the same as a key never set.
		assertTrue(prefs.remove("loginMark"));
		assertEquals(-1, prefs.getInt("loginMark"));
	}
}
