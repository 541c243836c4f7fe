/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.bridge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.animation.ValueAnimator;

import com.open.androidtvwidget.view.MainUpView;

/**
 * The default effect of a {@link MainUpView}: the focused view is scaled up (the previous one back
 * to 1), and the frame image with its shadow is drawn around the focused view's scaled bounds.
 */
public class OpenEffectBridge {
	protected MainUpView mainUpView;
	protected Drawable upRectDrawable;
	protected Drawable shadowDrawable;
	protected Rect drawUpRectPadding;
	protected View focusView;
	protected int tranDurAnimTime = 300;

	/** Called by MainUpView when this bridge is installed. */
	public void onInitBridge(MainUpView view) {
		mainUpView = view;
	}

	public void setUpRectResource(int resId) {
		setUpRectDrawable(mainUpView.getResources().getDrawable(resId));
	}

	public void setUpRectDrawable(Drawable drawable) {
		upRectDrawable = drawable;
		mainUpView.invalidate();
	}

	public void setShadowResource(int resId) {
		shadowDrawable = mainUpView.getResources().getDrawable(resId);
		mainUpView.invalidate();
	}

	public void setDrawUpRectPadding(Rect rect) {
		drawUpRectPadding = new Rect(rect);
		mainUpView.invalidate();
	}

	/** Moves the frame from oldView to newView, scaling newView by scale and oldView back to 1. */
	public void setFocusView(View newView, View oldView, float scale) {
		if (oldView != null && oldView != newView) {
			animateScale(oldView, 1.0f);
		}
		focusView = newView;
		if (newView != null) {
			animateScale(newView, scale);
		}
		mainUpView.invalidate();
	}

	private void animateScale(View view, float scale) {
		ViewPropertyAnimator animator = view.animate().scaleX(scale).scaleY(scale).setDuration(tranDurAnimTime);
		animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mainUpView.invalidate();
			}
		});
		animator.start();
	}

	/** Draws the shadow and the frame around the focused view; false when nothing is focused. */
	public boolean onDrawMainUpView(Canvas canvas) {
		if (focusView == null || !focusView.isShown()) {
			return false;
		}
		Rect rect = focusRect();
		if (drawShadow() && shadowDrawable != null) {
			Rect pad = new Rect();
			shadowDrawable.getPadding(pad);
			shadowDrawable.setBounds(rect.left - pad.left, rect.top - pad.top, rect.right + pad.right,
					rect.bottom + pad.bottom);
			shadowDrawable.draw(canvas);
		}
		if (upRectDrawable != null) {
			Rect pad = drawUpRectPadding;
			if (pad == null) {
				pad = new Rect();
				upRectDrawable.getPadding(pad);
			}
			upRectDrawable.setBounds(rect.left - pad.left, rect.top - pad.top, rect.right + pad.right,
					rect.bottom + pad.bottom);
			upRectDrawable.draw(canvas);
		}
		return true;
	}

	/** Whether this effect draws the shadow image. */
	protected boolean drawShadow() {
		return true;
	}

	/** The focused view's bounds as drawn now (with its scale), in MainUpView coordinates. */
	protected Rect focusRect() {
		int[] up = new int[2];
		int[] loc = new int[2];
		mainUpView.getLocationInWindow(up);
		focusView.getLocationInWindow(loc);
		int left = loc[0] - up[0];
		int top = loc[1] - up[1];
		int w = Math.round(focusView.getWidth() * focusView.getScaleX());
		int h = Math.round(focusView.getHeight() * focusView.getScaleY());
		return new Rect(left, top, left + w, top + h);
	}
}
