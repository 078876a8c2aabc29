/*
 * Screen shown for a forced update, based on LoadingActivity: createIntent gives a plain launch
 * intent and createFragment returns a new ForcedUpdateFragment.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.solnofen.android.ForcedUpdateFragment;

public class ForcedUpdateActivity extends LoadingActivity {
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, ForcedUpdateActivity.class);

        return i;
    }

    @Override
    protected Fragment createFragment() {
        return ForcedUpdateFragment.newInstance();
    }

}
