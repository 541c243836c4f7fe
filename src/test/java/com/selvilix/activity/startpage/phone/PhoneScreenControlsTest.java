/*
 * Switches to the phone build and starts StubServer before each test, with a saved profile so the
 * main screen can open. For the login, register and main screens it asserts that no visible text
 * repeats. It then walks the view tree for visible clickable views and clicks each one, draining
 * the main looper after every click.
 */
package com.selvilix.activity.startpage.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selvilix.activity.mainpage.phone.MainActivity;
import com.selvilix.launch.Host;
import com.selvilix.stub.server.StubServer;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login, register and main screens: one set of controls each (no label twice), and every control clicks. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenControlsTest {

	@Before
	public void phoneBuild() {
		// This is a static setting, so the @After method puts it back to 0 for the tests that
		// expect the TV build.
		ConstantUrl.VERSION_CONFIGURATION = 1;
		StubServer.start();
		// the profile CompleteInfo saves before the main screen opens
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		prefs.putString("height", "170");
		prefs.putString("weight", "65");
		prefs.putString("birthday", "1990-01-01");
	}

	@After
	public void tvBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 0;
	}

	/**
	 * Pre-order walk: a view that is not VISIBLE cuts off its whole subtree, and a clickable
	 * ViewGroup is both collected and searched.
	 */
	private static void clickables(View view, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.isClickable()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickables(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** each label shows once, and each visible clickable control is clicked (an exception fails the test) */
	private static void oneSetThatClicks(Activity screen) {
		View root = screen.getWindow().getDecorView();
		List<String> texts = Host.visibleTexts(root);
		// A repeated label makes the set smaller than the list, and the failure message prints the
		// list.
		assertTrue(texts.toString(), new HashSet<String>(texts).size() == texts.size());
		List<View> controls = new ArrayList<View>();
		clickables(root, controls);
		// Keeps a walk that finds almost nothing from passing vacuously.
		assertTrue(controls.size() > 2);
		for (View control : controls) {
			control.performClick();
			// Runs the work the click posted before the next click, so any exception is tied to
			// this control.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loginRegisterAndMainShowTheirOwnControlsAndEachClicks() {
		oneSetThatClicks(Robolectric.buildActivity(LoginActivity.class).setup().get());
		oneSetThatClicks(Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("mark", 1)).setup().get());
		oneSetThatClicks(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("mark", 0)).setup().get());
	}
}
