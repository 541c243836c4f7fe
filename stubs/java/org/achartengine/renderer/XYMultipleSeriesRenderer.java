/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** How a chart is drawn: ranges, axes, labels, margins, colours and one renderer per series (the fields are read by the charts). */
public class XYMultipleSeriesRenderer {
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public String chartTitle = "";
	public String xTitle = "";
	public String yTitle = "";
	public double[] range;
	public int labelsColor = Color.LTGRAY;
	public int axesColor = Color.LTGRAY;
	public int xLabels = 5;
	public int yLabels = 5;
	public Align xLabelsAlign = Align.CENTER;
	public Align yLabelsAlign = Align.CENTER;
	public float axisTitleTextSize = 12f;
	public float chartTitleTextSize = 15f;
	public float labelsTextSize = 10f;
	public float pointSize = 3f;
	public int[] margins = new int[] { 20, 30, 10, 20 };
	public int backgroundColor = Color.TRANSPARENT;
	public int marginsColor = Color.TRANSPARENT;
	public boolean showGrid;
	public boolean showAxes = true;
	public boolean showLegend = true;
	public boolean fitLegend;
	public boolean zoomEnabled = true;
	public boolean clickEnabled;
	public boolean panEnabled = true;
	public double barSpacing;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomEnabled = x || y;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	/** [xMin, xMax, yMin, yMax] */
	public void setRange(double[] range) {
		this.range = range.clone();
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabels(int n) {
		xLabels = n;
	}

	public void setYLabels(int n) {
		yLabels = n;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	/** [top, left, bottom, right] in px */
	public void setMargins(int[] margins) {
		this.margins = margins.clone();
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	/** The gap between bars as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	/** A text label on the x axis at x, in place of numbers. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}
}
