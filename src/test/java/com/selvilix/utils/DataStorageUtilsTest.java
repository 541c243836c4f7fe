package com.selvilix.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStorageUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void unsetValuesAndRoundTrips() {
		DataStorageUtils prefs = new DataStorageUtils(context);
		assertEquals(-1, prefs.getInt("loginMark"));
		assertNull(prefs.getString("nickname"));
		assertTrue(prefs.putInt("loginMark", 1));
		assertTrue(prefs.putString("nickname", "跑者"));
		assertEquals(1, new DataStorageUtils(context).getInt("loginMark"));
		assertEquals("跑者", new DataStorageUtils(context).getString("nickname"));
		prefs.putString("nickname", null);
		assertNull(prefs.getString("nickname"));
		assertTrue(prefs.remove("loginMark"));
		assertEquals(-1, prefs.getInt("loginMark"));
	}

	@Test
	public void personFileKeepsTheLastUserUntilCleared() {
		assertNull(DataStorageUtils.getPersonData(context));
		DataStorageUtils.savePersonData(context, "ac:", "13800000000/abc", "http://img.example/h.png", "跑者");
		assertEquals(Arrays.asList("ac:", "13800000000/abc", "http://img.example/h.png", "跑者"), DataStorageUtils.getPersonData(context));
		File file = new File(context.getFilesDir(), "ledonPerson.txt");
		DataStorageUtils.clearData(file.getAbsolutePath());
		assertFalse(file.exists());
		assertNull(DataStorageUtils.getPersonData(context));
	}
}
