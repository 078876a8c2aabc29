// Plain stand-in for play-services-ads: told of an ad's events (here none happen).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
