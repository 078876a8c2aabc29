/*
 * Runs a question-answering screen. Each question's choices are shown as cards; the user picks one
 * and builds an expectation value from signed powers of two, and both are submitted through
 * QuestionRepository. Outside edit mode it fetches all questions, drops those the user already
 * answered and shows one at random. After each accepted answer it removes that question and picks
 * another, until the required count is reached or the list runs out. In edit mode it loads the
 * single question whose id the host activity carries and hands that id back as the activity
 * result. Either way it reloads the user through SessionManager before leaving. The answer cards
 * are given this fragment, and the public selectAnswer and adjustExpectation set the selection
 * state that submitAnswer checks.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.QuestionAnswerItem;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.QuestionRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.QuestionResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class AnswerQuestionFragment extends BaseFragment {
    /**
     * The question on screen; submitAnswer takes its id for the answer it sends.
     */
    private QuestionResponse question;
    private Button submitButton, skipButton;
    public ImageView userTriangle, otherTriangle;
    private LinearLayout answersContainer;
    private RelativeLayout userAnswerStep, expectationStep, selectedAnswerContainer, answerTextWrapper;
    private TextView questionTitle, stepNumber, waitingText, mandatoryNotice;
    /**
     * Edit mode only takes effect together with a positive questionId; both are read from the host
     * activity in onCreate.
     */
    private boolean editMode;
    private long questionId;
    public ImageView avatarView;

    /**
     * Seeded with the current time; nextQuestion uses it to pick which remaining question to show.
     */
    Random random = new Random(System.currentTimeMillis());
    /**
     * Unanswered questions still to ask. loadQuestions fills it, and advance removes each one once
     * it is answered.
     */
    private List<QuestionResponse> questions = new ArrayList<QuestionResponse>();
    /**
     * Cards for the current question in choice order, so a card's position here matches the index
     * it was built with.
     */
    private List<QuestionAnswerItem> answerItems = new ArrayList<QuestionAnswerItem>();
    /**
     * Position in questions of the question on screen; advance removes the entry at this position.
     */
    private int currentIndex = 0;
    private boolean answerSelected = false;
    private int selectedAnswerIndex = 0;
    /**
     * Running sum of signed powers of two from adjustExpectation; submitAnswer refuses to send
     * unless it is above zero.
     */
    private int expectationValue = 0;
    /**
     * Answers the user has given so far. It drives the step label and the stop condition in
     * advance.
     */
    private int answeredCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the question list, counters and selection
        // survive while onCreateView rebuilds the views.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // If the host activity cannot be reached, the exception is logged, editMode stays false
        // and questionId stays 0, so the screen runs the normal question stream.
        try {
            AnswerQuestionActivity activity = getHostActivity(AnswerQuestionActivity.class);
            editMode = activity.hasQuestionId;
            questionId = activity.questionId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any failure here, including a user whose answer list is null, leaves the count at
            // zero, so the step label starts at 1.
            User currentUser = SessionManager.getInstance().getCurrentUser(context);
            if (currentUser != null) {
                answeredCount = currentUser.getAnswers().size();
            } else {
                answeredCount = 0;
            }
        } catch (Exception e) {
            answeredCount = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.answer_question_fragment, container, false);
        mandatoryNotice = v.findViewById(R.id.answer_question_fragment_mandatory_notice);
        mandatoryNotice.setText(getString(R.string.answer_mandatory_questions_count, ApplicationConstants.getRequiredQuestionsToAnswer()));
        stepNumber = v.findViewById(R.id.answer_question_fragment_step_number);
        questionTitle = v.findViewById(R.id.answer_question_fragment_title_tv);
        userAnswerStep = v.findViewById(R.id.answer_question_fragment_step_user_answer);
        expectationStep = v.findViewById(R.id.answer_question_fragment_step_expectation);
        answerTextWrapper = v.findViewById(R.id.answer_question_fragment_ozne_wrapper);
        answersContainer = v.findViewById(R.id.answer_question_fragment_answers_container);
        selectedAnswerContainer = v.findViewById(R.id.answer_question_fragment_selected_answer_container);
        waitingText = v.findViewById(R.id.answer_question_fragment_ozne_textview);
        userTriangle = v.findViewById(R.id.answer_question_fragment_selection_triangle_user);
        otherTriangle = v.findViewById(R.id.answer_question_fragment_selection_triangle_other);

        // Tapping the shown answer text undoes the choice and returns to the first step.
        answerTextWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAnswerSelection();
            }
        });

        avatarView = v.findViewById(R.id.answer_question_fragment_your_avatar);

        User user = SessionManager.getInstance().getCurrentUser(context);

        // The avatar is only loaded when the user has a URL; Glide is given the application
        // context, so the load is not tied to this fragment's lifecycle.
        if (user != null && user.getAvatarURL() != null) {
            String avatarURL = user.getAvatarURL();

            Glide.with(context.getApplicationContext())
                    .load(avatarURL)
                    .placeholder(R.drawable.no_image)
                    .override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT)
                    .into(avatarView);
        }

        submitButton = v.findViewById(R.id.answer_question_fragment_submit_button);
        skipButton = v.findViewById(R.id.answer_question_fragment_skip_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer();
            }
        });
        // Skipping submits nothing and leaves the current question in the list, so the random pick
        // can show it again.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });
        // Edit mode with no valid id only shows a toast, and no question is loaded.
        if (editMode && questionId > 0) {
            loadQuestionById(questionId);
        } else if ((editMode && questionId <= 0)){
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
        } else {
            // After a configuration change the retained questions are shown again; only an empty
            // list is loaded.
            nextQuestion();
        }
        return v;
    }

    /**
     * Appends to questions rather than replacing them; nextQuestion calls this only when the list
     * is empty.
     */
    private void loadQuestions() {
        QuestionRepository.getInstance(context).fetchAll(getBaseActivity(),
                new ResponseCallback<QuestionResponse[]>() {
                    @Override
                    public void onSuccess(QuestionResponse[] questionResponses) {
                        User currentUser = SessionManager.getInstance().getCurrentUser(context);
                        List<AnswerResponse> answeredQuestions = null;
                        if (currentUser != null && currentUser.getAnswers() != null)
                            answeredQuestions = currentUser.getAnswers();
                        for (QuestionResponse q: questionResponses) {
                            boolean skip = false;
                            if (answeredQuestions != null) {
                                // Leave out questions the user has already answered
                                for (AnswerResponse answer: answeredQuestions) {
                                    if (q.getId().equals(answer.getQuestionId()))
                                        skip = true;
                                }
                                if (skip)
                                    continue;
                            }
                            questions.add(q);
                        }
                        // If every fetched question was filtered out, none is left to ask, so
                        // the screen finishes as advance does, instead of loading them again.
                        if (questions.isEmpty())
                            refreshUserAndFinish();
                        else
                            nextQuestion();
                    }

                    // A failed fetch is told in a toast; the screen keeps showing whatever
                    // question it had before.
                    @Override
                    public void onFail(RestError error) {
                        Toast.makeText(context.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * In edit mode the question is shown but never added to questions; advance finishes the screen
     * here instead of touching the list.
     */
    private void loadQuestionById(Long id) {
        QuestionRepository.getInstance(context).fetchIfFresh(id,
                new ResponseCallback<QuestionResponse>() {
                    @Override
                    public void onSuccess(QuestionResponse questionResponse) {
                        question = questionResponse;
                        showQuestion(question);
                    }

                    @Override
                    public void onFail(RestError error) {
                        Toast.makeText(context.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true);
    }

    /**
     * Clears the selection and expectation first, so a choice made on the previous question cannot
     * be submitted with this one.
     */
    private void showQuestion(QuestionResponse q) {
        question = q;
        answerSelected = false;
        selectedAnswerIndex = 0;
        expectationValue = 0;
        showLoading();
        expectationStep.setVisibility(View.GONE);
        userAnswerStep.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.VISIBLE);
        selectedAnswerContainer.setVisibility(View.GONE);
        userTriangle.setVisibility(View.VISIBLE);
        otherTriangle.setVisibility(View.GONE);
        questionTitle.setText(q.getText());
        answerItems.clear();
        answersContainer.removeAllViews();
        String[] answers = q.getChoicesArray();
        int i = 0;
        // i counts every choice, including one whose card fails to build, so each card's index
        // matches its choice's position in getChoicesArray.
        for (String choice: answers) {
            try {
                QuestionAnswerItem card = new QuestionAnswerItem(getHostActivity(AnswerQuestionActivity.class),
                        this, choice, i);
                ViewGroup.LayoutParams cardParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                answersContainer.addView(card, cardParams);
                answerItems.add(card);
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }

        if (editMode && questionId > 0) {
            mandatoryNotice.setVisibility(View.GONE);
            stepNumber.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else {
            // The addition runs before the string concatenation because evaluation goes left to
            // right. For example, 2 answers with 5 required gives "3 / 5".
            String step = answeredCount + 1 + " / " + ApplicationConstants.getRequiredQuestionsToAnswer();
            stepNumber.setText(step);
        }
    }

    /**
     * Clears the choice on every card and hides the expectation step. expectationValue is kept, so
     * adjustments already made still count.
     */
    private void resetAnswerSelection() {
        answerSelected = false;
        selectedAnswerIndex = 0;
        for (int i = 0; i < answerItems.size(); i++) {
            answerItems.get(i).resetViews();
        }
        expectationStep.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
        selectedAnswerContainer.setVisibility(View.GONE);
        userTriangle.setVisibility(View.VISIBLE);
        otherTriangle.setVisibility(View.GONE);
    }

    /**
     * Picks uniformly among the remaining questions, so the order differs between runs.
     */
    private void nextQuestion() {
        if (questions.size() > 0) {
            currentIndex = random.nextInt(questions.size());
            showQuestion(questions.get(currentIndex));
        } else {
            loadQuestions();
        }
    }

    /**
     * Both checks show a toast and return before anything is sent, so a rejected submit leaves the
     * screen unchanged.
     */
    private void submitAnswer() {
        if (!answerSelected) {
            Toast.makeText(context.getApplicationContext(), getString(R.string.answer_question_error_selection), Toast.LENGTH_SHORT).show();
            return;
        }
        if (expectationValue <= 0) {
            Toast.makeText(context.getApplicationContext(), getString(R.string.answer_question_error_expectation), Toast.LENGTH_SHORT).show();
            return;
        }

        AnswerResponse answer = new AnswerResponse();
        answer.setQuestionId(question.getId());
        answer.setAnswerIndex(selectedAnswerIndex);
        answer.setExpectationAnswerIndex(expectationValue);

        QuestionRepository.getInstance(context).submitAnswer(answer,
                getBaseActivity(),
                new ResponseCallback<AnswerResponse>() {
                    @Override
                    public void onSuccess(AnswerResponse answerResponse) {
                        advance();
                    }

                    @Override
                    public void onFail(RestError error) {
                        Toast.makeText(context.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Outside edit mode with 5 required, the fifth accepted answer brings answeredCount to 5 and
     * finishes. Each earlier one removes the answered question and shows another. If currentIndex
     * is no longer inside the list, the screen finishes instead.
     */
    private void advance() {
        if (editMode && questionId > 0) {
            refreshUserAndFinish();
        } else {
            answeredCount++;
            if (answeredCount >= ApplicationConstants.getRequiredQuestionsToAnswer()) {
                refreshUserAndFinish();
            } else if (questions.size() > currentIndex) {
                questions.remove(currentIndex);
                nextQuestion();
            } else {
                refreshUserAndFinish();
            }
        }
    }

    /**
     * The activity is finished whether the user reload succeeds or fails, so a failed refresh does
     * not leave the user on this screen.
     */
    private void refreshUserAndFinish() {
        ResponseCallback<UserResponse> callback = new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                finishActivity();
            }

            @Override
            public void onFail(RestError error) {
                finishActivity();
            }
        };
        SessionManager.getInstance().loadUser(context, callback);
    }

    /**
     * In edit mode the activity returns RESULT_OK with the question id under "RESULT_QUESTION_ID".
     * Otherwise SessionManager decides where to go next, with this activity's class passed along.
     */
    private void finishActivity() {
        if (editMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("RESULT_QUESTION_ID", questionId);
            try {
                getHostActivity(AnswerQuestionActivity.class).setResult(Activity.RESULT_OK, returnIntent);
                getHostActivity(AnswerQuestionActivity.class).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            SessionManager.getInstance().navigateAfterLogin(context, true, AnswerQuestionActivity.class);
        }
    }

    /**
     * Clears the radio on every card except the chosen one, shows each card's checkbox, copies the
     * chosen card's text into the summary and switches the triangles to the expectation step.
     * selectedIndex must be a valid position in answerItems.
     */
    public void selectAnswer(int selectedIndex) {
        answerSelected = true;
        selectedAnswerIndex = selectedIndex;
        for (int i = 0; i < answerItems.size(); i++) {
            if (i != selectedIndex)
                answerItems.get(i).setRadioStatus(false);
            answerItems.get(i).displayCheckbox();
        }
        expectationStep.setVisibility(View.VISIBLE);
        TextView selectedAnswerTV = answerTextWrapper.findViewById(R.id.answer_question_fragment_answer_text);
        selectedAnswerTV.setText(answerItems.get(selectedIndex).mAnswerString);
        waitingText.setVisibility(View.GONE);
        selectedAnswerContainer.setVisibility(View.VISIBLE);
        userTriangle.setVisibility(View.GONE);
        otherTriangle.setVisibility(View.VISIBLE);
    }

    /**
     * Each power acts like one bit of the value. For example, increasing with power 0 and then
     * power 2 gives 1 + 4 = 5, and decreasing power 2 brings it back to 1. Nothing here stops the
     * value from going to zero or below.
     */
    public void adjustExpectation(int power, boolean increase) {
        int modifier = (int) Math.pow(2, power);
        expectationValue = increase ? (expectationValue + modifier) : (expectationValue - modifier);
    }
}
