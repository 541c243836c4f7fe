/*
 * Runs the startup screens under Robolectric. FlashActivity starts WelcomeActivity and finishes,
 * and the logo then plays for the time set by Host.mediaPlaysFor. Which screen follows depends on
 * ConstantUrl's static version fields. afterLogo walks that whole path and returns the intent
 * WelcomeActivity starts next, and tests that need another configuration set it first. standardTv
 * runs after every test and puts the fields back, because static values would otherwise carry over
 * to later tests.
 */
package com.selvilix.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvilix.activity.startpage.tv.ActivationActivity;
import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.activity.startpage.tv.WelcomeActivity;
import com.selvilix.launch.Host;
import com.selvilix.utils.ConstantUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

	@After
	public void standardTv() {
		// Puts back 0 and 1, the values that tests setting no configuration of their own rely on.
		ConstantUrl.VERSION_CONFIGURATION = 0;
		ConstantUrl.TV_VERSION_CONFIGURATION = 1;
	}

	/** FlashActivity → WelcomeActivity; the logo video plays to its end, then the next screen opens. */
	private static Intent afterLogo() {
		// The media now plays for 1000 ms, so the 2 s advance below passes the end of the logo.
		Host.mediaPlaysFor(1000);
		Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		Intent welcome = shadowOf(flash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(flash.isFinishing());
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		Host.createSurfaces(activity.getWindow().getDecorView());
		// Moves the main looper's clock 2 s ahead, past the 1000 ms the media plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void standardTvGoesFromTheLogoToLoginSelect() {
		assertEquals(LoginSelectActivity.class.getName(), afterLogo().getComponent().getClassName());
	}

	@Test
	public void leavingTheLogoAndComingBackGoesOnToLoginSelect() {
		Host.mediaPlaysFor(1000);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Leaves the screen and comes back before any surface exists, as a user would while the
		// logo is showing.
		welcome.pause().stop().restart().start().resume();
		Host.createSurfaces(welcome.get().getWindow().getDecorView());
		// idle() runs only tasks already due, without moving the clock forward, yet the next
		// screen must already have been started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customisedTvWithoutActivationGoesToActivation() {
		// Value 2 selects the customised TV. Without an activation, the logo leads to
		// ActivationActivity instead of LoginSelectActivity.
		ConstantUrl.TV_VERSION_CONFIGURATION = 2;
		assertEquals(ActivationActivity.class.getName(), afterLogo().getComponent().getClassName());
	}
}
