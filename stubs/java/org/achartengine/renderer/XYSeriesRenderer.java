/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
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

	/** Each bar's value is written above it. */
	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	/** Bars are painted with a vertical gradient instead of the colour. */
	public void setGradientEnabled(boolean enabled) {
		gradientEnabled = enabled;
	}

	/** The colour at the y value start. */
	public void setGradientStart(double start, int color) {
		gradientStartValue = start;
		gradientStartColor = color;
	}

	/** The colour at the y value stop. */
	public void setGradientStop(double stop, int color) {
		gradientStopValue = stop;
		gradientStopColor = color;
	}
}
