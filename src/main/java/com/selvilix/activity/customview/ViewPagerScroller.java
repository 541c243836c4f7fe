/*
 * Slows ViewPager page changes by putting this scroller into the pager's private field via
 * reflection; it ignores any requested duration, always uses scrollDuration, and eases with a
 * quintic ease-out curve.
 */
package com.selvilix.activity.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 广告轮播的滚动器：换页动画放慢到 scrollDuration 毫秒
 */
public class ViewPagerScroller extends Scroller {
	private int scrollDuration = 1000;// 滑动时长

	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			// After t becomes t-1, t^5+1 maps 0 to 0 and 1 to 1, moving fast at first and slowing
			// to a stop; input 0.5 gives 0.96875.
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public ViewPagerScroller(Context context) {
		super(context, sInterpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	/** 替换ViewPager的滚动器 */
	public void attachTo(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
