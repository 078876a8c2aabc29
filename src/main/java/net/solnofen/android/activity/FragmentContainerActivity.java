/*
 * Hosts a single fragment the same way LoadingActivity does, but is built on NotificationActivity
 * so the host can take socket notifications. The session's navigateAfterLogin call runs first. The
 * superclass then sets full-screen mode, and a fragment is created only when none was restored.
 */
package net.solnofen.android.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import net.solnofen.android.R;
import net.solnofen.android.helpers.SessionManager;

public abstract class FragmentContainerActivity extends NotificationActivity {
    public RelativeLayout loadingPanel;

    protected abstract Fragment createFragment();

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    protected void onViewReady() {}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SessionManager.getInstance().navigateAfterLogin(this, false, getClass());

        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // loadingPanel stays null when the layout has no such view.
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);

        // A restored fragment is reused, so a configuration change does not add a second copy.
        if (fragment == null) {        //Fragment doesn't exist. Create one
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

        getSupportActionBar().hide();

        onViewReady();
    }
}
