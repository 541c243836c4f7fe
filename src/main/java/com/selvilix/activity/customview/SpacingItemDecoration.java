/*
 * Adds space pixels to the left of every item except adapter position 0, so spacing falls between
 * items and never before the first one.
 */
package com.selvilix.activity.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距（像素）
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int space;

	public SpacingItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) != 0) {
			outRect.left = space;
		}
	}
}
