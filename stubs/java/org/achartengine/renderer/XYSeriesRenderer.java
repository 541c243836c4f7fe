/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls, also under the obfuscated single-letter names some callers use.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one series is drawn (the fields are read by the charts). */
public class XYSeriesRenderer {
	public int color = 0xff3366cc;
	public boolean fillPoints;
	public PointStyle pointStyle = PointStyle.POINT;
	public float lineWidth = 1f;
	public boolean displayChartValues;
	public float chartValuesTextSize = 10f;
	public boolean gradientEnabled;
	public double gradientStartValue;
	public int gradientStartColor;
	public double gradientStopValue;
	public int gradientStopColor;

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	/** setColor */
	public void a(int color) {
		setColor(color);
	}

	/** setFillPoints */
	public void b(boolean fill) {
		setFillPoints(fill);
	}

	/** setPointStyle */
	public void a(PointStyle style) {
		setPointStyle(style);
	}

	/** setLineWidth */
	public void a(float width) {
		setLineWidth(width);
	}

	/** setDisplayChartValues: each bar's value is written above it. */
	public void c(boolean display) {
		displayChartValues = display;
	}

	/** setChartValuesTextSize */
	public void b(float size) {
		chartValuesTextSize = size;
	}

	/** setGradientEnabled: bars are painted with a vertical gradient instead of the colour. */
	public void a(boolean enabled) {
		gradientEnabled = enabled;
	}

	/** setGradientStart: the colour at the y value start. */
	public void a(double start, int color) {
		gradientStartValue = start;
		gradientStartColor = color;
	}

	/** setGradientStop: the colour at the y value stop. */
	public void b(double stop, int color) {
		gradientStopValue = stop;
		gradientStopColor = color;
	}
}
