/*
 * Stand-in for achartengine (org.achartengine) written for this project: only the members the app
 * calls.
 */
package org.achartengine.chart;

/** How the points of a line series are marked. */
public enum PointStyle {
	POINT
}
