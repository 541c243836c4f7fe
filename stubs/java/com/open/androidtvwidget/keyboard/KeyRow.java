/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.keyboard;

import java.util.ArrayList;
import java.util.List;

/** One row of keys. */
public class KeyRow {
	private final List<SoftKey> softKeys = new ArrayList<SoftKey>();

	public List<SoftKey> getSoftKeys() {
		return softKeys;
	}
}
