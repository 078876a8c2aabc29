/*
 * Walks a new user through three signup steps in one view: accepting terms, giving a birth date
 * more than 18 years back, and choosing a gender. Each save button checks its step, then hides
 * that layout and shows the next. The gender save button sends the collected data by one of two
 * paths. The first is a Facebook registration followed by a login with the same token. The second,
 * when useRecaptcha is true, gets a reCAPTCHA token from the host SignupActivity and then sends an
 * email signup built from the public name, email and password fields. On success both paths store
 * the returned access token and hand off to SessionManager; server failures are shown in a toast.
 */
package net.solnofen.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AccessTokenResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class SignupFragment extends BaseFragment
        implements LoadingView {

    private LinearLayout ageLayout;
    private RelativeLayout termsLayout, genderLayout;
    private CardView maleCard, femaleCard;
    /**
     * Chooses the submit path in the gender step: true sends the email signup with a reCAPTCHA
     * token, false the Facebook registration. It is read only when the gender save button is
     * pressed, so it must be set before then.
     */
    public boolean useRecaptcha = false;
    /**
     * Credentials for the email path, copied into the request as they stand at submit time, so
     * they must be filled before the gender step is saved.
     */
    public String name, email, password;
    private boolean termsAccepted = false, ageAccepted = false;
    /**
     * Starts as the picker's default date and follows every picker change; both registration
     * requests send it as MM-dd-yyyy.
     */
    private Date birthDate;
    private TextView termsErrorText, ageErrorText;
    public TextView genderErrorText;
    private CheckBox termsCheckBox;
    private Button termsButton, privacyButton, saveTermsButton, saveAgeButton, saveGenderButton;
    private SingleDateAndTimePicker datePicker;
    public String placeholderText = "", hintText = "";
    public int counter = 0;
    /**
     * Empty until a gender card is tapped, then FEMALE or MALE; while it is empty, the gender step
     * shows an error instead of submitting.
     */
    public String gender = "";

    public static SignupFragment newInstance() {
        return new SignupFragment();
    }

    /**
     * Any exception from starting the view intent is caught and dropped, so a tap on the terms or
     * privacy button may do nothing.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            // No activity available to open the URL; ignore.
        }
    }

    /**
     * Each tap reveals the save button and shows only the check mark inside the tapped card,
     * hiding the other one.
     */
    private void selectGender(boolean female) {
        saveGenderButton.setVisibility(View.VISIBLE);
        if (female) {
            gender = "FEMALE";
            femaleCard.findViewById(R.id.gender_selected_female).setVisibility(View.VISIBLE);
            maleCard.findViewById(R.id.gender_selected_male).setVisibility(View.GONE);
        } else {
            gender = "MALE";
            maleCard.findViewById(R.id.gender_selected_male).setVisibility(View.VISIBLE);
            femaleCard.findViewById(R.id.gender_selected_female).setVisibility(View.GONE);

        }
    }

    /**
     * Asks the host SignupActivity for the focused view; if that lookup throws or nothing has
     * focus, the keyboard is left as is.
     */
    private void hideKeyboard() {
        View view = null;
        try {
            view = getHostActivity(SignupActivity.class).getCurrentFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    private void registerWithFacebook() {

        // Both coordinates are always sent as the string 0.
        final Map<String, String> params = new HashMap<>();
        // The stored Facebook token goes into the registration and is reused unchanged for the
        // follow-up login.
        final String accessToken = SharedPrefManager.getInstance(context).getFacebookAccessToken();
        params.put("accessToken", accessToken);
        params.put("lat", String.valueOf(0));
        params.put("lon", String.valueOf(0));
        // The server receives month-day-year, e.g. 03-10-2006, in ASCII digits whatever the
        // device's locale.
        params.put("birthDate", String.valueOf(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(birthDate)));
        params.put("gender", gender);
        // The stored Firebase Cloud Messaging token goes only into the Facebook registration
        // request, not the email signup.
        params.put("fcm_token", SharedPrefManager.getInstance(context).getFirebaseCloudMessagingToken());

        // Two chained calls: registration runs first, and only after it returns a user response is
        // the same Facebook token sent to the login call, whose access token signs the user in.
        UserRepository.getInstance(context).registerWithFacebook(getBaseActivity(), params, new ResponseCallback() {
            public void onUserResponse(UserResponse response) {
                Map<String, String> param = new HashMap<>();
                param.put("accessToken", accessToken);
                UserRepository.getInstance(context).loginWithFacebookToken(getBaseActivity(), param, new ResponseCallback() {
                    public void onAccessTokenResponse(AccessTokenResponse response) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("gender", gender);
                        firebaseAnalytics.logEvent("RegistrationFacebook", bundle);

                        // The access token is saved before SessionManager is asked to refresh and
                        // redirect.
                        SharedPrefManager.getInstance(context).saveAccessToken(response.getAccess_token());
                        SessionManager.getInstance().refreshAndRedirect(context, getBaseActivity());
                    }

                    @Override
                    public void onFail(RestError error) {
                        // A 404 on the follow-up login restarts the signup activity in a fresh
                        // task, clearing the back stack; other failures are told in a toast.
                        if (error.getStatusCode() == 404) {
                            Intent signupIntent = SignupActivity.createIntent(getContext());
                            signupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(signupIntent);
                        } else if (context != null) {
                            Toast.makeText(context, error.getMessage() + " : " + error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The repository hands back a plain Object; the cast expects an
                        // AccessTokenResponse and throws ClassCastException for any other type.
                        onAccessTokenResponse((AccessTokenResponse) result);
                    }
                });

            }

            @Override
            public void onFail(RestError error) {
                // No toast is shown when context is null.
                if (context != null) {
                    Toast.makeText(context, error.getMessage() + " : " + error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The cast expects a UserResponse from the registration call; it then leads into
                // the login step above.
                onUserResponse((UserResponse) result);
            }
        });
    }

    private void registerWithRecaptcha() {
        final Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("lat", String.valueOf(0));
        params.put("lon", String.valueOf(0));
        // Same US-locale month-day-year format as the Facebook path.
        params.put("birthDate", String.valueOf(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(birthDate)));
        params.put("gender", gender);

        try {

            // The token is requested through the host activity; any exception thrown here is
            // printed and no signup request goes out.
            getHostActivity(SignupActivity.class).verifyRecaptcha(new ResponseCallback() {
                public void onRecaptchaToken(String token) {
                    // params is the final map built above, so the token joins the same request
                    // that carries the form data.
                    params.put("recaptchaToken", token);
                    registerWithEmail(params);
                }

                @Override
                public void onFail(RestError error) {
                    super.onFail(error);
                    // A reCAPTCHA failure is reported in the gender step's error text, the step on
                    // screen when submitting.
                    genderErrorText.setText(getString(R.string.email_connect_fragment_error_recaptcha));
                    genderErrorText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Object result) {
                    onRecaptchaToken((String) result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects a ready map with name, email, password, lat, lon, birthDate, gender and
     * recaptchaToken, as built by registerWithRecaptcha. Success logs RegistrationEmail with the
     * gender, stores the access token and hands off to SessionManager.
     */
    public void registerWithEmail(Map<String, String> params) {
        UserRepository.getInstance(context).signUpWithEmail(getBaseActivity(), params, new ResponseCallback() {
            public void onAccessTokenResponse(AccessTokenResponse response) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("gender", gender);
                firebaseAnalytics.logEvent("RegistrationEmail", bundle);
                SharedPrefManager.getInstance(context).saveAccessToken(response.getAccess_token());
                SessionManager.getInstance().refreshAndRedirect(context, getBaseActivity());
            }

            @Override
            public void onFail(RestError error) {
                if (context != null) {
                    Toast.makeText(context, error.getMessage() + " : " + error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object result) {
                onAccessTokenResponse((AccessTokenResponse) result);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so field values such as gender,
        // birthDate and the credentials survive a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // showLoading is called here and again at the end of onCreateView.
        showLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.signup_fragment,
                container, false);


        termsLayout = (RelativeLayout) rootView.findViewById(R.id.signup_step_terms_confirmation);
        ageLayout = (LinearLayout) rootView.findViewById(R.id.signup_step_age);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.signup_step_gender);
        termsErrorText = (TextView) rootView.findViewById(R.id.signup_terms_confirmation_error);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.signup_fragment_terms_confirmation_checkbox);
        termsButton = (Button) rootView.findViewById(R.id.signup_fragment_show_terms);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(ApplicationConstants.getTermsOfConditionsUrl());
            }
        });
        privacyButton = (Button) rootView.findViewById(R.id.signup_fragment_show_privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(ApplicationConstants.getPrivacyPolicyUrl());
            }
        });

        saveTermsButton = (Button) rootView.findViewById(R.id.signup_fragment_save_terms_button);
        saveTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read only on save; an unchecked box shows the error and leaves
                // the terms step on screen.
                if (termsCheckBox.isChecked()) {
                    termsAccepted = true;
                    termsLayout.setVisibility(View.GONE);
                    ageLayout.setVisibility(View.VISIBLE);
                } else {
                    termsErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        saveAgeButton = (Button) rootView.findViewById(R.id.fragment_signup_button_save_age);
        saveGenderButton = (Button) rootView.findViewById(R.id.fragment_signup_button_save_gender);
        datePicker = (SingleDateAndTimePicker) rootView.findViewById(R.id.fragment_signup_age);
        ageErrorText = (TextView) rootView.findViewById(R.id.age_restriction_error);
        genderErrorText = (TextView) rootView.findViewById(R.id.gender_selection_error);
        // The cutoff is computed once per view creation as the current moment minus 18 years; a
        // view created at noon on a given day gets a cutoff of noon on that calendar day 18 years
        // earlier.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);

        final Date defaultDate = calendar.getTime();
        // birthDate starts equal to the cutoff, so saving without moving the picker fails the
        // strict check below.
        birthDate = defaultDate;
        datePicker.setDefaultDate(defaultDate);
        datePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                birthDate = date;
            }
        });
        saveAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A null birth date gets its own message and stops here, before the age
                // comparison.
                if (birthDate == null) {
                    ageErrorText.setText(getString(R.string.age_null_error));
                    ageErrorText.setVisibility(View.VISIBLE);
                    return;
                }

                // Only a date strictly earlier than the cutoff passes; a date equal to or after it
                // shows the age restriction error. A birth date one day before the cutoff is
                // accepted, while the cutoff itself is not.
                if (defaultDate.getTime() > birthDate.getTime()) {
                    ageAccepted = true;
                    ageLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.VISIBLE);
                } else {
                    ageErrorText.setText(getString(R.string.age_restriction_error));
                    ageErrorText.setVisibility(View.VISIBLE);
                }

            }
        });
        femaleCard = (CardView) rootView.findViewById(R.id.signup_fragment_button_female);
        maleCard = (CardView) rootView.findViewById(R.id.signup_fragment_button_male);
        femaleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender(true);
            }
        });

        maleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender(false);
            }
        });

        saveGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent until a card has set gender; otherwise only the error text is
                // shown.
                if (!gender.equals("")) {
                    // useRecaptcha is read at tap time, so its current value picks the path.
                    if (useRecaptcha) {
                        registerWithRecaptcha();
                    } else {
                        registerWithFacebook();
                    }
                } else {
                    genderErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        showLoading();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs on destroy; with setRetainInstance(true) this runs when the fragment is finally
        // removed, not on each rotation.
        Log.i("SignupFragment", "Background thread destroyed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
