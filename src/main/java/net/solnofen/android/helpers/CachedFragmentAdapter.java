/*
 * Extends FragmentStatePagerAdapter to keep a map from pager position to the fragment now live
 * there. An entry is added once the superclass creates or restores a fragment, and removed before
 * the superclass destroys it.
 */
package net.solnofen.android.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class CachedFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by pager position, with at most one fragment for each position.
     */
    private SparseArray<Fragment> fragmentCache;

    public CachedFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragmentCache = new SparseArray<Fragment>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment item = (Fragment)super.instantiateItem(container, position);

        fragmentCache.put(position, item);

        return item;
    }
}
