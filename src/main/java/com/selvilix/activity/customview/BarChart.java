/*
 * Draws five speed values as bars against minutes 1 to 5, with axes, arrows, ticks and labels
 * placed from getWidth and getHeight around fixed 50-pixel margins. setActualSpeed replaces the
 * data and requests a redraw. onDraw recomputes barSlotWidth, then draws axes, ticks, labels and
 * bars in that order with one shared Paint.
 */
package com.selvilix.activity.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

	private static final String[] speedLabels = { "0", "10", "20", "30", "40",
			"50" };
	private static final String[] timeLabels = { "1", "2", "3", "4", "5" };
	private float barSlotWidth;
	/**
	 * Per instance, so each BarChart has its own array. Each new instance sets it to zeros in
	 * initPaint.
	 */
	private float[] actualSpeed;
	private Paint paint;

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BarChart(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * The Paint is shared by lines, paths, text and bars; drawLabels changes its text size to 25,
	 * which later text drawing keeps.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(255, 150, 0));
		paint.setStrokeWidth(5);
		actualSpeed = new float[] { 0, 0, 0, 0, 0 };
	}

	/**
	 * The plot span is height minus 150. Example: height 650 gives a span of 500 and ticks at y
	 * 500, 400, 300, 200 and 100 above the x axis at 600.
	 */
	private void drawTicks(Canvas canvas) {
		canvas.save();
		for (int i = 0; i < 5; i++) {
			canvas.drawLine(
					50,
					(getHeight() - 50 - (i + 1) * (getHeight() - 150) / 5),
					60,
					(getHeight() - 50 - (i + 1) * (getHeight() - 150) / 5),
					paint);
		}
		canvas.restore();
	}

	/**
	 * Speed labels sit 10 px below each tick's y so the text baseline lines up near the tick; each
	 * time label is centred roughly under its bar at slot offset barSlotWidth/3 + 21.
	 */
	private void drawLabels(Canvas canvas) {
		paint.setTextSize(25);
		canvas.drawText(speedLabels[0], 30, (getHeight() - 50), paint);
		canvas.drawText(speedLabels[1], 16,
				(getHeight() - 40 - ((getHeight() - 150) / 5)), paint);
		canvas.drawText(speedLabels[2], 16,
				(getHeight() - 40 - ((getHeight() - 150) * 2 / 5)), paint);
		canvas.drawText(speedLabels[3], 16,
				(getHeight() - 40 - ((getHeight() - 150) * 3 / 5)), paint);
		canvas.drawText(speedLabels[4], 16,
				(getHeight() - 40 - ((getHeight() - 150) * 4 / 5)), paint);
		canvas.drawText(speedLabels[5], 16,
				(getHeight() - 40 - ((getHeight() - 150))), paint);
		canvas.drawText(timeLabels[0], 50 + barSlotWidth / 3 + 21,
				(getHeight() - 20), paint);
		canvas.drawText(timeLabels[1], 50 + barSlotWidth + barSlotWidth / 3
				+ 21, (getHeight() - 20), paint);
		canvas.drawText(timeLabels[2], 50 + barSlotWidth * 2 + barSlotWidth / 3
				+ 21, (getHeight() - 20), paint);
		canvas.drawText(timeLabels[3], 50 + barSlotWidth * 3 + barSlotWidth / 3
				+ 21, (getHeight() - 20), paint);
		canvas.drawText(timeLabels[4], 50 + barSlotWidth * 4 + barSlotWidth / 3
				+ 21, (getHeight() - 20), paint);
		canvas.drawText("速度 / km/h", 80, 50, paint);
		canvas.drawText("时间 / minute", getWidth() - 155, getHeight() - 20, paint);
	}

	/**
	 * A speed of 50 fills the whole span. Example: height 650 and speed 25 give ratio 0.5 and a
	 * bar top at 600 − 250 = 350. Each bar fills the middle third of its slot, and values of 0 or
	 * less are skipped.
	 */
	private void drawBars(Canvas canvas) {
		for (int i = 0; i < actualSpeed.length; i++) {
			if (actualSpeed[i] > 0) {
				float heightRatio = (float) actualSpeed[i] / 50;
				canvas.drawRect(barSlotWidth / 3 + (i * barSlotWidth + 50),
						(getHeight() - 50 - (float) (heightRatio * (getHeight() - 150))),
						50 + i * barSlotWidth + 2 * barSlotWidth / 3,
						getHeight() - 50, paint);
				canvas.drawText(actualSpeed[i]+"",
						50 + i * barSlotWidth + barSlotWidth / 3 + 5,
						(getHeight() - 60 - (float) (heightRatio * (getHeight() - 150))), paint);
			}
		}
	}

	/**
	 * Returns the internal array itself, so changes to it appear at the next redraw.
	 */
	public float[] getActualSpeed() {
		return actualSpeed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 每个柱形所占的宽度
		barSlotWidth = (getWidth() - 150) / 5;
		super.onDraw(canvas);

		// 画Y轴
		canvas.drawLine(50, 50, 50, getHeight() - 50, paint);
		// 画三角箭头
		Path path = new Path();
		path.moveTo(50, 30);
		path.lineTo(40, 50);
		path.lineTo(60, 50);
		path.close();
		canvas.drawPath(path, paint);

		// 画X轴
		canvas.drawLine(50, getHeight() - 50, getWidth() - 50,
				getHeight() - 50, paint);

		// 画三角箭头
		Path path2 = new Path();
		path2.moveTo(getWidth() - 30, getHeight() - 50);
		path2.lineTo(getWidth() - 50, getHeight() - 60);
		path2.lineTo(getWidth() - 50, getHeight() - 40);
		path.close();
		canvas.drawPath(path2, paint);

		// 画X,Y轴刻度标记和坐标标签
		drawTicks(canvas);
		drawLabels(canvas);

		// 画数据表示的图像
		drawBars(canvas);
	}

	/**
	 * Keeps the caller's array reference. Null or any length other than 5 is ignored, but a redraw
	 * is still requested; postInvalidate can be called off the UI thread.
	 */
	public void setActualSpeed(float[] newSpeed) {
		if (newSpeed != null && newSpeed.length == 5) {
			actualSpeed = newSpeed;
		}
		postInvalidate();
	}
}
