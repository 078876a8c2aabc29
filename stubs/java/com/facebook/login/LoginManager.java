// Plain stand-in for the Facebook SDK's LoginManager: every login succeeds at once (on the main
// thread, as a real one would end) as the Facebook user with id FACEBOOK_USER_ID, whose access
// token is "fb-token:" + that id; the stub server knows it.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String FACEBOOK_USER_ID = "10001";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(new AccessToken("fb-token:" + FACEBOOK_USER_ID)));
                }
            }
        });
    }

    public void logOut() {
    }
}
