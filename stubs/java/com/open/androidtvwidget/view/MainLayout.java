/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that draws its focused child last, so the scaled-up item covers its neighbours. */
public class MainLayout extends FrameLayout {

	public MainLayout(Context context) {
		this(context, null);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return RelativeMainLayout.focusedLast(indexOfChild(getFocusedChild()), childCount, i);
	}
}
