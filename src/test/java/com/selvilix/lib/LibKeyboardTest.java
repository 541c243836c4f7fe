/*
 * Checks that CustomEditText's popup keyboard, steered only with D-pad keys, types characters into
 * the field, switches case, and lets the delete key remove the last character.
 */
package com.selvilix.lib;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.selvilix.activity.customview.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CustomEditText's popup keyboard (androidtvwidget SkbContainer stand-in) commits its keys to the field. */
@RunWith(RobolectricTestRunner.class)
public class LibKeyboardTest {

	@Test
	public void remoteKeysOnKeyboardCommitText() {
		// A bare activity hosts the field. Focusing and clicking the field opens the popup
		// keyboard, and idling the main looper lets the popup appear before any key arrives.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		CustomEditText edit = new CustomEditText(activity);
		root.addView(edit);
		activity.setContentView(root);
		edit.requestFocus();
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // "1"
		press(edit, KeyEvent.KEYCODE_DPAD_DOWN);
		press(edit, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // "w"
		press(edit, KeyEvent.KEYCODE_DPAD_DOWN);
		press(edit, KeyEvent.KEYCODE_DPAD_DOWN);
		press(edit, KeyEvent.KEYCODE_DPAD_LEFT);
		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // 大小写
		// The case switch stays on after its press, so the letters that follow, including the
		// later C and Z, come out upper case.
		press(edit, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(edit, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // "X"
		assertEquals("1wX", edit.getText().toString());

		press(edit, KeyEvent.KEYCODE_DEL);
		assertEquals("1w", edit.getText().toString());

		// The keyboard's selection is still on X after the delete, so one step right reaches C and
		// two steps left from there reach Z.
		press(edit, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // "C"（键码 67，同删除键）
		press(edit, KeyEvent.KEYCODE_DPAD_LEFT);
		press(edit, KeyEvent.KEYCODE_DPAD_LEFT);
		press(edit, KeyEvent.KEYCODE_DPAD_CENTER); // "Z"（键码 90，同大小写键）
		assertEquals("1wCZ", edit.getText().toString());
	}

	/**
	 * Calls the field's own key handlers directly, a down then an up, rather than dispatching the
	 * keys through the window.
	 */
	private static void press(CustomEditText edit, int keyCode) {
		edit.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		edit.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
