// Stand-in for the unserved placeholderview library: size, place and stacking look of the swipe cards.
package com.mindorks.placeholderview;

import android.view.Gravity;
import android.view.ViewGroup;

public class SwipeDecor {
    int viewGravity = Gravity.CENTER;
    int marginTop;
    int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int viewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    float relativeScale;
    int paddingTop;

    public SwipeDecor setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    public SwipeDecor setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    /** Each card below the top one is drawn this much smaller (0.02 = 2% per card). */
    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }

    /** Each card below the top one is moved this many pixels down. */
    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }
}
