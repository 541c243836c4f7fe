/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.bridge;

/**
 * The effect for API 17 screens: the frame image only, without the shadow, with a settable
 * animation time.
 */
public class EffectNoDrawBridge extends OpenEffectBridge {

	public void setTranDurAnimTime(int time) {
		tranDurAnimTime = time;
	}

	@Override
	protected boolean drawShadow() {
		return false;
	}
}
