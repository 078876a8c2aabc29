package net.solnofen.android.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ObjectsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A FrameLayout that stores the insets it receives through
 * {@link View#onApplyWindowInsets(WindowInsets)} or {@link View#fitSystemWindows(Rect)}
 * and passes them on to its visible children when measured.
 */
public class WindowInsetsFrameLayout extends FrameLayout {

    // Holds a WindowInsets on API 20 and above, a Rect below
    private Object mLastInsets;

    public WindowInsetsFrameLayout(Context context) {
        super(context);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Path used below API 20. Insets are stored and the view stays unpadded itself; returning true
     * marks them consumed so siblings do not apply them too.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Reuse insets object to limit allocation
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            // A Rect is kept only here, so on this path the stored object is always a Rect and can
            // be cast.
            if (mLastInsets == null) {
                mLastInsets = new Rect(insets);
            } else {
                ((Rect) mLastInsets).set(insets);
            }
            requestLayout();
        }
        return true;
    }

    @TargetApi(20)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            // The WindowInsets object is kept as is; on API 20+ the stored object is always
            // WindowInsets.
            mLastInsets = insets;
            requestLayout();
        }
        // The system-window part is consumed so parent handling stops here; children get the
        // stored copy during measure.
        return insets.consumeSystemWindowInsets();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLastInsets != null) {
            // The Rect and WindowInsets paths never mix, so the cast matches what was stored for
            // this API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                WindowInsets insets = (WindowInsets) mLastInsets;
                for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                    View childView = getChildAt(i);
                    // Gone children are skipped; a child made visible later gets the insets on the
                    // next measure.
                    if (childView.getVisibility() != View.GONE) {
                        childView.dispatchApplyWindowInsets(insets);
                    }
                }
            } else {
                // Pass a copy so the stored insets stay unchanged
                super.fitSystemWindows(new Rect((Rect) mLastInsets));
            }
        }
        // Insets go to the children first so any padding they apply is included in this measure
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
