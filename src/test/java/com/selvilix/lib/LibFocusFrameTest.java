package com.selvilix.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.open.androidtvwidget.view.MainUpView;
import com.selvilix.ledongym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The focus frame (androidtvwidget stand-in) is drawn around the focused view, which is scaled up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibFocusFrameTest {

	@Test
	public void frameIsDrawnAroundFocusedView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		View item = new View(activity);
		root.addView(item, new FrameLayout.LayoutParams(100, 60));
		((FrameLayout.LayoutParams) item.getLayoutParams()).leftMargin = 100;
		((FrameLayout.LayoutParams) item.getLayoutParams()).topMargin = 100;
		MainUpView mainUpView = new MainUpView(activity);
		root.addView(mainUpView, new FrameLayout.LayoutParams(400, 300));
		activity.setContentView(root);
		mainUpView.setUpRectResource(R.drawable.test_rectangle);
		mainUpView.setShadowResource(R.drawable.item_shadow);
		Bitmap before = draw(root);

		mainUpView.setFocusView(item, null, 1.2f);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Bitmap after = draw(root);

		assertEquals(1.2f, item.getScaleX(), 0.001f);
		assertEquals(Color.TRANSPARENT, before.getPixel(150, 130));
		assertNotEquals(before.getPixel(150, 130), after.getPixel(150, 130));
		// 放大后的边框超出原来的范围（100..200），但不会到达远处
		assertNotEquals(Color.TRANSPARENT, after.getPixel(95, 130));
		assertEquals(Color.TRANSPARENT, after.getPixel(300, 250));
	}

	private static Bitmap draw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
