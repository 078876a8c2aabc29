/*
 * Hosts a new ProfileDescriptionFragment in BaseActivity's fragment container and pads that
 * container for the keyboard once the base onCreate has run.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.ProfileDescriptionFragment;
import net.solnofen.android.R;
import net.solnofen.android.helpers.KeyboardPaddingHelper;

public class ProfileDescriptionActivity extends BaseActivity {
    /**
     * The intent carries no extras; nothing is passed to the screen.
     */
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, ProfileDescriptionActivity.class);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        return new ProfileDescriptionFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate, so that the container it pads can be looked up once the base
        // class has run.
        KeyboardPaddingHelper keyboardPaddingHelper = new KeyboardPaddingHelper(
                this,
                findViewById(R.id.fragment_container)
        );
    }
}
