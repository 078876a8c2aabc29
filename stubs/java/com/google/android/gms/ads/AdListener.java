// Plain stand-in for play-services-ads: told of an ad's events (here only failed loads happen).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
