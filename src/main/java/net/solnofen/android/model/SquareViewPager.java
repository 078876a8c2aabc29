/*
 * A ViewPager that lays itself out as a square.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SquareViewPager extends ViewPager {
    private int mCurrentPagePosition = 0;

    public SquareViewPager(Context context) {
        super(context);
    }

    public SquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec measures the height under the same constraint
        // as the width, so an exact width gives an equal height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
