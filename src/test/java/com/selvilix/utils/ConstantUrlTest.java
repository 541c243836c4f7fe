/*
 * Checks that the build property sets ConstantUrl's phone and TV switches. The class is loaded
 * afresh for each case because its static fields are read only once, when it loads.
 */
package com.selvilix.utils;

import org.junit.After;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ConstantUrlTest {

	@After
	public void clearProperty() {
		// Leaves no build choice behind for later tests.
		System.clearProperty("ledongym.build");
	}

	/** Loads ConstantUrl afresh, so its switches are read from the property as at a start. */
	private static int[] switchesFor(String build) throws Exception {
		if (build == null) {
			System.clearProperty("ledongym.build");
		} else {
			System.setProperty("ledongym.build", build);
		}
		URL classes = ConstantUrl.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the loader from delegating to the test's class loader, whose
		// ConstantUrl is already initialised. The new loader sees only the compiled classes
		// location.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> c = loader.loadClass(ConstantUrl.class.getName());
			return new int[] { c.getField("VERSION_CONFIGURATION").getInt(null), c.getField("TV_VERSION_CONFIGURATION").getInt(null) };
		}
	}

	@Test
	public void buildPropertyPicksTheFlow() throws Exception {
		int[] tv = switchesFor(null);
		assertNotEquals(1, tv[0]);
		assertEquals(1, tv[1]);
		assertEquals(1, switchesFor("phone")[0]);
		int[] custom = switchesFor("customtv");
		assertNotEquals(1, custom[0]);
		assertNotEquals(1, custom[1]);
	}
}
