/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * An x/y chart: background, margins, grid, axes, labels and axis titles; subclasses draw the
 * series inside the plot area.
 */
public abstract class XYChart {
	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	protected RectF plot;
	protected double xMin, xMax, yMin, yMax;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] m = renderer.margins;
		plot = new RectF(x + m[1], y + m[0], x + width - m[3], y + height - m[2]);
		computeRange();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (Color.alpha(renderer.backgroundColor) != 0) {
			paint.setColor(renderer.backgroundColor);
			canvas.drawRect(plot, paint);
		}
		if (Color.alpha(renderer.marginsColor) != 0) {
			paint.setColor(renderer.marginsColor);
			canvas.drawRect(x, y, x + width, plot.top, paint);
			canvas.drawRect(x, plot.bottom, x + width, y + height, paint);
			canvas.drawRect(x, plot.top, plot.left, plot.bottom, paint);
			canvas.drawRect(plot.right, plot.top, x + width, plot.bottom, paint);
		}
		drawGridAndLabels(canvas, paint);
		for (int i = 0; i < dataset.getSeriesCount() && i < renderer.seriesRenderers.size(); i++) {
			drawSeries(canvas, paint, dataset.getSeriesAt(i), renderer.seriesRenderers.get(i));
		}
		if (renderer.showAxes) {
			paint.setColor(renderer.axesColor);
			paint.setStrokeWidth(1f);
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		}
		// showLegend and fitLegend are never read, so no legend is drawn, unlike achartengine,
		// which draws the series titles in a legend under the plot when showLegend is set.
		paint.setColor(renderer.labelsColor);
		paint.setTextSize(renderer.axisTitleTextSize);
		if (renderer.chartTitle != null && renderer.chartTitle.length() > 0) {
			paint.setTextSize(renderer.chartTitleTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(renderer.chartTitle, plot.centerX(), y + renderer.chartTitleTextSize, paint);
			paint.setTextSize(renderer.axisTitleTextSize);
		}
		if (renderer.xTitle != null && renderer.xTitle.length() > 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(renderer.xTitle, plot.centerX(), y + height - 2, paint);
		}
		if (renderer.yTitle != null && renderer.yTitle.length() > 0) {
			canvas.save();
			canvas.rotate(-90, x + renderer.axisTitleTextSize, plot.centerY());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(renderer.yTitle, x + renderer.axisTitleTextSize, plot.centerY(), paint);
			canvas.restore();
		}
	}

	protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer);

	/** The range set on the renderer, else the one the data spans. */
	private void computeRange() {
		double[] r = renderer.range;
		if (r != null && r.length == 4 && r[1] > r[0] && r[3] > r[2]) {
			xMin = r[0];
			xMax = r[1];
			yMin = r[2];
			yMax = r[3];
			return;
		}
		xMin = yMin = Double.MAX_VALUE;
		xMax = yMax = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				xMin = Math.min(xMin, series.getX(i));
				xMax = Math.max(xMax, series.getX(i));
				yMin = Math.min(yMin, series.getY(i));
				yMax = Math.max(yMax, series.getY(i));
			}
		}
		if (xMin > xMax) {
			xMin = yMin = 0;
			xMax = yMax = 1;
		}
		yMin = Math.min(0, yMin);
		if (xMax == xMin)
			xMax = xMin + 1;
		if (yMax == yMin)
			yMax = yMin + 1;
	}

	protected float toX(double x) {
		return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
	}

	protected float toY(double y) {
		return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height());
	}

	private void drawGridAndLabels(Canvas canvas, Paint paint) {
		DecimalFormat format = new DecimalFormat("0.##");
		paint.setTextSize(renderer.labelsTextSize);
		paint.setStrokeWidth(1f);
		int gridColor = Color.argb(0x50, 0xc8, 0xc8, 0xc8);
		for (int i = 0; renderer.yLabels > 0 && i <= renderer.yLabels; i++) {
			double v = yMin + (yMax - yMin) * i / renderer.yLabels;
			float py = toY(v);
			if (renderer.showGrid) {
				paint.setColor(gridColor);
				canvas.drawLine(plot.left, py, plot.right, py, paint);
			}
			paint.setColor(renderer.labelsColor);
			paint.setTextAlign(renderer.yLabelsAlign);
			canvas.drawText(format.format(v), plot.left + 2, py - 2, paint);
		}
		for (int i = 0; renderer.xLabels > 0 && i <= renderer.xLabels; i++) {
			double v = xMin + (xMax - xMin) * i / renderer.xLabels;
			drawXLabel(canvas, paint, toX(v), format.format(v), gridColor);
		}
		for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
			drawXLabel(canvas, paint, toX(label.getKey()), label.getValue(), gridColor);
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, float px, String text, int gridColor) {
		if (renderer.showGrid) {
			paint.setColor(gridColor);
			canvas.drawLine(px, plot.top, px, plot.bottom, paint);
		}
		paint.setColor(renderer.labelsColor);
		paint.setTextAlign(renderer.xLabelsAlign);
		String[] lines = text.split("\n");
		for (int l = 0; l < lines.length; l++) {
			canvas.drawText(lines[l], px, plot.bottom - 2 - (lines.length - 1 - l) * renderer.labelsTextSize, paint);
		}
	}
}
