/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls, also under the obfuscated single-letter names some callers use.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws, each with the series renderer of the same index. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	/** The obfuscated name of {@link #addSeries}. */
	public void a(XYSeries s) {
		addSeries(s);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
