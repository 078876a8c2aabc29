/*
 * Keeps a view clear of the on-screen keyboard. On every global layout of the window's decor view,
 * it sets the view's bottom padding to the gap between the screen height and the bottom of the
 * visible window frame.
 */
package net.solnofen.android.helpers;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPaddingHelper {

    private View rootView;
    private View paddedView;

    public KeyboardPaddingHelper(Activity activity, View paddedView) {
        rootView = activity.getWindow().getDecorView();
        this.paddedView = paddedView;

        // Below KitKat no listener is registered, so the padding is never changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {

            Rect r = new Rect();

            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;

            // Example: a screen height of 1920 px and a visible bottom of 1100 px give 820 px of
            // padding.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight != 0) {
                // Writes only on change. Every write also sets the left, top and right padding to
                // 0.
                if (paddedView.getPaddingBottom() != keypadHeight) {
                    paddedView.setPadding(0, 0, 0, keypadHeight);
                }
            } else {
                if (paddedView.getPaddingBottom() != 0) {
                    paddedView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };

}
