/*
 * Hosts a PasswordReminderFragment in LoadingActivity's fragment container, then adds keyboard
 * padding to that container in onCreate.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.PasswordReminderFragment;
import net.solnofen.android.R;
import net.solnofen.android.helpers.KeyboardPaddingHelper;

public class PasswordReminderActivity extends LoadingActivity {
    /**
     * No extras are put in the intent; the screen needs nothing passed to it.
     */
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, PasswordReminderActivity.class);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        return PasswordReminderFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Built after super.onCreate, because the container it pads is looked up only once the
        // base class has run.
        KeyboardPaddingHelper keyboardPaddingHelper = new KeyboardPaddingHelper(
                this,
                findViewById(R.id.fragment_container)
        );
    }
}
