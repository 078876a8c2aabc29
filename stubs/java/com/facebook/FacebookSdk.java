// Plain stand-in for the Facebook SDK (its login needs Facebook's app or site): only keeps the
// application id.
package com.facebook;

public class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
