/*
 * Runs a three-stage password recovery: the user enters an email to receive a reset code, enters
 * that six-character code, then sets a new password, after which the returned access token is
 * stored and the preloader screen started. Each submit method validates its input locally, shows
 * the loading view, asks the host activity for a reCAPTCHA token, and only inside that callback
 * calls the matching UserRepository method. The email and the accepted code are kept in fields
 * between stages, so the stages must run in order: the code check reuses the email, and the
 * password reset reuses both. Stages are layout panels switched by visibility, and server failures
 * appear through showError in the current stage's error label.
 */
package net.solnofen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solnofen.android.activity.PasswordReminderActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AccessTokenResponse;

public class PasswordReminderFragment extends BaseFragment implements LoadingView {

    private ImageButton backButton;
    /**
     * Panels for each stage; server callbacks advance the flow by hiding the current panel and
     * showing the next.
     */
    private LinearLayout emailStep;
    private LinearLayout pinStep;
    private LinearLayout newPasswordStep;
    private RelativeLayout completedStep;

    private EditText emailEditText;
    private EditText pinEditText;
    private EditText newPasswordEditText;
    private EditText newPasswordRepeatEditText;

    private TextView emailErrorText;
    private TextView pinErrorText;
    private TextView newPasswordErrorText;

    private Button resetButton;
    private Button pinConfirmButton;
    private Button setNewPasswordButton;
    private Button backToLoginButton;

    /**
     * Lower-cased address taken at the email stage and sent again with the code and with the new
     * password.
     */
    private String email;
    /**
     * Set only after the server accepts the code, and then sent with the new password.
     */
    private String verificationCode;
    private String recaptchaToken;

    public static PasswordReminderFragment newInstance() {
        return new PasswordReminderFragment();
    }

    /**
     * Hides all three error labels first so at most one message shows at a time, then fills and
     * shows the given label.
     */
    private void showError(TextView field, String text) {
        emailErrorText.setVisibility(View.GONE);
        pinErrorText.setVisibility(View.GONE);
        newPasswordErrorText.setVisibility(View.GONE);

        field.setText(text);
        field.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the reCAPTCHA callback in submitEmail, once params holds the email and the token.
     * True moves from the email panel to the code panel; false means the address was not found.
     * Every path hides the loading view that submitEmail showed.
     */
    private void sendResetEmail(Map<String, String> params) {
        UserRepository.getInstance(context).forgotPassword(getBaseActivity(), params, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                PasswordReminderFragment.this.hideLoading();

                if (result) {
                    PasswordReminderFragment.this.emailStep.setVisibility(View.GONE);
                    PasswordReminderFragment.this.pinStep.setVisibility(View.VISIBLE);
                } else {
                    showError(emailErrorText, getString(R.string.forgot_password_fragment_error_email_not_found));
                }
            }

            @Override
            public void onFail(RestError err) {
                PasswordReminderFragment.this.hideLoading();
                showError(emailErrorText, getString(R.string.forgot_password_fragment_error_fail));
            }
        });
    }

    private void submitEmail() {
        // Lower-cases with a fixed English locale so the address does not change with the device
        // language, for example the Turkish dotted and dotless i; the result is kept in the field
        // for later stages.
        email = this.emailEditText.getText().toString().toLowerCase(Locale.ENGLISH);

        // Empty and malformed addresses are rejected before any network call; each case marks the
        // field, focuses it and returns without showing the loading view.
        if (email.equals("")) {
            emailEditText.setError(getResources().getString(R.string.email_connect_fragment_error_email_empty));
            emailEditText.requestFocus();
            return;
        } else if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.email_connect_fragment_error_email_invalid));
            emailEditText.requestFocus();
            return;
        }

        // Shown before the reCAPTCHA request and hidden again only by the repository callbacks in
        // sendResetEmail.
        showLoading();

        // Final so the anonymous reCAPTCHA callback can add the token to this same map before
        // sending it.
        final Map<String, String> params = new HashMap<>();
        params.put("email", email);

        try {
            // The reset request waits for reCAPTCHA: the token is stored under recaptchaToken and
            // only then is sendResetEmail called.
            getHostActivity(PasswordReminderActivity.class).verifyRecaptcha(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    params.put("recaptchaToken", data);

                    sendResetEmail(params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On true, the code is read from the field again, stored as verificationCode, and the code
     * panel is replaced by the new-password panel; false or a failed request shows an error under
     * the code field.
     */
    private void verifyPin(Map<String, String> params) {
        UserRepository.getInstance(context).validatePin(getBaseActivity(), params, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                PasswordReminderFragment.this.hideLoading();

                if (result) {
                    PasswordReminderFragment.this.verificationCode = PasswordReminderFragment.this.pinEditText.getText().toString();

                    PasswordReminderFragment.this.pinStep.setVisibility(View.GONE);
                    PasswordReminderFragment.this.newPasswordStep.setVisibility(View.VISIBLE);
                } else {
                    showError(pinErrorText, getString(R.string.forgot_password_fragment_error_pin_invalid));
                }
            }

            @Override
            public void onFail(RestError err) {
                PasswordReminderFragment.this.hideLoading();
                showError(pinErrorText, getString(R.string.forgot_password_fragment_error_fail));
            }
        });
    }

    private void submitPin() {
        // The code must be exactly six characters, so "12345" or "1234567" is rejected here
        // without any request.
        if (this.pinEditText.getText().toString().equals("")) {
            pinEditText.setError(getResources().getString(R.string.email_connect_fragment_error_email_empty));
            pinEditText.requestFocus();
            return;
        } else if (this.pinEditText.getText().toString().length() != 6) {
            pinEditText.setError(getString(R.string.email_connect_fragment_error_pin_length));
            pinEditText.requestFocus();
            return;
        }

        showLoading();

        // Carries the email saved at the first stage plus the typed code; the recaptchaToken entry
        // is replaced by the fresh token in the callback below.
        final Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", this.pinEditText.getText().toString());
        params.put("recaptchaToken", recaptchaToken);

        try {
            getHostActivity(PasswordReminderActivity.class).verifyRecaptcha(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    params.put("recaptchaToken", data);

                    verifyPin(params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null response means success: the access token is saved and the preloader started with
     * NEW_TASK and SINGLE_TOP, then the method returns. A null response, or any exception in that
     * block, falls through to the generic failure message.
     */
    private void resetPassword(Map<String, String> params) {
        UserRepository.getInstance(context).recoverPassword(getBaseActivity(), params, new ResponseCallback<AccessTokenResponse>() {
            @Override
            public void onSuccess(AccessTokenResponse data) {
                PasswordReminderFragment.this.hideLoading();

                try {
                    if (data != null) {
                        SharedPrefManager.getInstance(context).saveAccessToken(data.getAccess_token());

                        Intent intent = PreloaderActivity.createIntent(context);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getHostActivity(PasswordReminderActivity.class).startActivity(intent);

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showError(newPasswordErrorText, getString(R.string.forgot_password_fragment_error_fail));
            }

            @Override
            public void onFail(RestError err) {
                PasswordReminderFragment.this.hideLoading();
                showError(newPasswordErrorText, getString(R.string.forgot_password_fragment_error_fail));
            }
        });
    }

    private void submitNewPassword() {
        // Checks run in order: the new password must be non-empty and at least five characters,
        // then the repeat must be non-empty and equal. For example "abcd" fails on length, and
        // "abcde" with repeat "abcdf" fails on match.
        if (this.newPasswordEditText.getText().toString().equals("")) {
            newPasswordEditText.setError(getResources().getString(R.string.email_connect_fragment_error_password_empty));
            newPasswordEditText.requestFocus();
            return;
        } else if (this.newPasswordEditText.getText().toString().length() < 5) {
            newPasswordEditText.setError(getResources().getString(R.string.email_connect_fragment_error_password_length));
            newPasswordEditText.requestFocus();
            return;
        }
        if (this.newPasswordRepeatEditText.getText().toString().equals("")) {
            newPasswordRepeatEditText.setError(getResources().getString(R.string.email_connect_fragment_error_password_repeat_empty));
            newPasswordRepeatEditText.requestFocus();
            return;
        } else if (!this.newPasswordRepeatEditText.getText().toString().equals(this.newPasswordEditText.getText().toString())) {
            newPasswordRepeatEditText.setError(getResources().getString(R.string.email_connect_fragment_error_password_repeat_match));
            newPasswordRepeatEditText.requestFocus();
            return;
        }

        showLoading();

        // Combines values from all three stages: email from the first, the accepted code from the
        // second and the new password from this one; the token is added in the callback.
        final Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", verificationCode);
        params.put("password", this.newPasswordEditText.getText().toString());

        try {
            getHostActivity(PasswordReminderActivity.class).verifyRecaptcha(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    params.put("recaptchaToken", data);

                    resetPassword(params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValidEmail(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_reminder_fragment, container, false);

        // Back and back-to-login both go through the host activity; any exception from that lookup
        // is only printed.
        this.backButton = (ImageButton) view.findViewById(R.id.toolbar_menu_button_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity(PasswordReminderActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.emailStep = (LinearLayout) view.findViewById(R.id.forgot_password_fragment_step_email);
        this.emailEditText = (EditText) view.findViewById(R.id.forgot_password_fragment_email_edittext);
        this.emailErrorText = (TextView) view.findViewById(R.id.forgot_password_fragment_error_email_textview);
        this.resetButton = (Button) view.findViewById(R.id.forgot_password_fragment_reset_button);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        this.pinStep = (LinearLayout) view.findViewById(R.id.forgot_password_fragment_step_pin);
        this.pinEditText = (EditText) view.findViewById(R.id.forgot_password_fragment_pin_edittext);
        this.pinConfirmButton = (Button) view.findViewById(R.id.forgot_password_fragment_pin_confirm_button);
        this.pinErrorText = (TextView) view.findViewById(R.id.forgot_password_fragment_error_pin_textview);
        this.pinConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        this.newPasswordStep = (LinearLayout) view.findViewById(R.id.forgot_password_fragment_step_new_password);
        this.newPasswordEditText = (EditText) view.findViewById(R.id.forgot_password_fragment_new_password_edittext);
        this.newPasswordRepeatEditText = (EditText) view.findViewById(R.id.forgot_password_fragment_new_password_repeat_edittext);
        this.setNewPasswordButton = (Button) view.findViewById(R.id.forgot_password_fragment_set_new_pwd_button);
        this.newPasswordErrorText = (TextView) view.findViewById(R.id.forgot_password_fragment_error_new_pwd_textview);
        this.setNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });

        this.completedStep = (RelativeLayout) view.findViewById(R.id.forgot_password_fragment_step_completed);
        // Finishing the host activity closes the whole recovery screen rather than stepping back
        // one stage.
        this.backToLoginButton = (Button) view.findViewById(R.id.forgot_password_fragment_back_to_login_button);
        this.backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity(PasswordReminderActivity.class).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The screen starts with the loading view hidden; each submit shows it and each repository
        // callback hides it again.
        hideLoading();

        return view;
    }

}
