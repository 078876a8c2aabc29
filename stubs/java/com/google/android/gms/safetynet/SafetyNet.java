// Plain stand-in for play-services-safetynet (its reCAPTCHA check needs Play services, absent
// here): hands out the stand-in SafetyNetClient.
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
