/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the base class and
 * logs it instead of letting it crash the app.
 */
package com.cybezo.doc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 屏蔽默认控件触摸处理时抛出的IllegalArgumentException
 * 
 */
public class ImageTouchViewPager extends ViewPager {

	public ImageTouchViewPager(Context context) {
		super(context);
	}

	public ImageTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// After a caught exception the event counts as not handled.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// Not intercepting leaves the gesture to the child views.
		return false;
	}

}
