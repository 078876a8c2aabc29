package net.solnofen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AddImageActivity;
import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding of a new account: answering the required questions, then adding a profile image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest extends AppTestCase {

    @Test
    public void aNewAccountAnswersTheRequiredQuestionsAndGoesOnToAddImages() throws Exception {
        String token = server.createNewAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        Activity questions = start(this, token);
        assertEquals(AnswerQuestionActivity.class, questions.getClass());
        for (int n = 1; n <= 5; n++) {
            awaitQuestion(this, questions, n + " / 5");
            answer(questions, 1, 0, 1);
        }
        awaitStarted(AddImageActivity.class);
        JsonArray answers = profileOnServer(token).getAsJsonArray("answers");
        assertEquals(5, answers.size());
        JsonObject first = answers.get(0).getAsJsonObject();
        assertEquals(1, first.get("answerIndex").getAsInt());
        assertEquals(3, first.get("expectationAnswerIndex").getAsInt());
    }

    @Test
    public void editModeAnswersOneQuestionAgainAndReturnsItsId() throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(token);
        Activity edit = launch(AnswerQuestionActivity.class,
                AnswerQuestionActivity.createIntentWithQuestion(RuntimeEnvironment.getApplication(), 2L));
        awaitQuestion(this, edit, "");
        assertTrue(visibleTexts(edit).contains("Do you want to have children one day?"));
        assertFalse(edit.findViewById(R.id.answer_question_fragment_skip_button).isShown());
        answer(edit, 2, 2);
        waitUntilFinishing(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(2L, shadowOf(edit).getResultIntent().getLongExtra("RESULT_QUESTION_ID", 0));
        JsonObject answer = profileOnServer(token).getAsJsonArray("answers").get(1).getAsJsonObject();
        assertEquals(2, answer.get("questionId").getAsInt());
        assertEquals(2, answer.get("answerIndex").getAsInt());
        assertEquals(4, answer.get("expectationAnswerIndex").getAsInt());
    }

    @Test
    public void anAccountWithoutImagesAddsOneFromTheGalleryAndGoesOn() throws Exception {
        installFileProvider();
        String token = accountWithoutImages(server);
        Activity images = start(this, token);
        assertEquals(AddImageActivity.class, images.getClass());
        assertFalse(images.findViewById(R.id.add_images_fragment_submit_button).isEnabled());

        addImageFromGallery(images, R.id.edit_images_0, testJpeg(300, 200));
        waitUntilEnabled(images, R.id.add_images_fragment_submit_button);
        JsonArray uploaded = profileOnServer(token).getAsJsonArray("images");
        assertEquals(1, uploaded.size());
        try (InputStream in = new URL(uploaded.get(0).getAsJsonObject().get("url").getAsString()).openStream()) {
            Bitmap square = BitmapFactory.decodeStream(in);
            assertEquals(200, square.getWidth());
            assertEquals(200, square.getHeight());
        }

        images.findViewById(R.id.add_images_fragment_submit_button).performClick();
        awaitStarted(MainActivity.class);
    }

    /**
     * The app's FileProvider as the system installs it for this test's app: FileProvider keeps the
     * roots it read (the files dir of the first test that used it) in a static cache.
     */
    static void installFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = ApplicationConstants.getFileProvider();
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    static Activity start(AppTestCase test, String token) throws Exception {
        test.signIn(token);
        return test.followToLanding(test.launch(PreloaderActivity.class, PreloaderActivity.createIntent(RuntimeEnvironment.getApplication())));
    }

    /** A complete account whose only image was removed on the server. */
    static String accountWithoutImages(StubServer server) throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/users/me/images/0").openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, connection.getResponseCode());
        return token;
    }

    static void awaitQuestion(AppTestCase test, final Activity activity, final String step) throws Exception {
        test.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) activity.findViewById(R.id.answer_question_fragment_answers_container)).getChildCount() > 0
                        && ((TextView) activity.findViewById(R.id.answer_question_fragment_step_number)).getText().toString().equals(step);
            }
        });
    }

    /** Picks the own answer, ticks the accepted answers and submits. */
    static void answer(Activity activity, int own, int... accepted) {
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.answer_question_fragment_answers_container);
        cards.getChildAt(own).findViewById(R.id.answer_question_list_cell_radio).performClick();
        for (int index : accepted) {
            cards.getChildAt(index).findViewById(R.id.answer_question_list_cell_checkbox).performClick();
        }
        activity.findViewById(R.id.answer_question_fragment_submit_button).performClick();
    }

    private void waitUntilFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private void waitUntilEnabled(final Activity activity, final int id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).isEnabled();
            }
        });
    }

    /** The slot tapped, the gallery chosen, the picked image and then the crop handed back as the system would. */
    static void addImageFromGallery(Activity activity, int slot, Uri picked) throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        activity.findViewById(slot).performClick();
        chooseItem(activity.getString(R.string.select_image_from_gallery));
        ShadowActivity shadow = shadowOf(activity);
        Intent pickRequest = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickRequest.getAction());
        shadow.receiveResult(pickRequest, Activity.RESULT_OK, new Intent().setData(picked));

        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(Class.forName(cropRequest.getComponent().getClassName()).asSubclass(Activity.class), cropRequest).setup().get();
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static void chooseItem(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A small JPEG in the cache dir, as a gallery hands it over. */
    static Uri testJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffc85028);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static JsonObject profileOnServer(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start().getBaseUrl() + "/users/me/status").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
