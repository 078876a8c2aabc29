// Plain stand-in for the Facebook SDK (its login needs Facebook's app or site): there is nothing
// to set up.
package com.facebook;

public class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }
}
