/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.open.androidtvwidget.bridge.OpenEffectBridge;

/**
 * The focus frame: a view laid over the screen that draws, through its effect bridge, a frame
 * image and shadow around the focused view, which is shown scaled up.
 */
public class MainUpView extends View {
	private OpenEffectBridge effectBridge;

	public MainUpView(Context context) {
		this(context, null);
	}

	public MainUpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setFocusable(false);
		setClickable(false);
		setEffectBridge(new OpenEffectBridge());
	}

	public void setEffectBridge(OpenEffectBridge bridge) {
		effectBridge = bridge;
		bridge.onInitBridge(this);
		invalidate();
	}

	public OpenEffectBridge getEffectBridge() {
		return effectBridge;
	}

	public void setUpRectResource(int resId) {
		effectBridge.setUpRectResource(resId);
	}

	public void setShadowResource(int resId) {
		effectBridge.setShadowResource(resId);
	}

	public void setDrawUpRectPadding(Rect rect) {
		effectBridge.setDrawUpRectPadding(rect);
	}

	public void setFocusView(View newView, View oldView, float scale) {
		effectBridge.setFocusView(newView, oldView, scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		effectBridge.onDrawMainUpView(canvas);
	}
}
