/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;

/**
 * Bars from 0 to each point's y. STACKED draws the series of one x on top of each other in the same
 * slot; DEFAULT places them side by side.
 */
public class BarChart extends XYChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer sr) {
		int count = dataset.getSeriesCount();
		int index = 0;
		while (dataset.getSeriesAt(index) != series)
			index++;
		// 一个x单位的宽度，柱宽按间距缩小
		float slot = (float) (plot.width() / Math.max(1, xMax - xMin));
		float barWidth = (float) (slot / (1 + renderer.barSpacing));
		if (type == Type.DEFAULT && count > 1)
			barWidth /= count;
		paint.setStyle(Paint.Style.FILL);
		if (sr.gradientEnabled) {
			paint.setShader(new LinearGradient(0, toY(sr.gradientStartValue), 0, toY(sr.gradientStopValue),
					sr.gradientStartColor, sr.gradientStopColor, Shader.TileMode.CLAMP));
		} else {
			paint.setColor(sr.color);
		}
		float base = toY(Math.max(yMin, 0));
		for (int i = 0; i < series.getItemCount(); i++) {
			float cx = toX(series.getX(i));
			float left = type == Type.DEFAULT && count > 1 ? cx - barWidth * count / 2 + index * barWidth : cx - barWidth / 2;
			float top = Math.max(plot.top, toY(series.getY(i)));
			canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
		}
		paint.setShader(null);
		if (sr.displayChartValues) {
			DecimalFormat format = new DecimalFormat("0.##");
			paint.setColor(sr.color);
			paint.setTextSize(sr.chartValuesTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < series.getItemCount(); i++) {
				canvas.drawText(format.format(series.getY(i)), toX(series.getX(i)),
						Math.max(plot.top, toY(series.getY(i))) - 3, paint);
			}
		}
	}
}
