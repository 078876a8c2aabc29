/*
 * Tests of the onboarding flow against the stub server. A new account answers the five required
 * questions and moves on to adding images. Edit mode re-answers one question by id and returns
 * that id as its result. A complete account with its image deleted adds a gallery image, which the
 * server holds as a square. The static helpers accountWithoutImages, awaitQuestion and answer are
 * also used by OnboardingRulesTest, so changes to them affect both classes.
 */
package net.solnofen.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AddImageActivity;
import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        Activity questions = start(token);
        assertEquals(AnswerQuestionActivity.class, questions.getClass());
        // Each step picks card 1 as the own answer and accepts cards 0 and 1, which is why the
        // first stored expectation index is 1 + 2 = 3.
        for (int n = 1; n <= 5; n++) {
            awaitQuestion(this, questions, n + " / 5");
            answer(questions, 1, 0, 1);
        }
        awaitStarted(AddImageActivity.class);
        // Finishing the fifth answer starts AddImageActivity, and the server profile then holds
        // all five answers.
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
        // An already complete account opens edit mode for question id 2 only.
        Activity edit = launch(AnswerQuestionActivity.class,
                AnswerQuestionActivity.createIntentWithQuestion(RuntimeEnvironment.getApplication(), 2L));
        // In edit mode the step label is empty, so awaitQuestion waits for an empty string.
        awaitQuestion(this, edit, "");
        assertTrue(visibleTexts(edit).contains("Do you want to have children one day?"));
        assertFalse(edit.findViewById(R.id.answer_question_fragment_skip_button).isShown());
        // Own answer 2, accepted card 2 alone, stored as expectation index 4, bit 2.
        answer(edit, 2, 2);
        waitUntilFinishing(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The finished activity reports RESULT_OK with the question id under RESULT_QUESTION_ID,
        // defaulting to 0 if absent.
        assertEquals(2L, shadowOf(edit).getResultIntent().getLongExtra("RESULT_QUESTION_ID", 0));
        // The re-answered question is read back at position 1 of the profile's answers, and its
        // questionId confirms it is question 2.
        JsonObject answer = profileOnServer(token).getAsJsonArray("answers").get(1).getAsJsonObject();
        assertEquals(2, answer.get("questionId").getAsInt());
        assertEquals(2, answer.get("answerIndex").getAsInt());
        assertEquals(4, answer.get("expectationAnswerIndex").getAsInt());
    }

    @Test
    public void anAccountWithoutImagesAddsOneFromTheGalleryAndGoesOn() throws Exception {
        installFileProvider();
        String token = accountWithoutImages(server);
        Activity images = start(token);
        assertEquals(AddImageActivity.class, images.getClass());
        assertFalse(images.findViewById(R.id.add_images_fragment_submit_button).isEnabled());

        // A 300 by 200 test JPEG goes into slot 0, and the upload is checked below as a 200 by 200
        // square, the shorter side.
        addImageFromGallery(images, R.id.edit_images_0, testJpeg(300, 200));
        waitUntilEnabled(images, R.id.add_images_fragment_submit_button);
        JsonArray uploaded = profileOnServer(token).getAsJsonArray("images");
        assertEquals(1, uploaded.size());
        // The image is read from the URL the server lists, so the size checked is the size the
        // server stored.
        try (InputStream in = new URL(uploaded.get(0).getAsJsonObject().get("url").getAsString()).openStream()) {
            Bitmap square = BitmapFactory.decodeStream(in);
            assertEquals(200, square.getWidth());
            assertEquals(200, square.getHeight());
        }

        images.findViewById(R.id.add_images_fragment_submit_button).performClick();
        awaitStarted(MainActivity.class);
    }

    /** A complete account whose only image was removed on the server. */
    static String accountWithoutImages(StubServer server) throws Exception {
        String token = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        // Deletes image 0 over plain HTTP with the bearer token, leaving a complete account that
        // has no images.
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
                // Both checks are needed: cards present only means some question is shown, while
                // the step label says which one.
                return ((ViewGroup) activity.findViewById(R.id.answer_question_fragment_answers_container)).getChildCount() > 0
                        && ((TextView) activity.findViewById(R.id.answer_question_fragment_step_number)).getText().toString().equals(step);
            }
        });
    }

    /** Picks the own answer, ticks the accepted answers and submits. */
    static void answer(Activity activity, int own, int... accepted) {
        // Cards are addressed by child position in the answers container. Each checkbox click
        // toggles, so an index passed twice in accepted ends up unticked.
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.answer_question_fragment_answers_container);
        cards.getChildAt(own).findViewById(R.id.answer_question_list_cell_radio).performClick();
        for (int index : accepted) {
            cards.getChildAt(index).findViewById(R.id.answer_question_list_cell_checkbox).performClick();
        }
        activity.findViewById(R.id.answer_question_fragment_submit_button).performClick();
    }

    private void waitUntilEnabled(final Activity activity, final int id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the view's enabled state until waitUntil sees it turn true.
                return activity.findViewById(id).isEnabled();
            }
        });
    }
}
