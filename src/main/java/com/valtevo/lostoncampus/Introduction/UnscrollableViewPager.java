/*
 * A ViewPager that ignores touch input while paging is disabled, which it is from construction, so
 * pages change only through setCurrentItem. setPagingEnabled(true) restores normal swiping.
 */
package com.valtevo.lostoncampus.Introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class UnscrollableViewPager extends ViewPager {
    private boolean pagingEnabled;

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);

        }

        // Never intercepting leaves every touch to the child page views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
