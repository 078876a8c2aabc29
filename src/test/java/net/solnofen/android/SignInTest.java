/*
 * Runs the successful sign-in paths end to end from the app's start: email login, email signup,
 * Facebook signup and password reset. Each path drives the screens through clicks and typing, then
 * uses followToLanding from the last screen to find where the app settles. The token the app
 * stored is then checked against the server's user ids. passSignupSteps and openEmailConnect hold
 * the steps the paths share.
 */
package net.solnofen.android;

import android.app.Activity;
import android.widget.CheckBox;

import java.util.Locale;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.EmailConnectActivity;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.PasswordReminderActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.enums.Gender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The sign-in jobs as a user runs them, from the app's start against the stub server. */
public class SignInTest extends AppTestCase {

    @Test
    public void startsOnTheLoginScreenWhichLeadsToEmailConnect() throws Exception {
        Activity login = start();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(visibleTexts(login).contains(login.getString(R.string.login_fragment_facebook_button)));

        click(login, R.id.login_fragment_email_button);
        Activity connect = awaitStarted(EmailConnectActivity.class);
        assertTrue(connect.findViewById(R.id.email_connect_fragment_login_tab).isShown());
    }

    @Test
    public void logsInWithEmailAndLandsOnMain() throws Exception {
        // The token from account creation is kept so the user id stored after login can be
        // compared with it.
        String token = server.createAccount("Ada", "ada@stub.example", "secret1", Gender.FEMALE, "05-15-1990");
        Activity connect = openEmailConnect();

        type(connect, R.id.email_connect_fragment_edittext_email, "ada@stub.example");
        type(connect, R.id.email_connect_fragment_edittext_password, "secret1");
        click(connect, R.id.email_connect_fragment_login_button);

        assertEquals(MainActivity.class, followToLanding(connect).getClass());
        // The stored token must belong to the same user, not merely be any valid token.
        assertEquals(server.userId(token), server.userId(storedToken()));
    }

    @Test
    public void signsUpWithEmailAndLandsOnTheQuestions() throws Exception {
        Activity connect = openEmailConnect();
        click(connect, R.id.email_connect_fragment_signup_tab_button);
        // The email is typed in mixed case, and the signup must still go through.
        type(connect, R.id.email_connect_fragment_edittext_sign_email, "New@Stub.example");
        type(connect, R.id.email_connect_fragment_edittext_sign_name, "Nina");
        type(connect, R.id.email_connect_fragment_edittext_sign_password, "secret1");
        type(connect, R.id.email_connect_fragment_edittext_sign_password_repeat, "secret1");
        click(connect, R.id.email_connect_fragment_signup_button);

        Activity signup = awaitStarted(SignupActivity.class);
        // The signup steps come after the email form, and the questions screen is where a new
        // account must land.
        passSignupSteps(signup);

        assertEquals(AnswerQuestionActivity.class, followToLanding(signup).getClass());
        assertNotNull(server.userId(storedToken()));
    }

    @Test
    public void signsUpWithEmailOnADeviceWhoseLocaleWritesOtherDigits() throws Exception {
        // The same signup runs with an Arabic default locale, which by the test's name writes
        // digits differently. The old locale is restored in finally so later tests do not inherit
        // it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            signsUpWithEmailAndLandsOnTheQuestions();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void signsUpWithFacebookAndLandsOnTheQuestions() throws Exception {
        Activity login = start();
        click(login, R.id.login_fragment_facebook_button);

        Activity signup = awaitStarted(SignupActivity.class);
        passSignupSteps(signup);

        assertEquals(AnswerQuestionActivity.class, followToLanding(signup).getClass());
        assertNotNull(server.userId(storedToken()));
        // A Facebook sign-in must store its Facebook access token as well as the app token.
        assertEquals("fb-token:10001", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getFacebookAccessToken());
    }

    @Test
    public void resetsThePasswordAndEndsSignedIn() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "secret1", Gender.FEMALE, "05-15-1990");
        Activity connect = openEmailConnect();
        click(connect, R.id.email_connect_fragment_forgot_pwd_button);
        final Activity reminder = awaitStarted(PasswordReminderActivity.class);

        type(reminder, R.id.forgot_password_fragment_email_edittext, "ada@stub.example");
        click(reminder, R.id.forgot_password_fragment_reset_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_step_pin);

        // The PIN is read from the server, since the test has no mail to read it from.
        type(reminder, R.id.forgot_password_fragment_pin_edittext, server.passwordResetPin("ada@stub.example"));
        click(reminder, R.id.forgot_password_fragment_pin_confirm_button);
        waitUntilShown(reminder, R.id.forgot_password_fragment_step_new_password);

        type(reminder, R.id.forgot_password_fragment_new_password_edittext, "newsecret");
        type(reminder, R.id.forgot_password_fragment_new_password_repeat_edittext, "newsecret");
        click(reminder, R.id.forgot_password_fragment_set_new_pwd_button);

        // The reset ends through the preloader, which must find the new session and go on to the
        // main screen as the same user.
        Activity preloader = awaitStarted(PreloaderActivity.class);
        assertEquals(server.userId(token), server.userId(storedToken()));
        assertEquals(MainActivity.class, followToLanding(preloader).getClass());
    }

    private Activity openEmailConnect() throws Exception {
        // The login screen's email button is the only way this helper reaches the email connect
        // screen.
        click(start(), R.id.login_fragment_email_button);
        return awaitStarted(EmailConnectActivity.class);
    }

    /** Terms, then a birth date in 1990, then female. */
    private void passSignupSteps(Activity signup) {
        ((CheckBox) signup.findViewById(R.id.signup_fragment_terms_confirmation_checkbox)).setChecked(true);
        // The terms box is checked directly before saving, since the step refuses to go on without
        // it.
        click(signup, R.id.signup_fragment_save_terms_button);
        pickBirthDate(signup, 1990, 4, 15);
        click(signup, R.id.fragment_signup_button_save_age);
        click(signup, R.id.signup_fragment_button_female);
        click(signup, R.id.fragment_signup_button_save_gender);
    }

    private static String storedToken() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
    }
}
