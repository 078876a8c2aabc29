/*
 * Tests of the rules behind onboarding, each driving real activities under Robolectric against the
 * stub server with an account made in that test. One group checks the answer screen: which submits
 * it refuses and with which toast, which questions it offers once some are answered, how it copes
 * with a refusing server, and what survives a recreate. The last test checks that the image
 * screen's next button depends on holding at least one image. The helpers find views by resource
 * id, and postAnswer arranges answers over plain HTTP before a screen starts.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.repository.QuestionRepository;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.request.RestError.ErrorCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static net.solnofen.android.OnboardingTest.awaitQuestion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the onboarding jobs rest on: what an answer needs, which questions are asked, how many images are needed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingRulesTest extends AppTestCase {

    /**
     * Walks one question through every refused submit before the accepted one, checking after each
     * that the matching error toast appears.
     */
    @Test
    public void anAnswerIsSentOnlyWithAChoiceAndAnExpectation() throws Exception {
        // A fresh account from createNewAccount lands on the question screen, so the first step
        // label must read 1 / 5.
        String token = server.createNewAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        Activity questions = start(token);
        awaitQuestion(this, questions, "1 / 5");
        String selection = questions.getString(R.string.answer_question_error_selection);
        String expectation = questions.getString(R.string.answer_question_error_expectation);

        // With neither an own answer nor a tick, submit is refused with the selection error.
        click(questions, R.id.answer_question_fragment_submit_button);
        assertEquals(selection, ShadowToast.getTextOfLatestToast());
        // Choosing an own answer alone brings up the expectation step, but submit is still
        // refused, now with the expectation error.
        card(questions, 0, R.id.answer_question_list_cell_radio).performClick();
        click(questions, R.id.answer_question_fragment_submit_button);
        assertEquals(expectation, ShadowToast.getTextOfLatestToast());
        assertTrue(questions.findViewById(R.id.answer_question_fragment_step_expectation).isShown());
        // A checkbox click toggles, so two clicks on card 1 leave no accepted answer and the
        // expectation error comes back.
        card(questions, 1, R.id.answer_question_list_cell_checkbox).performClick();
        card(questions, 1, R.id.answer_question_list_cell_checkbox).performClick();
        click(questions, R.id.answer_question_fragment_submit_button);
        assertEquals(expectation, ShadowToast.getTextOfLatestToast());
        // Tapping the chosen answer starts over, ticks included: the choice has to be made again.
        card(questions, 1, R.id.answer_question_list_cell_checkbox).performClick();
        // After this tap the expectation step is hidden, and the next submit falls back to the
        // selection error.
        click(questions, R.id.answer_question_fragment_ozne_wrapper);
        assertFalse(questions.findViewById(R.id.answer_question_fragment_step_expectation).isShown());
        click(questions, R.id.answer_question_fragment_submit_button);
        assertEquals(selection, ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the server, so the profile still lists zero answers.
        assertEquals(0, profileOnServer(token).getAsJsonArray("answers").size());

        // Own answer card 1, accepted cards 0 and 2. The stored values fit a bitmask with bit i
        // for each ticked card: 1 + 4 = 5. OnboardingTest fits the same reading, with cards {0,1}
        // giving 3 and card {2} giving 4.
        OnboardingTest.answer(questions, 1, 0, 2);
        // The step label only advances once the server has taken the answer.
        awaitQuestion(this, questions, "2 / 5");
        assertEquals(1, profileOnServer(token).getAsJsonArray("answers").get(0).getAsJsonObject().get("answerIndex").getAsInt());
        assertEquals(5, profileOnServer(token).getAsJsonArray("answers").get(0).getAsJsonObject().get("expectationAnswerIndex").getAsInt());
    }

    @Test
    public void answeredQuestionsAreCountedAndLeftOutAndTheQuestionsComeFromTheCacheOnceLoaded() throws Exception {
        String token = server.createNewAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        // Answers to questions 1 and 2 are posted before the screen opens, so its step count
        // starts at 3 / 5: earlier answers count toward the five.
        postAnswer(token, 1);
        postAnswer(token, 2);
        Activity questions = start(token);
        awaitQuestion(this, questions, "3 / 5");
        List<String> asked = new ArrayList<>();
        // Skipping moves on without answering, so twelve skips record twelve titles while the
        // answer count stays put.
        for (int i = 0; i < 12; i++) {
            asked.add(title(questions));
            click(questions, R.id.answer_question_fragment_skip_button);
        }
        assertFalse(asked.contains("How do you like to spend a free weekend?"));
        assertFalse(asked.contains("Do you want to have children one day?"));
        // More than one distinct title shows that skipping walks through different questions
        // instead of repeating one.
        assertTrue(new HashSet<>(asked).size() > 1);

        // Waits until question 8 is in the local repository, so that the cache is filled before
        // the server is made to fail.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return QuestionRepository.getInstance(RuntimeEnvironment.getApplication()).findById(8L) != null;
            }
        });
        // With every request refused with status 500, the second screen can only work from the
        // cache. Reaching 3 / 5 shows the cache also kept the answered count.
        server.refuseEveryRequest(500, ErrorCode.OTHER);
        Activity again = launch(AnswerQuestionActivity.class, AnswerQuestionActivity.createIntent(RuntimeEnvironment.getApplication()));
        awaitQuestion(this, again, "3 / 5");
    }

    @Test
    public void aQuestionScreenWithEveryQuestionAnsweredGoesOn() throws Exception {
        // An account from createAccount is already complete, so the question screen has nothing to
        // ask and goes straight on to MainActivity.
        signIn(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        launch(AnswerQuestionActivity.class, AnswerQuestionActivity.createIntent(RuntimeEnvironment.getApplication()));
        awaitStarted(MainActivity.class);
    }

    @Test
    public void aRotatedQuestionScreenKeepsItsQuestionsAndAsksNoAnsweredOneAgain() throws Exception {
        signIn(server.createNewAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        // setup() runs the activity through create, start and resume, and recreate() later
        // rebuilds it as a rotation would.
        ActivityController<AnswerQuestionActivity> screen = Robolectric.buildActivity(AnswerQuestionActivity.class,
                AnswerQuestionActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        awaitQuestion(this, screen.get(), "1 / 5");
        String answered = title(screen.get());
        OnboardingTest.answer(screen.get(), 1, 0);
        awaitQuestion(this, screen.get(), "2 / 5");
        Activity rotated = screen.recreate().get();
        awaitQuestion(this, rotated, "2 / 5");
        HashSet<String> asked = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            asked.add(title(rotated));
            click(rotated, R.id.answer_question_fragment_skip_button);
        }
        assertFalse(asked.contains(answered));
        // A hundred skips on the recreated screen see exactly seven different titles and never the
        // answered one, so the answered question stays left out after the recreate.
        assertEquals(7, asked.size());
    }

    @Test
    public void theNextButtonNeedsOneImageAndTheLastImageCannotBeRemoved() throws Exception {
        installFileProvider();
        String token = OnboardingTest.accountWithoutImages(server);
        final Activity images = start(token);
        // With no images the next button starts disabled.
        assertFalse(images.findViewById(R.id.add_images_fragment_submit_button).isEnabled());

        addImageFromCamera(images, R.id.edit_images_0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.findViewById(R.id.add_images_fragment_submit_button).isEnabled();
            }
        });
        // The only image cannot go: after choosing remove, the server still holds one image.
        click(images, R.id.edit_images_0);
        chooseItem(images.getString(R.string.remove_image));
        assertEquals(1, profileOnServer(token).getAsJsonArray("images").size());

        // A second image is added from the gallery, and both the server and the session user must
        // show 2 before removal is tried.
        addImageFromGallery(images, R.id.edit_images_1, testJpeg(120, 160));
        waitUntilImages(token, 2);
        click(images, R.id.edit_images_1);
        chooseItem(images.getString(R.string.remove_image));
        // With two images, removal succeeds and the next button stays enabled with the one left.
        waitUntilImages(token, 1);
        assertTrue(images.findViewById(R.id.add_images_fragment_submit_button).isEnabled());
    }

    /**
     * The view with the given id inside the answer card at position index of the answers
     * container.
     */
    private static View card(Activity activity, int index, int id) {
        return ((ViewGroup) activity.findViewById(R.id.answer_question_fragment_answers_container)).getChildAt(index).findViewById(id);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.answer_question_fragment_title_tv)).getText().toString();
    }

    /**
     * Posts one answer straight to the server with the account's bearer token, as own answer 0
     * with only card 0 accepted under the bitmask reading. The status-200 assert stops the test if
     * this setup fails.
     */
    private void postAnswer(String token, long questionId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/questions/answers").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the request body in try-with-resources ends it before getResponseCode sends the
        // request and reads the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"questionId\":" + questionId + ",\"answerIndex\":0,\"expectationAnswerIndex\":1}").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** Until the server holds count images and the screen has redrawn its slots from the reloaded user. */
    private void waitUntilImages(final String token, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server count alone is not enough, because the button state follows the
                // reloaded session user.
                return profileOnServer(token).getAsJsonArray("images").size() == count
                        && SessionManager.getInstance().getCurrentUser(RuntimeEnvironment.getApplication()).getImages().size() == count;
            }
        });
    }

    /** The slot tapped, the camera chosen; the camera writes its photo where it was asked to, then the crop is handed back. */
    private void addImageFromCamera(Activity activity, int slot) throws Exception {
        registerActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        activity.findViewById(slot).performClick();
        chooseItem(activity.getString(R.string.select_image_from_camera));
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // The app passes the target Uri in EXTRA_OUTPUT, and a 160 by 120 JPEG is written there as
        // a camera would write it.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, since the photo already sits at the output Uri, and the crop
        // step follows.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        handBackCrop(activity);
    }
}
