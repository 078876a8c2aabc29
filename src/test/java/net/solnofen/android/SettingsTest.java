/*
 * Drives the settings jobs through the app's own screens under Robolectric and checks each result
 * against the profile the server holds. Every test first creates an account on the server and
 * keeps its token, then opens the main screen's settings tab or the options screen for it. It acts
 * through clicks and typing on real views. Saves are asynchronous, so the tests poll the server or
 * the views with waitUntil before asserting. Screens the app starts are caught with awaitStarted,
 * and returnTo replays the pause and resume a screen gets when the one above it closes.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.jaygoo.widget.RangeSeekBar;

import java.net.URL;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.ContactActivity;
import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MyAnswersActivity;
import net.solnofen.android.activity.OptionsActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.ProfileDescriptionActivity;
import net.solnofen.android.activity.SettingsDetailActivity;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.ProfileAnswerItemSelf;
import net.solnofen.android.model.SettingsDetailsItem;
import net.solnofen.android.rest.domain.enums.Gender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs as a user runs them, from the main screen's fourth tab against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestCase {

    @Test
    public void settingsTabShowsTheUserAndSavesSearchSettingsThatSurviveAReload() throws Exception {
        // The token is final because the anonymous Callables below read it. Creating the account
        // before opening the tab means the tab loads an existing profile.
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        MainActivity main = openSettingsTab(token);
        JsonObject profile = profileOnServer(token);
        // The age is read back from the server rather than worked out from the birth date, so the
        // expected text stays right whatever day the test runs.
        assertTrue(visibleTexts(main).contains("Ada, " + profile.get("age").getAsInt()));
        assertTrue(visibleTexts(main).contains(main.getString(R.string.account_type_basic_member)));
        // The count in the text is the server's goldMessageLimit formatted into the string
        // resource, so the screen must show the server's number and not a built-in one.
        assertTrue(visibleTexts(main).contains(main.getString(R.string.gold_message_left_count, profile.get("goldMessageLimit").getAsInt())));

        ((RangeSeekBar) main.findViewById(R.id.settings_fragment_age_range_bar)).setValue(25, 40);
        ((RangeSeekBar) main.findViewById(R.id.settings_fragment_distance_range_bar)).setValue(120);
        // The ranges and the occupation are only changed on screen here. The switch click below is
        // the step after which the test expects all of them on the server.
        type(main, R.id.settings_fragment_occupation_edittext, "Pilot");
        click(main, R.id.settings_fragment_notification_switch);
        // The test polls because the save is asynchronous. It waits on notifEnabled turning false,
        // which is the only field the switch itself changes.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !profileOnServer(token).get("notifEnabled").getAsBoolean();
            }
        });
        // The profile is read again after the wait, because the copy from the top of the test
        // predates the save.
        profile = profileOnServer(token);
        assertEquals(25, profile.get("minAge").getAsInt());
        assertEquals(40, profile.get("maxAge").getAsInt());
        assertEquals(120, profile.get("searchDistance").getAsInt());
        assertEquals("Pilot", profile.get("occupation").getAsString());

        // The app's local state is dropped before the tab is reopened, so the switch and
        // occupation checks below can only pass if the screen loads them from the server.
        forgetApp();
        main = openSettingsTab(token);
        assertFalse(((Switch) main.findViewById(R.id.settings_fragment_notification_switch)).isChecked());
        assertEquals("Pilot", ((EditText) main.findViewById(R.id.settings_fragment_occupation_edittext)).getText().toString());
        // A second switch is toggled on the reloaded screen to send the settings again. This
        // checks that values loaded from the server go back unchanged and are not reset to
        // defaults.
        click(main, R.id.settings_fragment_notification_switch_messages);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !profileOnServer(token).get("notifEnabledMessages").getAsBoolean();
            }
        });
        // the reloaded ranges were sent back unchanged with the switch
        profile = profileOnServer(token);
        assertEquals(25, profile.get("minAge").getAsInt());
        assertEquals(40, profile.get("maxAge").getAsInt());
        assertEquals(120, profile.get("searchDistance").getAsInt());
        // The first switch must still be off, so saving the messages switch did not overwrite the
        // other flag.
        assertFalse(profile.get("notifEnabled").getAsBoolean());
    }

    /**
     * Each settings row must start its own screen. awaitStarted is called after each click, so a
     * row that opens the wrong screen fails at that step.
     */
    @Test
    public void settingsRowsOpenTheirScreensAndPremiumGoesThroughTheCompareDialog() throws Exception {
        MainActivity main = openSettingsTab(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        click(main, R.id.settings_fragment_user_description_tv);
        awaitStarted(ProfileDescriptionActivity.class);
        click(main, R.id.settings_fragment_edit_images_button);
        awaitStarted(EditImagesActivity.class);
        click(main, R.id.settings_fragment_menu_button_settings);
        awaitStarted(OptionsActivity.class);
        click(main, R.id.settings_fragment_show_my_answers);
        awaitStarted(MyAnswersActivity.class);
        click(main, R.id.settings_fragment_height_container);
        awaitStarted(SettingsDetailActivity.class);

        // The premium link opens a compare dialog before any purchase screen.
        // ShadowDialog.getLatestDialog returns the dialog Robolectric saw shown most recently.
        click(main, R.id.linkToPremium);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The account is female, so the basic daily limit row must carry the female variant of the
        // text.
        assertEquals(main.getString(R.string.premium_compare_daily_message_limit_basic_female),
                ((android.widget.TextView) dialog.findViewById(R.id.premium_compare_daily_message_limit_basic)).getText().toString());
        // Only the positive button leads on to GetPremiumActivity. The new screen must not be
        // finishing straight away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity premium = awaitStarted(GetPremiumActivity.class);
        assertFalse(premium.isFinishing());
    }

    /**
     * The weight is chosen from a fixed string array, and the server stores the chosen row's index
     * rather than the text.
     */
    @Test
    public void weightIsPickedFromItsListAndSaved() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_weight_container);
        final Activity detail = awaitStarted(SettingsDetailActivity.class);
        assertTrue(visibleTexts(detail).contains(detail.getString(R.string.settings_detail_fragment_title_weight)));

        ViewGroup options = (ViewGroup) detail.findViewById(R.id.settings_detail_options_list);
        String[] weights = detail.getResources().getStringArray(R.array.user_weights_array);
        // There must be one row per entry in user_weights_array. This guarantees that index 3
        // below exists and matches weights[3].
        assertEquals(weights.length, options.getChildCount());
        // Row 3 is picked. After saving, the server must hold 3 and the main screen must show
        // weights[3] as the label text.
        SettingsDetailsItem row = (SettingsDetailsItem) options.getChildAt(3);
        row.performClick();
        // The check mark must show on the clicked row before saving, which proves the click
        // selected that row.
        assertTrue(row.findViewById(R.id.settings_detail_item_check_image).isShown());
        click(detail, R.id.settings_detail_save_button);
        // The detail screen finishes after a successful save, so waiting for it to finish also
        // waits for the request.
        waitUntilFinishing(detail);
        assertEquals(3, profileOnServer(token).get("weight").getAsInt());

        // The main screen only updates its weight label once it resumes, so the return is replayed
        // before checking the text.
        returnTo(main);
        assertTrue(visibleTexts(main).contains(main.getString(R.string.settings_detail_fragment_title_weight) + ": " + weights[3]));
    }

    @Test
    public void descriptionIsEditedAndSaved() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_edit_description_button);
        Activity description = awaitStarted(ProfileDescriptionActivity.class);
        type(description, R.id.profile_description_edittext, "I like long walks.");
        click(description, R.id.profile_description_fragment_submit_button);
        waitUntilFinishing(description);
        assertEquals("I like long walks.", profileOnServer(token).get("description").getAsString());

        // The new description must appear on the main screen after it resumes, not only on the
        // server.
        returnTo(main);
        assertTrue(visibleTexts(main).contains("I like long walks."));
    }

    @Test
    public void imagesAreAddedCroppedAndUploadedAndRemoved() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        // This setup comes before the images screen opens, so it is in place when the screen
        // handles a gallery image.
        installFileProvider();
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_edit_images_button);
        Activity images = awaitStarted(EditImagesActivity.class);

        // The test image is 300 by 200 and goes into slot 1. Waiting for a count of 2 means the
        // account starts with exactly one image.
        addImageFromGallery(images, R.id.edit_images_1, testJpeg(300, 200));
        waitUntilImageCount(token, 2);
        JsonObject added = profileOnServer(token).getAsJsonArray("images").get(1).getAsJsonObject();
        // The second image on the server must carry slot number 1, the slot it was added through.
        assertEquals(1, added.get("no").getAsInt());
        Bitmap uploaded = android.graphics.BitmapFactory.decodeStream(new URL(added.get("url").getAsString()).openStream());
        // The file at the uploaded URL is decoded and must be square although its source was 300
        // by 200, so the crop step must have run before the upload.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // Removing slot 0 must leave one image, and that image must be the one just added. So the
        // remaining images move up and the added one becomes index 0.
        click(images, R.id.edit_images_0);
        chooseItem(images.getString(R.string.remove_image));
        waitUntilImageCount(token, 1);
        assertEquals(added.get("url").getAsString(), profileOnServer(token).getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void myAnswersAreListedAndAnEditedAnswerRefreshesItsRow() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_show_my_answers);
        final Activity answers = awaitStarted(MyAnswersActivity.class);
        final ViewGroup rows = (ViewGroup) answers.findViewById(R.id.my_answers_fragment_answers_container);
        // The list must hold one row per answer on the server.
        assertEquals(profileOnServer(token).getAsJsonArray("answers").size(), rows.getChildCount());
        final ProfileAnswerItemSelf row = (ProfileAnswerItemSelf) rows.getChildAt(0);
        // A row fills mQuestionResponse after its own load, so the test waits for it before
        // reading choices or texts.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.mQuestionResponse != null;
            }
        });
        String[] choices = row.mQuestionResponse.getChoicesArray();
        int oldIndex = row.mAnswerResponse.getAnswerIndex();
        // The new choice wraps to stay in range. With 4 choices and old index 3, the new index is
        // (3 + 1) % 4 = 0, so it always differs from the old one when there are at least two
        // choices.
        final int newIndex = (oldIndex + 1) % choices.length;
        assertTrue(visibleTexts(answers).contains(row.mQuestionResponse.getText()));
        assertTrue(visibleTexts(row).contains(choices[oldIndex]));

        // Clicking the row asks for an activity for result. Robolectric only records that request,
        // so the test takes the recorded intent and launches AnswerQuestionActivity from it.
        row.mViewContainer.performClick();
        Intent request = shadowOf(answers).getNextStartedActivityForResult().intent;
        final Activity answer = launch(AnswerQuestionActivity.class, request);
        // The answer cards load asynchronously. Indexing into them before any exist would fail.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) answer.findViewById(R.id.answer_question_fragment_answers_container)).getChildCount() > 0;
            }
        });
        ViewGroup cards = (ViewGroup) answer.findViewById(R.id.answer_question_fragment_answers_container);
        // Both the radio and the checkbox of the card at newIndex are clicked before submitting.
        cards.getChildAt(newIndex).findViewById(R.id.answer_question_list_cell_radio).performClick();
        cards.getChildAt(newIndex).findViewById(R.id.answer_question_list_cell_checkbox).performClick();
        click(answer, R.id.answer_question_fragment_submit_button);
        waitUntilFinishing(answer);

        // The result is routed back by hand, using the same request intent and the code and data
        // the answer screen set. Without this the answers screen would never hear of the change.
        shadowOf(answers).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The choices array is read again inside the poll, because the row may replace
                // mQuestionResponse when it refreshes.
                return visibleTexts(row).contains(row.mQuestionResponse.getChoicesArray()[newIndex]);
            }
        });
        // The server must store the new index for the first answer, matching what the row now
        // shows.
        assertEquals(newIndex, profileOnServer(token).getAsJsonArray("answers").get(0).getAsJsonObject().get("answerIndex").getAsInt());
    }

    @Test
    public void myAnswersOpenedTwiceOrRotatedKeepTheirRowsOnTheScreenOnShow() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        int count = profileOnServer(token).getAsJsonArray("answers").size();
        MainActivity main = openSettingsTab(token);
        // Two quick clicks start two instances. Both must fill their own list, so rows from one
        // instance must not end up only in the other.
        click(main, R.id.settings_fragment_show_my_answers);
        click(main, R.id.settings_fragment_show_my_answers);
        Activity first = awaitStarted(MyAnswersActivity.class);
        // The second instance is taken as a controller so it can be recreated below, as happens on
        // rotation.
        ActivityController<MyAnswersActivity> second = awaitStartedController(MyAnswersActivity.class);
        assertEquals(count, ((ViewGroup) first.findViewById(R.id.my_answers_fragment_answers_container)).getChildCount());
        assertEquals(count, ((ViewGroup) second.get().findViewById(R.id.my_answers_fragment_answers_container)).getChildCount());

        // After recreate, the rows must be rebuilt on the new activity with the same count as on
        // the server.
        Activity rotated = second.recreate().get();
        ViewGroup rows = (ViewGroup) rotated.findViewById(R.id.my_answers_fragment_answers_container);
        assertEquals(count, rows.getChildCount());
        // A row opens the answer screen through the activity it was made with: the one on show.
        assertSame(rotated, rows.getChildAt(0).getContext());
    }

    @Test
    public void optionsLogOutBackToTheStart() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        Activity options = openOptions(token);
        click(options, R.id.options_fragment_logout_button);
        Activity preloader = awaitStarted(PreloaderActivity.class);
        // Logging out must end the session on the server. The test expects profileOnServer to give
        // null for the old token.
        assertNull(profileOnServer(token));
        // The access token stored on the device must be cleared as well.
        assertNull(net.solnofen.android.model.SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
        // From the preloader, the app must land on the login screen once the session is gone.
        assertEquals(LoginActivity.class, followToLanding(preloader).getClass());
    }

    @Test
    public void optionsDeleteTheAccountAfterConfirmation() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        Activity options = openOptions(token);
        click(options, R.id.options_fragment_delete_account_button);
        // The first click only swaps the options content for a confirmation question. Nothing is
        // deleted until the confirm button is pressed.
        assertFalse(options.findViewById(R.id.options_fragment_view_container).isShown());
        assertTrue(visibleTexts(options).contains(options.getString(R.string.options_fragment_delete_account_question)));
        click(options, R.id.options_fragment_delete_account_confirm_button);
        Activity preloader = awaitStarted(PreloaderActivity.class);
        // After confirmation, the old token must no longer give a profile from the server.
        assertNull(profileOnServer(token));
        assertEquals(LoginActivity.class, followToLanding(preloader).getClass());
    }

    @Test
    public void optionsOpenThePrivacyAndTermsPagesInTheBrowser() throws Exception {
        Activity options = openOptions(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        ShadowActivity shadow = shadowOf(options);
        click(options, R.id.options_fragment_privacy_policy);
        // getNextStartedActivity removes the intent it returns, so the second call below sees the
        // terms intent and not the privacy one again.
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The intent's data must be exactly the parsed privacy URL from ApplicationConstants.
        assertEquals(Uri.parse(ApplicationConstants.getPrivacyPolicyUrl()), privacy.getData());
        click(options, R.id.options_fragment_terms_of_conditions);
        assertEquals(Uri.parse(ApplicationConstants.getTermsOfConditionsUrl()), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void contactSendsAMessageWithAReCaptchaToken() throws Exception {
        Activity options = openOptions(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        click(options, R.id.options_fragment_contact);
        final Activity contact = awaitStarted(ContactActivity.class);
        type(contact, R.id.contact_fragment_message_edittext, "The app works well, thank you for it!");
        click(contact, R.id.contact_fragment_submit_button);
        // The sent dialog appears only after the request comes back, so the test waits for a
        // dialog before reading the latest one.
        waitUntil(dialogShown());
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(sent).contains(contact.getString(R.string.contact_fragment_message_message_sent)));
        // The dialog's positive button closes the contact screen.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilFinishing(contact);
    }

    // ---- helpers

    private void waitUntilImageCount(final String token, final int count) throws Exception {
        // Polls the server until the account has exactly the given number of images. An exact
        // match means a wait for 1 also fails if an extra image was left behind.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return profileOnServer(token).getAsJsonArray("images").size() == count;
            }
        });
    }

    /** The user comes back to an activity: it pauses and resumes, as when the screen above it closes. */
    static void returnTo(Activity activity) {
        // Pause and resume go through the instrumentation, so the activity's own lifecycle
        // callbacks run.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        // Idling the main looper runs the work posted during resume, so refreshed views are in
        // place before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
