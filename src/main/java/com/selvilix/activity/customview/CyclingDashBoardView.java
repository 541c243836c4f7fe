/*
 * Draws a half-circle speed gauge from 0 to 50 km/h with three colored zones, 51 ticks, scale
 * labels, a two-tone needle and a shaded hub. setSpeed clamps the value, maps it to a target
 * needle angle and asks for a redraw. onDraw sizes every element from the smaller side of the
 * view, paints the dial and then calls animateProgress, which steps the needle toward its target
 * and posts another redraw until it arrives. The drawing helpers rely on onDraw having moved the
 * canvas origin to the dial centre and set size.
 */
package com.selvilix.activity.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CyclingDashBoardView extends View {
	private float speed;
	private float progress;
	private float targetProgress;
	private Paint shadowPaint;
	private Paint labelPaint;
	private Paint speedTextPaint;
	private Paint tickPaint;
	private Paint arcPaint;
	private Paint pointerPaint;
	private Paint hubPaint;
	/**
	 * The smaller of width and height, set in each onDraw; every length is scaled by size / 302,
	 * so the literal coordinates hold as written at a 302-pixel dial.
	 */
	private int size = 0;
	private int strokeWidth = 4;
	private int minorTickWidth = 2;
	private int majorTickWidth = 3;
	/**
	 * drawArc's 180 degrees is the 9 o'clock point, and the zone sweeps 72 + 72 + 36 fill the
	 * 180-degree totalSweep, ending at 3 o'clock.
	 */
	int startAngle = 180;
	float pointerAngle = 180;
	int totalSweep = 180;
	int zone1Sweep = 72;
	int zone2Sweep = 72;
	int zone3Sweep = 36;
	/**
	 * 50 steps of 3.6 degrees span 180 degrees, one step per km/h.
	 */
	float tickAngleStep = 3.6f;
	/**
	 * The helpers draw along the negative y axis (12 o'clock); rotating by -90 first moves that to
	 * 9 o'clock, the zero mark.
	 */
	int startRotation = -90;
	
	float needleAngle = 0.0f;
	float targetNeedleAngle = 0.0f;
	
	private int needleLength = 110;
	private int needleTail = 35;
	private int needleWidth = 12;
	
	private String speedText="0";
	private String speedUnit="km/h";

	// gray and white stops for the hub's sweep gradient
	private static final int[] GRADIENT_COLORS = {0xFFABABAB, 0xFFFCFCFC, 0xFFBBBBBB, 0xFFFAFAFA, 0xFFBBBBBB, 0xFFFEFEFE, 0xFFCCCCCC, 0xFFFAFAFA, 0xFFABABAB};
	
	private static final float[] SCALE_VALUES = {0, 10, 20, 30, 40, 50};
	private static final String[] SCALE_LABELS = {"0", "10", "20", "30", "40", "50"};
	
	private void updateSpeedText() {
		if(this.speed > (1024*1024)) {
			speedText = ((double)this.speed / (1024*1024)) + "";
			speedText+="00000"; 
			if (speedText.length() >= 5)
				speedText = speedText.substring(0, 5);
			speedUnit="km/h";
		}
		else {
			speedText = ((double)this.speed / (1024)) + "";
			speedText+="00000";
			if (speedText.length() >= 5)
				speedText = speedText.substring(0, 5);
			speedUnit="km/h";
		}
		// The text shown is the float's string form, so a speed of 12.5 shows "12.5" and 50 shows
		// "50.0".
		speedText=this.speed+"";
		speedUnit="km/h";
	}
	
	public CyclingDashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}
	public CyclingDashBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}
	public CyclingDashBoardView(Context context){
		super(context);
		initPaints(context);
	}
	@SuppressLint("NewApi")
	private void initPaints(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Older platforms do not draw mask filters such as BlurMaskFilter on
			// hardware-accelerated canvases, so the view uses a software layer.
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		BlurMaskFilter innerFilter = new BlurMaskFilter(1, Blur.INNER);
		BlurMaskFilter outerFilter = new BlurMaskFilter(1, Blur.SOLID);
		BlurMaskFilter hubFilter = new BlurMaskFilter(2, Blur.SOLID);

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Style.STROKE);
		tickPaint.setAntiAlias(true);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setColor(0xFFB5DE84);
		arcPaint.setAntiAlias(true);
		arcPaint.setMaskFilter(innerFilter);
		
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setStyle(Style.FILL_AND_STROKE);
		pointerPaint.setAntiAlias(true);
		pointerPaint.setMaskFilter(outerFilter);
		
		speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		speedTextPaint.setStyle(Style.FILL_AND_STROKE);
		speedTextPaint.setAntiAlias(true);
		speedTextPaint.setColor(0xFFEDA64B);
		
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Style.FILL_AND_STROKE);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(0xFFFFFFFF);
		
		hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hubPaint.setStyle(Style.FILL);
		hubPaint.setAntiAlias(true);
		// Centred at (0, 0), which after onDraw's translate is the dial centre, so the stops sweep
		// around the hub.
		Shader shader = new SweepGradient (0, 0, GRADIENT_COLORS, null);
		hubPaint.setShader(shader);
		hubPaint.setMaskFilter(hubFilter);
		
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Style.FILL_AND_STROKE);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(0x55000000);
		BlurMaskFilter blurFilter = new BlurMaskFilter(1, Blur.NORMAL);
		shadowPaint.setMaskFilter(blurFilter);
	}
	
	private void drawLabels(Canvas canvas) {
		// Integer arithmetic: 14 * size / 302 gives 28 at size 604 and 7 at size 151; the labels
		// sit at fixed offsets scaled the same way.
		labelPaint.setTextSize(14 * size / 302);
		canvas.drawText(SCALE_LABELS[0], -115 * size / 302, 5 * size / 302, labelPaint);
		canvas.drawText(SCALE_LABELS[1], -95 * size / 302, -60 * size / 302, labelPaint);
		canvas.drawText(SCALE_LABELS[2], -44 * size / 302, -100 * size / 302, labelPaint);
		
		canvas.drawText(SCALE_LABELS[3], 27 * size / 302, -100 * size / 302, labelPaint);
		canvas.drawText(SCALE_LABELS[4], 78 * size / 302, -60 * size / 302, labelPaint);
		canvas.drawText(SCALE_LABELS[5], 100 * size / 302, 5 * size / 302, labelPaint);
		
	}
	
	/**
	 * Called at the end of every onDraw; each branch that changes a value posts another
	 * invalidate, so redrawing repeats until both values reach their targets and then stops.
	 */
	private void animateProgress() {
		//first we deal with Progress
		if (progress != targetProgress) {
			if(progress < targetProgress) {
				progress+=1f;
				if(progress > targetProgress) {
					progress = targetProgress;
				}
			}
			else {
				progress = targetProgress;
			}
			postInvalidate();
		}
			
		//then we deal with Needle
		if(needleAngle != targetNeedleAngle) {
			// A rising needle more than 8 degrees away moves a fifth of the gap per frame,
			// otherwise 1 degree, and is clamped at the target: from 0 toward 90 it goes 18, 32.4,
			// 43.9 and so on, then single steps. A falling needle moves a sixth of the gap.
			if(needleAngle < targetNeedleAngle) {
				float diff = targetNeedleAngle - needleAngle; 
				if(diff > 8.0f) {
					needleAngle+=diff / 5;
				}
				else {
					needleAngle+=1f;
				}
				if(needleAngle > targetNeedleAngle) {
					needleAngle = targetNeedleAngle;
				}
			}
			if(needleAngle > targetNeedleAngle) {
				float diff = needleAngle - targetNeedleAngle;
				if(diff > 8.0f) {
					needleAngle-=diff / 6;
				}
				else {
					needleAngle-=1f;
				}
				if(needleAngle < targetNeedleAngle) {
					needleAngle = targetNeedleAngle;
				}
			}
			postInvalidate();
		}
		
	}
	
	private void drawTicks(Canvas canvas) {
		// 51 ticks cover 0 to 180 degrees: ticks 0 to 20 are white, 21 to 40 green and 41 to 50
		// red, near the zone arcs' 72- and 144-degree borders, and every tenth tick is a longer,
		// wider major tick at a label.
		int count = 51;
		canvas.save();
		// 0刻度从9点钟方向开始。
		canvas.rotate(startRotation);
		for (int i = 0; i < count; i++) {
			if (i < 21) {
				tickPaint.setColor(Color.rgb(244, 244, 244));
			} else if (i >= 21 && i < 41) {
				tickPaint.setColor(Color.rgb(26, 163, 91));
			} else {
				tickPaint.setColor(Color.rgb(204, 50, 50));
			}
			if (i % 10 == 0) {
				tickPaint.setStrokeWidth(majorTickWidth);
				canvas.drawLine(0, (float) ((-129*size/302) - strokeWidth/2), 0, -120*size/302, tickPaint);
			} else {
				tickPaint.setStrokeWidth(minorTickWidth);
				canvas.drawLine(0, (float) ((-129*size/302)), 0, -123*size/302, tickPaint);
			}
			canvas.rotate(tickAngleStep);
		}
		// tickPaint also strokes the zone arcs in onDraw, so the arc width is put back.
		tickPaint.setStrokeWidth(strokeWidth);
		canvas.restore();
	}
	
	private void updateNeedleTarget() {
		
		// Every band maps 10 km/h to 36 degrees, so the angle is 3.6 times the speed: 25 gives 72
		// + 5 * 36 / 10 = 90, the needle pointing straight up. A negative speed matches no branch
		// and keeps the previous target.
		if(this.speed > SCALE_VALUES[4]) {
			targetNeedleAngle = 144f + (this.speed - SCALE_VALUES[4]) * 36f / (SCALE_VALUES[5] - SCALE_VALUES[4]);
		}
		else if(this.speed > SCALE_VALUES[3]) {
			targetNeedleAngle = 108f + (this.speed - SCALE_VALUES[3]) * 36f / (SCALE_VALUES[4] - SCALE_VALUES[3]);
		}
		else if(this.speed > SCALE_VALUES[2]) {
			targetNeedleAngle = 72f + (this.speed - SCALE_VALUES[2]) * 36f / (SCALE_VALUES[3] - SCALE_VALUES[2]);
		}
		else if(this.speed > SCALE_VALUES[1]) {
			targetNeedleAngle = 36f  + (this.speed - SCALE_VALUES[1]) * 36f / (SCALE_VALUES[2] - SCALE_VALUES[1]);
		}
		else if(this.speed > SCALE_VALUES[0]) {
			targetNeedleAngle = 0f + (this.speed - SCALE_VALUES[0]) * 36f / (SCALE_VALUES[1] - SCALE_VALUES[0]);
		}
		else if(this.speed == SCALE_VALUES[0]) {
			targetNeedleAngle = 0f;
		}
		
	}
	
	private void drawSpeedText(Canvas canvas) {
		speedTextPaint.setTextSize(18 * size / 302);
		canvas.drawText(speedText + " " + speedUnit, -1.8f*speedTextPaint.getTextSize(), -45 * size / 302, speedTextPaint);
	}
	
	private void drawNeedle(Canvas canvas) {
		// Two mirrored triangles sharing the centre line, with the tip at -needleLength, the
		// widest point ±needleWidth at the pivot and the tail at needleTail; the halves get
		// different reds for a shaded look.
		Path topPart = new Path();
		topPart.moveTo(0, -needleLength);
		topPart.lineTo(needleWidth, 0);
		topPart.lineTo(1, needleTail);
		topPart.lineTo(0, needleTail);
		topPart.close();
		
		Path bottomPart = new Path();
		bottomPart.moveTo(0, -needleLength);
		bottomPart.lineTo(-needleWidth, 0);
		bottomPart.lineTo(-1, needleTail);
		bottomPart.lineTo(0, needleTail);
		bottomPart.close();
		canvas.save();
		// After the -90 rotation an angle of 0 points at the 9 o'clock zero mark, and needleAngle
		// turns the needle clockwise, reaching 3 o'clock at 180.
		canvas.rotate(startRotation);
		canvas.rotate(needleAngle);
		
		pointerPaint.setColor(0xFFAE0303);
		canvas.drawPath(topPart, pointerPaint);
		
		pointerPaint.setColor(0xFFDE0202);
		canvas.drawPath(bottomPart, pointerPaint);
		canvas.restore();
	}
	
	public float getProgress() {
		return progress;
	}

	public float getSpeed() {
		return speed;
	}
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		size = getWidth();
		if (getHeight() < getWidth()) {
			size = getHeight();
		}
		int extras = 4 * size / 302;
		canvas.translate(getWidth() / 2, getHeight() / 2 - extras);
		RectF outerOval = new RectF(-129 * size / 302, -129 * size / 302, 129 * size / 302, 129 * size / 302);
		RectF innerOval = new RectF(-19 * size / 302, -19 * size / 302, 19 * size / 302, 19 * size / 302);
		RectF shadowOval = new RectF(-20 * size / 302, -20 * size / 302, 20 * size / 302, 20 * size / 302);
		strokeWidth = 7 * size / 302;
		minorTickWidth = 3 * size / 302;
		majorTickWidth = 5 * size / 302;
		tickPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeWidth(strokeWidth);
		needleLength = 110 * size / 302;
		needleTail = 35 * size / 302;
		needleWidth = 12 * size / 302;
		pointerAngle = (progress * 180f) / 100.0f;
		pointerAngle = this.needleAngle;
		super.onDraw(canvas);
		tickPaint.setColor(Color.rgb(244, 244, 244));
		canvas.drawArc(outerOval, startAngle, zone1Sweep, false, tickPaint);
		tickPaint.setColor(Color.rgb(26, 163, 91));
		canvas.drawArc(outerOval, startAngle + zone1Sweep, zone2Sweep, false, tickPaint);
		tickPaint.setColor(Color.rgb(204, 50, 50));
		canvas.drawArc(outerOval, startAngle + zone1Sweep + zone2Sweep, zone3Sweep, false, tickPaint);
		
		this.drawTicks(canvas);
		this.drawLabels(canvas);
		this.drawNeedle(canvas);
		this.updateSpeedText();
		this.drawSpeedText(canvas);
		
		canvas.drawOval(shadowOval, shadowPaint);
		canvas.drawOval(innerOval, hubPaint);
		
		animateProgress();
	}
	public void setProgress(Float progress) {
		// Targets below 0 become 0 and 100 or more become 100; at 100 the current progress is set
		// too, so no animation runs.
		if (progress < 0) {
			targetProgress = 0;
		} else if (progress < 100) {
			targetProgress = progress;
		} else {
			targetProgress = 100;
			this.progress = 100;
		}
		this.postInvalidate();
	}
	public void setSpeed(float speed) {
		// Speeds of 50 and above are held at 50, the top of the scale; the target is recomputed
		// before the redraw so the next frame starts moving toward it.
		if(speed < 50) {
			this.speed = speed;
		}
		else {
			this.speed = 50.0f;
		}
		this.updateNeedleTarget();
		this.postInvalidate();
	}
}
