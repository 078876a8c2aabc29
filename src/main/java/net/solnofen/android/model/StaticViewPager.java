/*
 * Supplies a ViewPager with a fixed set of pages, one per layout listed in an array resource. Each
 * page is inflated when the pager asks for it and removed when the pager discards it.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StaticViewPager extends PagerAdapter {
    private Context mContext;
    private int[] mLayoutArray;

    public StaticViewPager(Context context, int resource)
    {
        mContext = context;

        // The resource must be an array of layout references; an entry that is not a resource
        // reference becomes 0.
        TypedArray a = mContext.getResources().obtainTypedArray(resource);
        int n = a.length();
        mLayoutArray = new int[n];
        for (int i = 0; i < n; ++i) {
            mLayoutArray[i] = a.getResourceId(i, 0);
        }
        // Recycled once the IDs are copied out; the TypedArray must not be used after this.
        a.recycle();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mLayoutArray.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The root of every listed layout must be a ViewGroup, or this cast throws. Inflating with
        // attachToRoot false applies the container's layout params, and addView then does the
        // attaching.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(mLayoutArray[position], container, false);

        container.addView(layout);
        // The view itself serves as the page key. That is why isViewFromObject compares by
        // identity and destroyItem can cast the key back to a View.
        return layout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
