// Plain stand-in for play-services-ads (it needs Play services and the network): there is nothing
// to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
