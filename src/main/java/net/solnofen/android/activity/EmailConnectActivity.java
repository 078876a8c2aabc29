/*
 * Email-connect screen built on LoadingActivity. The fragment is created once and cached in a
 * field, and onCreate attaches a keyboard padding helper to the fragment container after the base
 * setup.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.EmailConnectFragment;
import net.solnofen.android.R;
import net.solnofen.android.helpers.KeyboardPaddingHelper;

public class EmailConnectActivity extends LoadingActivity {
    /**
     * Null until the first createFragment call; later calls return this same instance.
     */
    EmailConnectFragment fragment;
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, EmailConnectActivity.class);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        if (fragment == null) {
            fragment = EmailConnectFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        KeyboardPaddingHelper keyboardPaddingHelper = new KeyboardPaddingHelper(
                this,
                findViewById(R.id.fragment_container)
        );
    }
}
