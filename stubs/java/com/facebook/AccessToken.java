// Plain stand-in for the Facebook SDK: a Facebook access token, as the stand-in login gives it.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
