/*
 * Login screen that shows the fragment returned by its createFragment hook and, once created, sets
 * the Facebook SDK application id from a string resource so later Facebook calls use it.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;

import net.solnofen.android.LoginFragment;
import net.solnofen.android.R;

public class LoginActivity extends LoadingActivity {
    /**
     * Builds an explicit intent for this screen with no extras; callers start it with the returned
     * intent.
     */
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, LoginActivity.class);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        return LoginFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
    }
}
