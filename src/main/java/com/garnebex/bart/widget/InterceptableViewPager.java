/*
 * A ViewPager that leaves horizontal drags to map views, web views and views whose simple class
 * name is "r", instead of paging.
 */
package com.garnebex.bart.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.MapView;

public class InterceptableViewPager extends ViewPager {
	public InterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		Log.d(getClass().getSimpleName(), v.getClass().getSimpleName());
		// If the MapView class cannot be loaded, no child is treated as scrollable.
		try {
			Class.forName("com.google.android.gms.maps.MapView");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// A true result makes ViewPager leave the gesture to the child.
		return (v instanceof MapView) || (v.getClass().getSimpleName().equals("r"))
				|| (v instanceof WebView) || super.canScroll(v, checkV, dx, x, y);
	}
}
