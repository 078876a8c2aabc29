/*
 * Checks the validation rules and error branches of the sign-in screens: email login, email
 * signup, the signup steps, a Facebook sign-in and the password reset. Screens are launched
 * straight from their createIntent factories or through start(). Each error is provoked on its own
 * by filling fields in turn, so each check reaches the next rule. Local field errors are read
 * through EditText.getError right after the click. Server errors arrive later, so the test first
 * waits with waitUntilShown and then reads them with shownText, which also asserts the view is
 * visible. Several tests also assert that no access token was stored.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.EmailConnectActivity;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.PasswordReminderActivity;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.enums.Gender;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The validation rules and error branches the sign-in screens rest on. */
public class SignInRulesTest extends AppTestCase {

    @Test
    public void emailLoginShowsFieldErrorsAndTheServersLoginError() throws Exception {
        // An account exists for this email, so the wrong password below is refused for the
        // password and not for an unknown email.
        server.createAccount("Ada", "ada@stub.example", "secret1", Gender.FEMALE, "05-15-1990");
        Activity connect = launch(EmailConnectActivity.class, EmailConnectActivity.createIntent(RuntimeEnvironment.getApplication()));

        // The form is submitted empty first. The fields are then filled one at a time, so each
        // click shows the next error the screen checks.
        click(connect, R.id.email_connect_fragment_login_button);
        assertEquals(text(R.string.email_connect_fragment_error_email_empty), error(connect, R.id.email_connect_fragment_edittext_email));
        // An address with no dot after the @ is refused as invalid before any request is sent.
        type(connect, R.id.email_connect_fragment_edittext_email, "ada@stub");
        click(connect, R.id.email_connect_fragment_login_button);
        assertEquals(text(R.string.email_connect_fragment_error_email_invalid), error(connect, R.id.email_connect_fragment_edittext_email));
        type(connect, R.id.email_connect_fragment_edittext_email, "ada@stub.example");
        click(connect, R.id.email_connect_fragment_login_button);
        assertEquals(text(R.string.email_connect_fragment_error_password_empty), error(connect, R.id.email_connect_fragment_edittext_password));

        // With a well-formed email and a non-empty password, the request goes to the server. Its
        // refusal shows in the separate login error view, not on a field.
        type(connect, R.id.email_connect_fragment_edittext_password, "wrong");
        click(connect, R.id.email_connect_fragment_login_button);
        waitUntilShown(connect, R.id.email_connect_fragment_login_error);
        assertEquals(text(R.string.email_connect_fragment_error_password), shownText(connect, R.id.email_connect_fragment_login_error));
        // No token may be stored after a refused login.
        assertNull(SharedPrefManager.getInstance(connect).getAccessToken());
    }

    @Test
    public void aLoginFailureArrivingAfterTheScreenClosedIsStillTakenIn() throws Exception {
        // The controller is built by hand so the screen can be destroyed while the login request
        // is still running.
        ActivityController<EmailConnectActivity> screen = Robolectric.buildActivity(EmailConnectActivity.class,
                EmailConnectActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        type(screen.get(), R.id.email_connect_fragment_edittext_email, "ada@stub.example");
        type(screen.get(), R.id.email_connect_fragment_edittext_password, "wrong");
        click(screen.get(), R.id.email_connect_fragment_login_button);
        // Idling once lets the click's work start before the screen goes away.
        shadowOf(Looper.getMainLooper()).idle();
        // The error view is held before destroy so the test can still read it after the activity
        // is gone.
        final TextView error = (TextView) screen.get().findViewById(R.id.email_connect_fragment_login_error);
        screen.pause().stop().destroy();
        // The refusal that arrives after destroy must still be written to the error view, so the
        // reply is not dropped when the screen closes.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getText().toString().equals(text(R.string.email_connect_fragment_error_password));
            }
        });
    }

    @Test
    public void emailSignupChecksItsFieldsAndRefusesAnExistingEmail() throws Exception {
        server.createAccount("Ada", "ada@stub.example", "secret1", Gender.FEMALE, "05-15-1990");
        Activity connect = launch(EmailConnectActivity.class, EmailConnectActivity.createIntent(RuntimeEnvironment.getApplication()));
        click(connect, R.id.email_connect_fragment_signup_tab_button);
        // The email differs from the existing account's only in letter case. The server must still
        // refuse it as existing, so the match ignores case.
        type(connect, R.id.email_connect_fragment_edittext_sign_email, "Ada@Stub.example");

        // A three-character name with a space must be refused with the name length error.
        type(connect, R.id.email_connect_fragment_edittext_sign_name, "a b");
        click(connect, R.id.email_connect_fragment_signup_button);
        assertEquals(text(R.string.email_connect_fragment_error_name_length), error(connect, R.id.email_connect_fragment_edittext_sign_name));
        type(connect, R.id.email_connect_fragment_edittext_sign_name, "Ada");
        // A four-character password must be refused for length, while a five-character one must
        // pass this check.
        type(connect, R.id.email_connect_fragment_edittext_sign_password, "abcd");
        click(connect, R.id.email_connect_fragment_signup_button);
        assertEquals(text(R.string.email_connect_fragment_error_password_length), error(connect, R.id.email_connect_fragment_edittext_sign_password));
        type(connect, R.id.email_connect_fragment_edittext_sign_password, "abcde");
        // The repeat differs only in its last character, which must give the repeat mismatch
        // error.
        type(connect, R.id.email_connect_fragment_edittext_sign_password_repeat, "abcdf");
        click(connect, R.id.email_connect_fragment_signup_button);
        assertEquals(text(R.string.email_connect_fragment_error_password_repeat_match), error(connect, R.id.email_connect_fragment_edittext_sign_password_repeat));

        type(connect, R.id.email_connect_fragment_edittext_sign_password_repeat, "abcde");
        click(connect, R.id.email_connect_fragment_signup_button);
        waitUntilShown(connect, R.id.email_connect_fragment_signup_error);
        assertEquals(text(R.string.email_connect_fragment_error_email_exists), shownText(connect, R.id.email_connect_fragment_signup_error));
        // After a refused signup, no activity may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signupStepsNeedTheTermsAndAnAdultBirthDate() throws Exception {
        Activity signup = launch(SignupActivity.class, SignupActivity.createIntent(RuntimeEnvironment.getApplication(), "nina@stub.example", "Nina", "secret1"));

        // Saving the terms step with the box unchecked must show the confirmation error.
        click(signup, R.id.signup_fragment_save_terms_button);
        assertTrue(signup.findViewById(R.id.signup_terms_confirmation_error).isShown());
        ((CheckBox) signup.findViewById(R.id.signup_fragment_terms_confirmation_checkbox)).setChecked(true);
        click(signup, R.id.signup_fragment_save_terms_button);

        // The picker starts at 18 years ago today, which is not accepted, nor is a later date.
        click(signup, R.id.fragment_signup_button_save_age);
        assertEquals(text(R.string.age_restriction_error), shownText(signup, R.id.age_restriction_error));
        // Seventeen years before today is still too young, so the gender step must stay hidden.
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        pickBirthDate(signup, seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
        click(signup, R.id.fragment_signup_button_save_age);
        assertFalse(signup.findViewById(R.id.signup_step_gender).isShown());

        // An adult birth date opens the gender step.
        pickBirthDate(signup, 1990, 4, 15);
        click(signup, R.id.fragment_signup_button_save_age);
        assertTrue(signup.findViewById(R.id.signup_step_gender).isShown());
        // The gender save button stays hidden until a gender is chosen.
        assertFalse(signup.findViewById(R.id.fragment_signup_button_save_gender).isShown());
        click(signup, R.id.signup_fragment_button_male);
        assertTrue(signup.findViewById(R.id.fragment_signup_button_save_gender).isShown());
    }

    @Test
    public void signupWithNothingToSignUpWithGoesBackToLogin() throws Exception {
        // This intent carries no email, name or password. The screen must finish at once and send
        // the user back to login.
        Activity signup = launch(SignupActivity.class, SignupActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertTrue(signup.isFinishing());
        assertEquals(LoginActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    @Test
    public void facebookSignInOfAKnownAccountSkipsTheSignup() throws Exception {
        // The account is registered first with the same token string that SignInTest finds stored
        // after a Facebook sign-in. So the sign-in finds a known account and goes to the questions
        // instead of the signup.
        registerFacebookUser("fb-token:10001");
        Activity login = start();

        click(login, R.id.login_fragment_facebook_button);
        assertEquals(AnswerQuestionActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        // The stored token must be one the server maps to a user.
        assertTrue(server.userId(SharedPrefManager.getInstance(login).getAccessToken()) != null);
    }

    @Test
    public void passwordResetShowsTheErrorsOfEachStep() throws Exception {
        server.createAccount("Ada", "ada@stub.example", "secret1", Gender.FEMALE, "05-15-1990");
        Activity reminder = launch(PasswordReminderActivity.class, PasswordReminderActivity.createIntent(RuntimeEnvironment.getApplication()));

        // An address ending in @ is refused locally with the same invalid-email text the email
        // screen uses.
        type(reminder, R.id.forgot_password_fragment_email_edittext, "ada@");
        click(reminder, R.id.forgot_password_fragment_reset_button);
        assertEquals(text(R.string.email_connect_fragment_error_email_invalid), error(reminder, R.id.forgot_password_fragment_email_edittext));
        // An unknown address passes the local check but is refused by the server in its own error
        // view.
        type(reminder, R.id.forgot_password_fragment_email_edittext, "bob@stub.example");
        click(reminder, R.id.forgot_password_fragment_reset_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_error_email_textview);
        assertEquals(text(R.string.forgot_password_fragment_error_email_not_found), shownText(reminder, R.id.forgot_password_fragment_error_email_textview));

        // The upper-case address must still find the account, so the lookup ignores case.
        type(reminder, R.id.forgot_password_fragment_email_edittext, "ADA@stub.example");
        click(reminder, R.id.forgot_password_fragment_reset_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_step_pin);
        // The real PIN is read from the server so that a wrong PIN can be chosen and the right one
        // can be typed later.
        String pin = server.passwordResetPin("ada@stub.example");
        // Five digits must be refused for length before any request.
        type(reminder, R.id.forgot_password_fragment_pin_edittext, "12345");
        click(reminder, R.id.forgot_password_fragment_pin_confirm_button);
        assertEquals(text(R.string.email_connect_fragment_error_pin_length), error(reminder, R.id.forgot_password_fragment_pin_edittext));
        // The wrong PIN is always six digits and always differs from the real one: if the real PIN
        // is 000000, the test types 111111, otherwise 000000.
        type(reminder, R.id.forgot_password_fragment_pin_edittext, pin.equals("000000") ? "111111" : "000000");
        click(reminder, R.id.forgot_password_fragment_pin_confirm_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_error_pin_textview);
        assertEquals(text(R.string.forgot_password_fragment_error_pin_invalid), shownText(reminder, R.id.forgot_password_fragment_error_pin_textview));

        type(reminder, R.id.forgot_password_fragment_pin_edittext, pin);
        click(reminder, R.id.forgot_password_fragment_pin_confirm_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_step_new_password);
        // The PIN error from the earlier wrong try must be hidden once the right PIN moves on to
        // the next step.
        assertFalse(reminder.findViewById(R.id.forgot_password_fragment_error_pin_textview).isShown());
        type(reminder, R.id.forgot_password_fragment_new_password_edittext, "abcd");
        click(reminder, R.id.forgot_password_fragment_set_new_pwd_button);
        assertEquals(text(R.string.email_connect_fragment_error_password_length), error(reminder, R.id.forgot_password_fragment_new_password_edittext));
        type(reminder, R.id.forgot_password_fragment_new_password_edittext, "abcde");
        type(reminder, R.id.forgot_password_fragment_new_password_repeat_edittext, "abcdf");
        click(reminder, R.id.forgot_password_fragment_set_new_pwd_button);
        assertEquals(text(R.string.email_connect_fragment_error_password_repeat_match), error(reminder, R.id.forgot_password_fragment_new_password_repeat_edittext));
        // No new password was accepted, so no token may be stored.
        assertNull(SharedPrefManager.getInstance(reminder).getAccessToken());
    }

    /** Registers a Facebook user on the server as REGISTER_FB does. */
    private void registerFacebookUser(String facebookToken) throws Exception {
        // The request goes straight to the server over HTTP, so the account exists before the app
        // starts.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/auth/register/facebook").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"accessToken\":\"" + facebookToken + "\",\"gender\":\"MALE\",\"birthDate\":\"01-20-1988\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than 200 fails the test here, before the app is involved.
        assertEquals(200, connection.getResponseCode());
    }

    /** Waits for the app to start an activity and returns its intent. */
    private Intent awaitNextStarted() throws Exception {
        // The one-element array lets the anonymous Callable hand its result out, since it can only
        // read final locals.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes what it returns, so the intent is kept on the
                // poll that finds it.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Gives null when the field has no error, so callers can compare against it directly.
        return error == null ? null : error.toString();
    }

    private static String shownText(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Reading a hidden view's text would pass on stale text, so visibility is asserted first.
        assertTrue(view.isShown());
        return view.getText().toString();
    }
}
