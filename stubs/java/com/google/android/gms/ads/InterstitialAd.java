// Plain stand-in for play-services-ads: no ad ever loads, so isLoaded() stays false and the app goes
// on without an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Like the real one with no ad loaded: shows nothing. */
    public void show() {
    }
}
