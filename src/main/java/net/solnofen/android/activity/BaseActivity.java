/*
 * Adds a navigateAfterLogin session call, made with this activity's class before LoadingActivity
 * sets up the window, layout and fragment.
 */
package net.solnofen.android.activity;

import android.os.Bundle;

import net.solnofen.android.helpers.SessionManager;

public abstract class BaseActivity extends LoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionManager.getInstance().navigateAfterLogin(this, false, getClass());

        super.onCreate(savedInstanceState);
    }
}
