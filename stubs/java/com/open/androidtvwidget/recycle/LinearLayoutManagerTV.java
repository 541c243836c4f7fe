/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that reports each item taking focus to its OnChildSelectedListener and
 * scrolls the list so the item stays inside the left/right (top/bottom when vertical) paddings.
 */
public class LinearLayoutManagerTV extends LinearLayoutManager {
	private OnChildSelectedListener onChildSelectedListener;
	private int leftPadding;
	private int rightPadding;

	public LinearLayoutManagerTV(Context context) {
		super(context);
	}

	public void setOnChildSelectedListener(OnChildSelectedListener listener) {
		onChildSelectedListener = listener;
	}

	public void setLeftPadding(int padding) {
		leftPadding = padding;
	}

	public void setRightPadding(int padding) {
		rightPadding = padding;
	}

	@Override
	public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
		int scroll;
		if (getOrientation() == HORIZONTAL) {
			scroll = scrollToShow(getDecoratedLeft(child), getDecoratedRight(child), getWidth());
			if (scroll != 0)
				parent.smoothScrollBy(scroll, 0);
		} else {
			scroll = scrollToShow(getDecoratedTop(child), getDecoratedBottom(child), getHeight());
			if (scroll != 0)
				parent.smoothScrollBy(0, scroll);
		}
		if (onChildSelectedListener != null) {
			onChildSelectedListener.onChildSelected(parent, child, getPosition(child), scroll);
		}
		return true;
	}

	private int scrollToShow(int start, int end, int size) {
		if (start < leftPadding)
			return start - leftPadding;
		if (end > size - rightPadding)
			return Math.min(end - (size - rightPadding), start - leftPadding);
		return 0;
	}
}
