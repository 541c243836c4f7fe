/*
 * Horizontal scroll view that turns off arrow-key scrolling: arrowScroll always returns false,
 * reporting the key as unhandled so it is handled elsewhere.
 */
package com.selvilix.activity.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView{
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean arrowScroll(int direction) {
		return false;
	}
}
