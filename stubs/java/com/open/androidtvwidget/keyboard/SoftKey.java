/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.keyboard;

import android.graphics.RectF;

/** One key: the text it shows and commits, and its key code (ASCII for characters). */
public class SoftKey {
	private String keyLabel;
	private int keyCode;
	float weight = 1f;
	final RectF rect = new RectF();

	public SoftKey(String keyLabel, int keyCode) {
		this.keyLabel = keyLabel;
		this.keyCode = keyCode;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public void setKeyLabel(String keyLabel) {
		this.keyLabel = keyLabel;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
}
