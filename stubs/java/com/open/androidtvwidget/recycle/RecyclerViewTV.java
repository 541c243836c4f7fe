/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView for TV screens; item selection and scrolling come from LinearLayoutManagerTV. */
public class RecyclerViewTV extends RecyclerView {

	public RecyclerViewTV(Context context) {
		super(context);
	}

	public RecyclerViewTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
