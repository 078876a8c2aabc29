/*
 * Hosts the signup fragment and configures it from optional launch extras that hold an email, a
 * name and a password. When all three are present and non-empty, they are copied into the fragment
 * with reCAPTCHA turned on. When any is missing, the screen stays open only if a Facebook access
 * token is stored, and then reCAPTCHA is turned off; otherwise the user is sent to the login
 * screen.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.SignupFragment;
import net.solnofen.android.model.SharedPrefManager;

public class SignupActivity extends LoadingActivity {

    private String connectEmail;

    private String connectName;

    private String connectPassword;

    private SignupFragment signupFragment;

    public SignupActivity() {
    }

    public static Intent createIntent(Context context){
        return new Intent(context, SignupActivity.class);
    }
    
    /**
     * All three values must be non-empty for onCreate to accept them; a null or empty value counts
     * as absent.
     */
    public static Intent createIntent(Context context, String email, String name, String password) {
        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("EMAIL_CONNECT_NAME", name);
        intent.putExtra("EMAIL_CONNECT_EMAIL", email);
        intent.putExtra("EMAIL_CONNECT_PASSWORD", password);

        return intent;
    }

    /**
     * Does nothing until the fragment exists. The base onCreate calls createFragment before the
     * extras are read, so the first call here sees null credentials and applies only the Facebook
     * rule. The call at the end of onCreate then copies the real values.
     */
    private void applyCredentials(){
        if (signupFragment == null)
        {
            return;
        }

        if (
                (connectEmail == null || connectEmail.equals("")) ||
                (connectName == null || connectName.equals("")) ||
                (connectPassword == null || connectPassword.equals(""))
            )
        {
            // Signed in with Facebook
            if (!SharedPrefManager.getInstance(getApplicationContext()).getFacebookAccessToken().equals(""))
            {
                signupFragment.useRecaptcha = false;
            }

            return;
        }

        signupFragment.useRecaptcha = true;
        signupFragment.email = connectEmail;
        signupFragment.name = connectName;
        signupFragment.password = connectPassword;
    }

    @Override
    protected Fragment createFragment() {
        if (signupFragment == null) {
            signupFragment = SignupFragment.newInstance();
        }

        applyCredentials();

        return signupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey("EMAIL_CONNECT_NAME")) {
                connectName = arguments.getString("EMAIL_CONNECT_NAME");
            }

            if (arguments.containsKey("EMAIL_CONNECT_EMAIL")) {
                connectEmail = arguments.getString("EMAIL_CONNECT_EMAIL");
            }

            if (arguments.containsKey("EMAIL_CONNECT_PASSWORD")) {
                connectPassword = arguments.getString("EMAIL_CONNECT_PASSWORD");
            }
        }

        // With incomplete credentials and no stored Facebook token there is nothing to sign up
        // with. The task is cleared back to the login screen, and this activity finishes before
        // applyCredentials runs.
        if (
                (connectEmail == null || connectEmail.equals("")) ||
                (connectName == null || connectName.equals("")) ||
                (connectPassword == null || connectPassword.equals(""))
            ) {

            if (SharedPrefManager.getInstance(getApplicationContext()).getFacebookAccessToken().equals("")) {
                Intent intent = LoginActivity.createIntent(getApplicationContext());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return;
            }
        }

        applyCredentials();
    }
}
