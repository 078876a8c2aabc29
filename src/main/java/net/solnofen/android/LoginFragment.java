/*
 * Runs the Facebook side of the login through the Facebook SDK. The callback manager made in
 * onCreate must be handed every activity result, or the SDK never calls the callback registered
 * with it. The Facebook token is stored, then sent as "accessToken"; a server token is saved
 * before the session manager takes over. A 404 from the server replaces the whole task with
 * signup.
 */
package net.solnofen.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.solnofen.android.activity.EmailConnectActivity;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AccessTokenResponse;

/**
 * Start of the login: email goes on to EmailConnectActivity, Facebook logs in here with the
 * Facebook access token. A token the server knows no account for leads to SignupActivity, which
 * signs up with the stored Facebook token.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Created in onCreate and fed each activity result by onActivityResult; the login result
     * reaches the FacebookCallback registered in onCreate only through it.
     */
    private CallbackManager callbackManager;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void loginWithFacebookToken(final String facebookToken) {
        // The application context is kept so the callback can still save the token and redirect
        // after the fragment is gone.
        final Context context = this.context.getApplicationContext();
        // Saved before the server call, so the token is stored whether or not the server knows an
        // account for it; the signup path depends on it being there.
        SharedPrefManager.getInstance(context).saveFacebookAccessToken(facebookToken);

        Map<String, String> params = new HashMap<>();
        params.put("accessToken", facebookToken);
        UserRepository.getInstance(context).loginWithFacebookToken(getBaseActivity(), params, new ResponseCallback<AccessTokenResponse>() {
            @Override
            public void onSuccess(AccessTokenResponse response) {
                // The server's access token is saved before refreshAndRedirect runs, so it is in
                // place when that call starts.
                SharedPrefManager.getInstance(context).saveAccessToken(response.getAccess_token());
                SessionManager.getInstance().refreshAndRedirect(context, getBaseActivity());
            }

            @Override
            public void onFail(RestError error) {
                // 404: no account for this Facebook user yet, as in SignupFragment.
                if (error != null && error.getStatusCode() == 404) {
                    Intent signupIntent = SignupActivity.createIntent(context);
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK drops the current task, so back cannot return to the login
                    // screens.
                    signupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(signupIntent);
                } else {
                    // Any other failure, including a null error, only shows an alert and leaves
                    // this screen open.
                    showAlert(R.string.unexpected_error_text);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginWithFacebookToken(loginResult.getAccessToken().getToken());
            }

            // Closing the Facebook dialog does nothing, so the user stays on this screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showAlert(R.string.unexpected_error_text);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the result of the Facebook login dialog would never reach the callback
        // manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);

        Button emailButton = v.findViewById(R.id.login_fragment_email_button);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(EmailConnectActivity.createIntent(context));
            }
        });

        Button facebookButton = v.findViewById(R.id.login_fragment_facebook_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the fragment makes the dialog's result arrive in this fragment's
                // onActivityResult; only the public profile and email permissions are asked for.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("public_profile", "email"));
            }
        });
        return v;
    }

}
