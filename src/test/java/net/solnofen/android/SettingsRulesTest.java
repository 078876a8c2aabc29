/*
 * Robolectric tests of the settings tab, setting detail picker, description editor, image editor,
 * options and contact screens, run against the stub server. Each test creates an account, opens a
 * screen through inherited helpers, and checks both the views and the profile that profileOnServer
 * reads back from the server. Partway through, server.reset or refuseEveryRequest makes the
 * following requests be refused, so the same screen's failure path is checked after its success
 * path. The helpers at the end read the latest chooser dialog, wait for a toast with given text,
 * and drive the main looper for a fixed time where there is no event to wait for.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.ContactActivity;
import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.ProfileDescriptionActivity;
import net.solnofen.android.activity.SettingsDetailActivity;
import net.solnofen.android.helpers.SettingType;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.response.UserType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the settings jobs rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRulesTest extends AppTestCase {

    @Test
    public void settingsTabFollowsMembershipAndGoldMessagesAndSavesOnlyChanges() throws Exception {
        String premium = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        // A premium account hides the premium link and shows the premium-member label.
        server.setUserType(premium, UserType.PRE);
        MainActivity main = openSettingsTab(premium);
        assertFalse(main.findViewById(R.id.linkToPremium).isShown());
        assertTrue(visibleTexts(main).contains(main.getString(R.string.account_type_premium_member)));

        forgetApp();
        String basic = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        String other = server.createUsers(1).get(0);
        // After one like and one message, the basic account's tab shows the link to premium and
        // the gold-message-used-all text.
        server.react(basic, server.userId(other), UserReaction.LIKE);
        server.sendMessage(basic, server.userId(other), "Hello");
        main = openSettingsTab(basic);
        assertTrue(main.findViewById(R.id.linkToPremium).isShown());
        assertTrue(visibleTexts(main).contains(main.getString(R.string.gold_message_used_all)));

        // the first save sends the empty occupation; a second one with nothing changed sends nothing
        click(main, R.id.settings_fragment_save_button);
        waitUntilToast("Options Updated");
        // Clearing the recorded toast makes a missing toast from the second save show up as null.
        ShadowToast.reset();
        click(main, R.id.settings_fragment_save_button);
        // There is no event to wait for when nothing should happen, so the looper is driven for a
        // fixed time before checking.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // a refused save is reported
        server.reset();
        // Typing a new occupation makes the save a real change, so a request is sent and refused.
        type(main, R.id.settings_fragment_occupation_edittext, "Pilot");
        click(main, R.id.settings_fragment_save_button);
        waitUntilToast("failed");
    }

    @Test
    public void turningASwitchOffLeavesANewAccountsAgeRangeAsItWas() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        JsonObject before = profileOnServer(token);
        click(openSettingsTab(token), R.id.settings_fragment_notification_switch_messages);
        // Polls the server profile until the messages notification flag reads false, so the age
        // range is compared only after the save has landed.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !profileOnServer(token).get("notifEnabledMessages").getAsBoolean();
            }
        });
        JsonObject after = profileOnServer(token);
        // The age range must match what the new account had before the switch changed.
        assertEquals(before.get("minAge"), after.get("minAge"));
        assertEquals(before.get("maxAge"), after.get("maxAge"));
    }

    @Test
    public void settingDetailSurvivesARestoreSkipsTheRequestForAnUnchangedChoiceAndStaysOpenWhenRefused() throws Exception {
        MainActivity main = openSettingsTab(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        // restored by the system after its process ended, the screen still has its setting
        Intent weight = SettingsDetailActivity.createIntent(main, SettingType.WEIGHTSETTING);
        Bundle saved = new Bundle();
        // The first activity only produces the saved bundle. The second is built from the same
        // intent plus that bundle, the way the system restores a screen after its process ended.
        Robolectric.buildActivity(SettingsDetailActivity.class, weight).setup().saveInstanceState(saved);
        Activity restored = Robolectric.buildActivity(SettingsDetailActivity.class, weight).setup(saved).get();
        // One row per entry in the weights array shows the restored screen still knows its setting
        // type.
        assertEquals(main.getResources().getStringArray(R.array.user_weights_array).length,
                ((ViewGroup) restored.findViewById(R.id.settings_detail_options_list)).getChildCount());

        // the device turned, the new rows show the saved choice
        click(main, R.id.settings_fragment_height_container);
        // recreate rebuilds the detail screen as a rotation would, and the first row's check mark
        // must still be shown.
        Activity detail = awaitStartedController(SettingsDetailActivity.class).recreate().get();
        assertTrue(visibleTexts(detail).contains(detail.getString(R.string.settings_detail_fragment_title_height)));
        ViewGroup options = (ViewGroup) detail.findViewById(R.id.settings_detail_options_list);
        assertTrue(options.getChildAt(0).findViewById(R.id.settings_detail_item_check_image).isShown());

        // every request is refused from here on: an unchanged choice still closes the screen
        server.reset();
        // Row 0 is the current choice, so saving it sends no request and the screen closes even
        // though the server would refuse.
        options.getChildAt(0).performClick();
        click(detail, R.id.settings_detail_save_button);
        assertTrue(detail.isFinishing());

        Activity changed = launch(SettingsDetailActivity.class, SettingsDetailActivity.createIntent(main, SettingType.HEIGHTSETTING));
        ((ViewGroup) changed.findViewById(R.id.settings_detail_options_list)).getChildAt(2).performClick();
        click(changed, R.id.settings_detail_save_button);
        waitUntilToast("failed");
        assertFalse(changed.isFinishing());

        Activity none = launch(SettingsDetailActivity.class, new Intent(main, SettingsDetailActivity.class));
        // An intent without a setting type closes the screen at once.
        assertTrue(none.isFinishing());
    }

    @Test
    public void descriptionStartsFromTheSavedTextAndStaysOpenWhenRefused() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_edit_description_button);
        Activity first = awaitStarted(ProfileDescriptionActivity.class);
        type(first, R.id.profile_description_edittext, "Hello there");
        click(first, R.id.profile_description_fragment_submit_button);
        // The first edit must finish so the second opening shows the saved text.
        waitUntilFinishing(first);

        click(main, R.id.settings_fragment_edit_description_button);
        Activity second = awaitStarted(ProfileDescriptionActivity.class);
        EditText text = (EditText) second.findViewById(R.id.profile_description_edittext);
        assertEquals("Hello there", text.getText().toString());
        server.reset();
        type(second, R.id.profile_description_edittext, "Hello again");
        click(second, R.id.profile_description_fragment_submit_button);
        final View loading = second.findViewById(R.id.loadingPanel);
        // The loading panel is visible right after submit. Its hiding marks the end of the refused
        // request.
        assertTrue(loading.isShown());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShown();
            }
        });
        assertFalse(second.isFinishing());
        // A refused submit keeps the screen open and keeps the typed text.
        assertEquals("Hello again", text.getText().toString());
    }

    @Test
    public void imagesReplaceAFilledSlotFromTheCameraAndIgnoreACancelledPick() throws Exception {
        final String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        installFileProvider();
        MainActivity main = openSettingsTab(token);
        click(main, R.id.settings_fragment_edit_images_button);
        Activity images = awaitStarted(EditImagesActivity.class);
        // Read before any change so the wait below can detect that slot 0 got a new image.
        final String oldUrl = firstImageUrl(token);
        ShadowActivity shadow = shadowOf(images);
        // Drains the intents started for a result before this point, so later reads return only
        // the ones this test triggers.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the requests made before this screen opened
        }

        // an empty slot offers no removal
        click(images, R.id.edit_images_2);
        assertFalse(chooserItems().contains(images.getString(R.string.remove_image)));
        ShadowDialog.getLatestDialog().dismiss();

        // a cancelled gallery pick starts no crop
        registerActivity(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"));
        click(images, R.id.edit_images_2);
        chooseItem(images.getString(R.string.select_image_from_gallery));
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // A cancelled pick with null data must start nothing further, so no crop follows.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        // the camera writes into the Uri it is given; its photo replaces slot 0
        registerActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        click(images, R.id.edit_images_0);
        chooseItem(images.getString(R.string.select_image_from_camera));
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // A 120 by 160 blue bitmap is compressed as JPEG into the EXTRA_OUTPUT Uri, standing in
        // for the camera's photo.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ContentResolver resolver = images.getContentResolver();
        try (OutputStream out = resolver.openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        // handBackCrop returns the crop result, and the wait holds until the first image URL on
        // the server changes.
        handBackCrop(images);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !oldUrl.equals(firstImageUrl(token));
            }
        });
        assertEquals(1, profileOnServer(token).getAsJsonArray("images").size());
    }

    @Test
    public void optionsCancelTheDeletionAndStaySignedInWhenTheLogoutIsRefused() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        Activity options = openOptions(token);
        click(options, R.id.options_fragment_delete_account_button);
        // Cancelling the deletion brings back the options view and hides the confirmation; the
        // account is untouched on the server.
        click(options, R.id.options_fragment_delete_account_cancel_button);
        assertTrue(options.findViewById(R.id.options_fragment_view_container).isShown());
        assertFalse(options.findViewById(R.id.options_fragment_delete_confirmation_wrapper).isShown());
        assertEquals("Ada", profileOnServer(token).get("name").getAsString());

        // Every request is now refused with 400, so the logout fails.
        server.refuseEveryRequest(400, RestError.ErrorCode.OTHER);
        click(options, R.id.options_fragment_logout_button);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After a refused logout no screen is started and the stored access token is still the
        // account's token.
        assertEquals(token, SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void contactKeepsTheSendButtonOffForAShortMessage() throws Exception {
        Activity options = openOptions(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        click(options, R.id.options_fragment_contact);
        Activity contact = awaitStarted(ContactActivity.class);
        View send = contact.findViewById(R.id.contact_fragment_submit_button);
        assertFalse(send.isEnabled());
        // The send button follows the length both ways: 29 characters keep it off, 30 turn it on,
        // and 10 turn it off again.
        String text = "This message is thirty chars!!";
        assertEquals(30, text.length());
        type(contact, R.id.contact_fragment_message_edittext, text.substring(0, 29));
        assertFalse(send.isEnabled());
        type(contact, R.id.contact_fragment_message_edittext, text);
        assertTrue(send.isEnabled());
        type(contact, R.id.contact_fragment_message_edittext, text.substring(0, 10));
        assertFalse(send.isEnabled());
    }

    // ---- helpers

    private static String firstImageUrl(String token) throws Exception {
        // Reads images[0].url from the server's profile. Gson's get(0) throws if the images array
        // is empty.
        return profileOnServer(token).getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
    }

    private static List<String> chooserItems() {
        // Assumes the latest dialog is an AlertDialog chooser and lists each adapter item as text.
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    private void waitUntilToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast replaced by a later one
                // is not found.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Gives a request that may have been sent time to be answered. */
    private static void settle() throws Exception {
        // Twenty-five rounds of idling the main looper and sleeping 20 ms, about half a second,
        // give a background response time to post back and run.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
