/*
 * Tells a user whose account is premium that it is; its button, like back, returns to the main
 * screen, which shows the account as premium.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.solnofen.android.R;
import net.solnofen.android.helpers.SessionManager;

public class PremiumUpgradedActivity extends AppCompatActivity {
    /**
     * The intent carries no extras; the screen reads nothing from it.
     */
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, PremiumUpgradedActivity.class);
        return i;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish into the previous screen;
        // navigateAfterLogin picks the next screen from the application context, with this class
        // passed as the caller.
        SessionManager.getInstance().navigateAfterLogin(getApplicationContext(), true, PremiumUpgradedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag and the hidden action bar are both set before setContentView, so the
        // layout fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_premium_upgraded);

        Button backButton = findViewById(R.id.premium_upgraded_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button uses the same path as back, so both leave this screen the same way.
                onBackPressed();
            }
        });
    }
}
