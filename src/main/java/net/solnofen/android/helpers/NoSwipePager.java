package net.solnofen.android.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off at runtime while programmatic page changes still
 * work; paging starts enabled.
 */
public class NoSwipePager extends ViewPager {

    // true if we can swipe ViewPager horizontally, else false
    private boolean pagingEnabled = true;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Override onInterceptTouchEvent to enable and disable ViewPager scrolling
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, never intercepting lets child views keep receiving the whole gesture.
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    /**
     * Override touch event to enable and disable ViewPager scrolling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here consumes nothing, so a drag never moves the page.
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

}
