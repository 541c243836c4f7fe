/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.XYChart;

/** The view that draws a chart on its canvas; repaint() redraws it after data changes. */
public class GraphicalView extends View {
	private final XYChart chart;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.reset();
		chart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), paint);
	}

	/** Redraws the chart; callable from any thread. */
	public void repaint() {
		postInvalidate();
	}
}
