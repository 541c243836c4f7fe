/*
 * Draws a semicircular speed gauge: setSpeed clamps the value and schedules a redraw, and onDraw
 * repaints the whole face from the current speed. Every length is a 302-unit design value scaled
 * by size / 302 around the view centre, and the pointer is drawn last so it sits over the arcs,
 * ticks and labels.
 */
package com.selvilix.activity.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 跑步机速度仪表盘：0 到 16 km/h 的半圆表盘，从 9 点钟方向到 3 点钟方向，
 * 与 CyclingDashBoardView 同样按 302 px 表盘设计并按 size / 302 缩放。
 */
public class TreadmillDashBoardView extends View {
	private static final float MAX_SPEED = 16f;
	private static final String[] SCALE_LABELS = {"0", "4", "8", "12", "16"};
	private float speed;
	private Paint arcPaint;
	private Paint tickPaint;
	private Paint labelPaint;
	private Paint speedTextPaint;
	private Paint pointerPaint;
	private int size;

	public TreadmillDashBoardView(Context context) {
		super(context);
		initPaints();
	}

	public TreadmillDashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public TreadmillDashBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Style.STROKE);
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Style.STROKE);
		tickPaint.setColor(Color.rgb(244, 244, 244));
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xFFFFFFFF);
		speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		speedTextPaint.setColor(0xFFEDA64B);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setStyle(Style.FILL_AND_STROKE);
		pointerPaint.setColor(0xFFDE0202);
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		// 16 及以上显示为 16，负数显示为 0
		if (speed < 0) {
			this.speed = 0;
		} else if (speed < MAX_SPEED) {
			this.speed = speed;
		} else {
			this.speed = MAX_SPEED;
		}
		// postInvalidate rather than invalidate, so a caller off the UI thread can update the
		// gauge.
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		size = Math.min(getWidth(), getHeight());
		// A zero side means no layout yet, so drawing is skipped.
		if (size == 0) {
			return;
		}
		canvas.translate(getWidth() / 2, getHeight() / 2);
		float r = 129f * size / 302;
		RectF oval = new RectF(-r, -r, r, r);
		arcPaint.setStrokeWidth(7f * size / 302);
		// 三个区间：慢速、中速、快速
		arcPaint.setColor(Color.rgb(244, 244, 244));
		// Arcs start at 180°, 9 o'clock, and sweep clockwise: the first 72° covers 0–6.4 km/h, the
		// next 72° 6.4–12.8, and the last 36° 12.8–16, 180° in all.
		canvas.drawArc(oval, 180, 72, false, arcPaint);
		arcPaint.setColor(Color.rgb(26, 163, 91));
		canvas.drawArc(oval, 252, 72, false, arcPaint);
		arcPaint.setColor(Color.rgb(204, 50, 50));
		canvas.drawArc(oval, 324, 36, false, arcPaint);
		// 每 1 km/h 一个刻度，共 17 个
		canvas.save();
		// Rotating by -90° turns the upward tick at (0, -r) to 9 o'clock; each of the 16 steps
		// then adds 11.25°, ending at 3 o'clock, and every fourth tick is 12 units long instead of
		// 6.
		canvas.rotate(-90);
		tickPaint.setStrokeWidth(3f * size / 302);
		for (int i = 0; i <= 16; i++) {
			canvas.drawLine(0, -r, 0, -r + (i % 4 == 0 ? 12f : 6f) * size / 302, tickPaint);
			canvas.rotate(180f / 16);
		}
		canvas.restore();
		labelPaint.setTextSize(14f * size / 302);
		for (int i = 0; i < SCALE_LABELS.length; i++) {
			// Label i sits at angle π + π·i/4; for i=2 that is 3π/2, straight up, where "8" is
			// drawn at 0.75 r with fixed offsets to roughly centre the text.
			double a = Math.PI + Math.PI * i / (SCALE_LABELS.length - 1);
			canvas.drawText(SCALE_LABELS[i], (float) (Math.cos(a) * r * 0.75) - 7f * size / 302,
					(float) (Math.sin(a) * r * 0.75) + 5f * size / 302, labelPaint);
		}
		speedTextPaint.setTextSize(18f * size / 302);
		canvas.drawText(speed + " km/h", -1.8f * speedTextPaint.getTextSize(), -45f * size / 302, speedTextPaint);
		// 指针
		canvas.save();
		// Pointer angle is -90 + speed·180/16: 0 km/h points left, 8 gives 0° (straight up), 16
		// gives 90° (right).
		canvas.rotate(-90 + speed * 180f / MAX_SPEED);
		pointerPaint.setStrokeWidth(6f * size / 302);
		canvas.drawLine(0, 35f * size / 302, 0, -110f * size / 302, pointerPaint);
		canvas.restore();
		canvas.drawCircle(0, 0, 19f * size / 302, pointerPaint);
	}
}
