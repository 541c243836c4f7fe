/*
 * Builds a BarChartBuilder chart on a plain activity and draws it into a 400×300 bitmap with
 * native graphics, once empty and once after bars are added. It then checks that the image changed
 * where a bar should stand. The static date list is reset first because it is shared across tests.
 */
package com.selvilix.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.logic.packaging.BarChartBuilder;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertTrue;

/** BarChartBuilder's stacked bar chart (achartengine stand-in) draws its bars on a canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibChartTest {

	@Test
	public void barChartDrawsAddedBars() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The list is static, so entries from other tests are cleared before two dates are added.
		DataCentebean.LDate.clear();
		DataCentebean.LDate.add(new Date(1700000000000L));
		DataCentebean.LDate.add(new Date(1700086400000L));
		BarChartBuilder builder = new BarChartBuilder(activity);
		builder.createSeries("");
		builder.configureChart(31, 250, "里程曲线", "", "", -1, -1, 0, -1, 0xff334455, "01", "15", "31", 125);
		// The same view is drawn before and after addData, so any difference comes from the added
		// bars.
		GraphicalView chart = builder.createChartView();
		Bitmap empty = draw(chart);
		builder.addData(Arrays.asList(1.0, 2.0, 10.0), Arrays.asList(200.0, 100.0, 240.0));
		Bitmap bars = draw(chart);
		// 柱子所在位置（x=10，y 在 0..240 之间）由空白变为有色
		int x = 400 * 10 / 31;
		assertTrue(!bars.sameAs(empty));
		assertTrue(bars.getPixel(x, 200) != empty.getPixel(x, 200));
	}

	/**
	 * Measures exactly 400×300 and lays the view out before drawing. Without that the view would
	 * have no size and draw nothing.
	 */
	private static Bitmap draw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
