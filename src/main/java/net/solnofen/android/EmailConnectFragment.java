/*
 * Drives a two-tab email screen, with one tab for login and one for signup, and checks each form
 * locally before any request is sent. On login, validateAndLogin asks the host
 * EmailConnectActivity for a recaptcha token, and submitLogin sends the email, password and token
 * through UserRepository. It saves the returned access token in SharedPrefManager and then lets
 * SessionManager refresh and redirect. On signup, validateSignup runs its checks and hands off to
 * checkEmailAndSignup, which asks the server whether the email is taken and opens SignupActivity
 * only when it is not. All view fields are set in onCreateView, so every handler depends on that
 * having run first.
 */
package net.solnofen.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.solnofen.android.activity.EmailConnectActivity;
import net.solnofen.android.activity.PasswordReminderActivity;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AccessTokenResponse;

public class EmailConnectFragment extends BaseFragment implements LoadingView {
	private Button loginTabButton;
	private Button signupTabButton;
	private Button loginButton;
	private Button signupButton;
	private Button forgotPasswordButton;

	private LinearLayout loginTab;
	private LinearLayout signupTab;

	private EditText loginEmail;
	private EditText loginPassword;
	private EditText signupEmail;
	private EditText signupName;
	private EditText signupPassword;
	private EditText signupPasswordRepeat;

	private TextView loginError;
	private TextView signupError;

	public static EmailConnectFragment newInstance() {
		return new EmailConnectFragment();
	}

	/**
	 * Index 0 shows the login tab and 1 shows the signup tab; any other value leaves both
	 * visibilities unchanged.
	 */
	private void showTab(int tabIndex) {
		switch (tabIndex) {
			case 0:
				loginTab.setVisibility(View.VISIBLE);
				signupTab.setVisibility(View.GONE);
				break;

			case 1:
				loginTab.setVisibility(View.GONE);
				signupTab.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoading();
	}

	/**
	 * Expects params to already hold email, password and recaptchaToken. The application context
	 * is captured here so the callbacks never touch the fragment's own context once the reply
	 * arrives.
	 */
	private void submitLogin(final Map<String, String> params) {
		if (!isAdded())
			return;

		final Context context = this.context.getApplicationContext();
		UserRepository.getInstance(this.context).loginWithEmail(getBaseActivity(), params, new ResponseCallback<AccessTokenResponse>() {
			public void handleAccessToken(AccessTokenResponse response) {
				// If saving the token throws, the trace is printed and the method returns, so no
				// redirect happens without a stored token.
				try {
					SharedPrefManager.getInstance(context).saveAccessToken(response.getAccess_token());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				// The redirect is tried with the base activity first. If that throws, it is
				// retried with a null activity, and only when both fail is the first exception
				// printed.
				try {
					SessionManager.getInstance().refreshAndRedirect(context, getBaseActivity());
				} catch (Exception e) {
					try {
						SessionManager.getInstance().refreshAndRedirect(context, null);
					} catch (Exception e1) {
						try {
							e.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onSuccess(AccessTokenResponse accessTokenResponse) {
				handleAccessToken(accessTokenResponse);
			}

			@Override
			public void onFail(RestError err) {
				// Every login failure from the server shows the same password error text, whatever
				// the RestError holds. The text comes from the captured context, as the reply may
				// arrive after the fragment is detached.
				loginError.setText(context.getResources().getString(R.string.email_connect_fragment_error_password));
				loginError.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Checks run in a fixed order (email empty, email format, password empty) and stop at the
	 * first failure, which gets the field error and focus. Example: with both fields empty, only
	 * the email field shows an error.
	 */
	private void validateAndLogin() {
		loginError.setVisibility(View.GONE);
		EditText errorFocus;
		boolean isInvalid;
		if (loginEmail.getText() == null || loginEmail.getText().toString().equals("")) {
			loginEmail.setError(getResources().getString(R.string.email_connect_fragment_error_email_empty));
			errorFocus = loginEmail;
			isInvalid = true;
		} else if (!isValidEmail(loginEmail.getText().toString())) {
			loginEmail.setError(getResources().getString(R.string.email_connect_fragment_error_email_invalid));
			errorFocus = loginEmail;
			isInvalid = true;
		} else if (loginPassword.getText() == null || loginPassword.getText().toString().equals("")) {
			loginPassword.setError(getResources().getString(R.string.email_connect_fragment_error_password_empty));
			errorFocus = loginPassword;
			isInvalid = true;
		} else {
			isInvalid = false;
			errorFocus = null;
		}

		if (isInvalid) {
			errorFocus.requestFocus();
			return;
		}

		// The map is final so the recaptcha callback can add the token to it before submitting.
		final Map<String, String> params = new HashMap<>();
		params.put("email", loginEmail.getText().toString());
		params.put("password", loginPassword.getText().toString());

		// Any exception from reaching the host activity or starting the check is printed, and no
		// login request is made.
		try {
			getHostActivity(EmailConnectActivity.class).verifyRecaptcha(new ResponseCallback<String>() {
				public void handleRecaptchaToken(String s) {
					params.put("recaptchaToken", s);
					submitLogin(params);
				}

				@Override
				public void onSuccess(String s) {
					handleRecaptchaToken(s);
				}

				@Override
				public void onFail(RestError err) {
					super.onFail(err);
					// The error view was hidden when validation started, so it is shown again.
					loginError.setText(getString(R.string.email_connect_fragment_error_recaptcha));
					loginError.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in this order and stop at the first failure: email empty, email format, name,
	 * password empty, password length, repeat empty, repeat match.
	 */
	private void validateSignup() {
		signupError.setVisibility(View.GONE);
		EditText errorFocus;
		boolean isInvalid;
		if (signupEmail.getText() == null || signupEmail.getText().toString().equals("")) {
			signupEmail.setError(getResources().getString(R.string.email_connect_fragment_error_email_empty));
			errorFocus = signupEmail;
			isInvalid = true;
		} else if (!isValidEmail(signupEmail.getText().toString())) {
			signupEmail.setError(getResources().getString(R.string.email_connect_fragment_error_email_invalid));
			errorFocus = signupEmail;
			isInvalid = true;
		} else {
			// The name is measured with all whitespace removed. Example: "a b" becomes "ab", whose
			// length 2 is under 3, so it is rejected; " abc " becomes "abc" and passes.
			String noSpaceName = signupName.getText() != null ? signupName.getText().toString().replaceAll("\\s+", "") : "";
			if (noSpaceName.equals("")) {
				signupName.setError(getResources().getString(R.string.email_connect_fragment_error_name_empty));
				errorFocus = signupName;
				isInvalid = true;
			} else if (noSpaceName.length() < 3) {
				signupName.setError(getResources().getString(R.string.email_connect_fragment_error_name_length));
				errorFocus = signupName;
				isInvalid = true;
			} else if (signupPassword.getText() == null || signupPassword.getText().toString().equals("")) {
				signupPassword.setError(getResources().getString(R.string.email_connect_fragment_error_password_empty));
				errorFocus = signupPassword;
				isInvalid = true;
			} else if (signupPassword.getText().toString().length() < 5) {
				signupPassword.setError(getResources().getString(R.string.email_connect_fragment_error_password_length));
				errorFocus = signupPassword;
				isInvalid = true;
			} else if (signupPasswordRepeat.getText() == null || signupPasswordRepeat.getText().toString().equals("")) {
				signupPasswordRepeat.setError(getResources().getString(R.string.email_connect_fragment_error_password_repeat_empty));
				errorFocus = signupPasswordRepeat;
				isInvalid = true;
			} else if (!signupPasswordRepeat.getText().toString().equals(signupPassword.getText().toString())) {
				signupPasswordRepeat.setError(getResources().getString(R.string.email_connect_fragment_error_password_repeat_match));
				errorFocus = signupPasswordRepeat;
				isInvalid = true;
			} else {
				isInvalid = false;
				errorFocus = null;
			}
		}

		if (isInvalid) {
			errorFocus.requestFocus();
			return;
		}

		checkEmailAndSignup();
	}

	/**
	 * Loading is hidden when the request starts and shown again when either callback runs.
	 */
	private void checkEmailAndSignup() {
		hideLoading();

		final String email = signupEmail.getText().toString().toLowerCase(new Locale("en"));
		final Map<String, String> params = new HashMap<>();
		params.put("email", email);

		UserRepository.getInstance(context).checkEmailExists(getBaseActivity(), params, new ResponseCallback<Boolean>() {
			public void handleEmailCheck(Boolean aBoolean) {
				// The reply can arrive after the fragment has left its activity, so nothing is
				// touched then.
				if (getActivity() == null || !isAdded())
					return;

				showLoading();
				// False means the email is free, so signup continues with the lowercased email,
				// the name as typed (spaces kept) and the password.
				if (!aBoolean) {
					String name = signupName.getText().toString();
					String password = signupPassword.getText().toString();
					Intent intent = SignupActivity.createIntent(
							context,
							email,
							name,
							password
					);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					signupError.setText(getResources().getString(R.string.email_connect_fragment_error_email_exists));
					signupError.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(Boolean aBoolean) {
				handleEmailCheck(aBoolean);
			}

			@Override
			public void onFail(RestError err) {
				showLoading();
				// A failed check says so, rather than that the email exists; the text comes from the
				// captured context, as the reply may arrive after the fragment is detached.
				signupError.setText(context.getResources().getString(R.string.network_error_text));
				signupError.setVisibility(View.VISIBLE);
			}
		});
	}

	public boolean isValidEmail(String target) {
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(target);
		return matcher.matches();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view field is assigned below, so the click handlers and validators only work once
		// this method has run.
		View view = inflater.inflate(R.layout.email_connect_fragment, container, false);

		loginTabButton = (Button) view.findViewById(R.id.email_connect_fragment_login_tab_button);
		signupTabButton = (Button) view.findViewById(R.id.email_connect_fragment_signup_tab_button);

		loginTab = (LinearLayout) view.findViewById(R.id.email_connect_fragment_login_tab);
		signupTab = (LinearLayout) view.findViewById(R.id.email_connect_fragment_signup_tab);

		loginTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});

		signupTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		loginButton = (Button) view.findViewById(R.id.email_connect_fragment_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndLogin();
			}
		});

		loginEmail = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_email);
		loginPassword = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_password);
		loginError = (TextView) view.findViewById(R.id.email_connect_fragment_login_error);

		forgotPasswordButton = (Button) view.findViewById(R.id.email_connect_fragment_forgot_pwd_button);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = PasswordReminderActivity.createIntent(context);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		signupEmail = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_sign_email);
		signupName = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_sign_name);
		signupPassword = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_sign_password);
		signupPasswordRepeat = (EditText) view.findViewById(R.id.email_connect_fragment_edittext_sign_password_repeat);
		signupError = (TextView) view.findViewById(R.id.email_connect_fragment_signup_error);

		signupButton = (Button) view.findViewById(R.id.email_connect_fragment_signup_button);
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateSignup();
			}
		});

		// The login tab is the one shown when the view is first created.
		showTab(0);

		showLoading();
		return view;
	}
}
