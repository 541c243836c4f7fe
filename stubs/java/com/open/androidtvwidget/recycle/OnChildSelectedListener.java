/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Told when an item of a RecyclerView takes focus: the item view, its position and the scroll done. */
public interface OnChildSelectedListener {
	void onChildSelected(RecyclerView parent, View focusView, int position, int dy);
}
