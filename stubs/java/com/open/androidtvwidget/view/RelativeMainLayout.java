/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that draws its focused child last, so the scaled-up item covers its neighbours. */
public class RelativeMainLayout extends RelativeLayout {

	public RelativeMainLayout(Context context) {
		this(context, null);
	}

	public RelativeMainLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeMainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return focusedLast(indexOfChild(getFocusedChild()), childCount, i);
	}

	/** Drawing order with the child at index focused moved to the end. */
	static int focusedLast(int focused, int childCount, int i) {
		if (focused < 0 || focused >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return focused;
		}
		return i < focused ? i : i + 1;
	}
}
