/*
 * Renders the TV treadmill menu on a 960x540 landscape mdpi screen with native graphics. It moves
 * focus onto one tile as a remote key would, then checks that the tile is scaled to 1.2 and that
 * the focus frame view adds pixels to the drawn window.
 */
package com.selvilix.activity.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selvilix.activity.mainpage.tv.TreadmillActivity;
import com.selvilix.ledongym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** FrameShowActivity as a TV menu joins it: the focused tile is scaled up and the focus frame drawn around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FrameShowActivityTest {

	@Test
	public void focusedTileIsScaledAndFramed() {
		TreadmillActivity menu = Robolectric.buildActivity(TreadmillActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // FrameShowActivity 每 200 ms 检查一次
		View tile = menu.findViewById(R.id.treadmill_teach);
		tile.requestFocusFromTouch(); // 遥控器按键离开触摸模式
		// A further second of main-looper time lets the focus change, and any scaling it posts,
		// settle before scaleX is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1.2f, tile.getScaleX(), 0.001f);

		View root = menu.getWindow().getDecorView();
		Bitmap framed = draw(root);
		// The window is drawn once with the frame view visible and once with it hidden; if the two
		// bitmaps differ, that view was drawing something.
		menu.mainUpView.setVisibility(View.INVISIBLE);
		assertFalse(framed.sameAs(draw(root))); // 焦点框画在放大的方块周围
	}

	/**
	 * Renders the whole tree into a new bitmap of the view's current size, so the view must
	 * already be laid out; a zero width or height makes createBitmap throw.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
