/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** A smoothed line through the points; smoothness (0..0.5) sets how far the curve bends. */
public class CubicLineChart extends XYChart {
	private final float smoothness;

	public CubicLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer);
		this.smoothness = smoothness;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer sr) {
		int n = series.getItemCount();
		if (n == 0)
			return;
		float[] xs = new float[n];
		float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			xs[i] = toX(series.getX(i));
			ys[i] = toY(series.getY(i));
		}
		Path path = new Path();
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < n; i++) {
			// 控制点取相邻点连线方向，按平滑度偏移
			int p = Math.max(0, i - 2);
			int q = Math.min(n - 1, i + 1);
			float c1x = xs[i - 1] + (xs[i] - xs[p]) * smoothness;
			float c1y = ys[i - 1] + (ys[i] - ys[p]) * smoothness;
			float c2x = xs[i] - (xs[q] - xs[i - 1]) * smoothness;
			float c2y = ys[i] - (ys[q] - ys[i - 1]) * smoothness;
			path.cubicTo(c1x, c1y, c2x, c2y, xs[i], ys[i]);
		}
		paint.setColor(sr.color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sr.lineWidth);
		canvas.save();
		canvas.clipRect(plot);
		canvas.drawPath(path, paint);
		paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		for (int i = 0; i < n; i++) {
			// Each point gets a circle pointSize across, whatever point style its series has;
			// achartengine instead marks the points by the series' point style.
			canvas.drawCircle(xs[i], ys[i], renderer.pointSize / 2, paint);
		}
		canvas.restore();
		paint.setStyle(Paint.Style.FILL);
	}
}
