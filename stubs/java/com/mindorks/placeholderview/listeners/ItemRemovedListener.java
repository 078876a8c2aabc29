// Stand-in for the unserved placeholderview library: told how many cards remain after one is swiped away.
package com.mindorks.placeholderview.listeners;

public interface ItemRemovedListener {
    void onItemRemoved(int count);
}
