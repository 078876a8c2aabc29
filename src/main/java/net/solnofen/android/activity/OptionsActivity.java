/*
 * Hosts the options page in a single fragment, started through getStartIntent.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.solnofen.android.OptionsFragment;

public class OptionsActivity extends BaseActivity {


    public static Intent getStartIntent(Context context) {
        return new Intent(context, OptionsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // A new fragment on each call; nothing is cached.
        return OptionsFragment.newInstance();
    }


}
