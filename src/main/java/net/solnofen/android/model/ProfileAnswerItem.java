/*
 * Shows one profile question with another user's answer and the current user's own answer, and
 * colours each answer by whether it meets the other side's expectation. The AnswerResponse
 * constructor drives the flow: init inflates and finds the views, getQuestionData asks
 * QuestionRepository for the question asynchronously, and setDataView finds the own answer in
 * SessionManager and sets visibility, colours and the click handler. Answer texts come from the
 * question's choice array, indexed by each answer's answerIndex, once the repository calls back.
 * Every tap goes to openAnswerQuestionFragment, which subclasses override to route to their own
 * activity.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.solnofen.android.R;
import net.solnofen.android.activity.ProfileActivity;
import net.solnofen.android.repository.QuestionRepository;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.QuestionResponse;

/**
 Shows a profile question with the other user's answer and the own answer.
 */
public class ProfileAnswerItem extends RelativeLayout {

    /**
     * Stays null until the repository callback succeeds; setDataView checks it to decide whether
     * the own answer text can be set at once.
     */
    public QuestionResponse mQuestionResponse;

    public AnswerResponse mAnswerResponse;

    public RelativeLayout mSelfAnswerContainer;

    public RelativeLayout mUserAnswerContainer;

    public LinearLayout mViewContainer;

    /**
     * Filled by setDataView and read by the fetch callback, so whether the callback sets the own
     * answer text depends on setDataView having run first.
     */
    private AnswerResponse selfAnswer;

    private TextView mQuestionTextview;

    private ImageView mUserImage;

    private TextView mUserAnswer;

    private ImageView mSelfImage;

    private TextView mSelfAnswer;

    private LinearLayout mAnswersContainer;

    private TextView mQuestionAnswerError;

    /**
     * Only the AnswerResponse constructor assigns this; items built by the other constructors have
     * a null context here.
     */
    private Context mContext;

    public ProfileAnswerItem(Context context) {
        super(context);
        init();
    }

    public ProfileAnswerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileAnswerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * getQuestionData runs before setDataView. If its callback has not arrived by then,
     * setDataView starts a second fetch.
     */
    public ProfileAnswerItem(Context context, AnswerResponse answerResponse) {
        super(context);
        mContext = context;
        mAnswerResponse = answerResponse;
        init();
        getQuestionData();
        setDataView();
    }



    private void getQuestionData() {
        // The final true is passed to fetchIfFresh as is. onFail does nothing, so on failure the
        // question and answer texts keep their layout defaults.
        QuestionRepository.getInstance(mContext).fetchIfFresh(mAnswerResponse.getQuestionId(), new ResponseCallback<QuestionResponse>() {
            @Override
            public void onSuccess(QuestionResponse response) {
                mQuestionResponse = response;
                mQuestionTextview.setText(mQuestionResponse.getText());
                String[] choices = mQuestionResponse.getChoicesArray();
                if (choices != null) {
                    // Each index is checked only against the array length. Example: with three
                    // choices, answerIndex 2 shows choices[2], while answerIndex 3 leaves the
                    // text unchanged.
                    if (selfAnswer != null && choices.length > selfAnswer.answerIndex) {
                        mSelfAnswer.setText(choices[selfAnswer.answerIndex]);
                    }

                    if (choices.length > mAnswerResponse.answerIndex) {
                        mUserAnswer.setText(choices[mAnswerResponse.answerIndex]);
                    }
                }
            }

            @Override
            public void onFail(RestError restError) {

            }
        }, true);
    }

    private void init() {
        // Inflates into this view, so the layout becomes its child, and each findViewById below
        // depends on those ids existing in that layout.
        inflate(getContext(), R.layout.profile_fragment_answer_item, this);

        mViewContainer = findViewById(R.id.profile_fragment_answer_item_wrapper);
        mQuestionTextview = findViewById(R.id.profile_fragment_answer_item_question_text);
        mUserAnswerContainer = findViewById(R.id.profile_fragment_answer_user_container);
        mUserImage = findViewById(R.id.profile_fragment_answer_user_image);
        mUserAnswer = findViewById(R.id.profile_fragment_answer_user_answer);
        mSelfAnswerContainer = findViewById(R.id.profile_fragment_answer_self_container);
        mSelfImage = findViewById(R.id.profile_fragment_answer_self_image);
        mSelfAnswer = findViewById(R.id.profile_fragment_answer_self_answer);
        mAnswersContainer = findViewById(R.id.profile_fragment_answers_container);
        mQuestionAnswerError = findViewById(R.id.profile_fragment_answer_item_error);
    }

    /**
     * Casts mContext to ProfileActivity, so any other context throws ClassCastException when the
     * item is tapped.
     */
    public void openAnswerQuestionFragment() {
        ((ProfileActivity) mContext).openQuestion(mAnswerResponse.getQuestionId());
    }

    public void setDataView() {
        selfAnswer = SessionManager.getInstance().getAnswerForQuestion(mAnswerResponse.questionId);
        // With no stored own answer, both answers are hidden and the error text is shown instead.
        if (selfAnswer == null) {
            mAnswersContainer.setVisibility(GONE);
            mQuestionAnswerError.setVisibility(VISIBLE);

            mViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerQuestionFragment();
                }
            });
        } else {
            // If the question is already loaded, the own answer is set at once; otherwise the
            // fetch callback sets it.
            if (mQuestionResponse != null) {
                mSelfAnswer.setText(mQuestionResponse.getChoicesArray()[selfAnswer.answerIndex]);
            } else {
                getQuestionData();
            }

            // Expectations are cross-checked: the other answer is coloured by whether the own
            // answer's expectation accepts it, and the own answer by whether the other answer's
            // expectation accepts it.
            if (selfAnswer.isExpectationMatches(mAnswerResponse.getAnswerIndex())) {
                mUserAnswer.setTextColor(getResources().getColor(R.color.answer_question_other_text_match));
            } else {
                mUserAnswer.setTextColor(getResources().getColor(R.color.answer_question_other_text_doesnt_match));
            }

            if (mAnswerResponse.isExpectationMatches(selfAnswer.getAnswerIndex())) {
                mSelfAnswer.setTextColor(getResources().getColor(R.color.answer_question_self_text_match));
            } else {
                mSelfAnswer.setTextColor(getResources().getColor(R.color.answer_question_self_text_doesnt_match));
            }

            mAnswersContainer.setVisibility(VISIBLE);
            mQuestionAnswerError.setVisibility(GONE);

            // Both branches install the same listener, so the item opens the question whether or
            // not an own answer exists.
            mViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerQuestionFragment();
                }
            });
        }

    }

    /**
     * A null or empty URL is skipped, leaving whatever image the view already shows.
     */
    public void setSelfImageUrl(String image) {
        if (image != null && !image.equals("")) {
            Glide
                    .with(getContext().getApplicationContext())
                    .load(image)
                    .placeholder(R.drawable.no_image)
                    .override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT)
                    .into(mSelfImage);
        }
    }

    /**
     * Same rule as setSelfImageUrl, applied to the other user's image view.
     */
    public void setUserImageUrl(String image) {
        if (image != null && !image.equals("")) {
            Glide
                    .with(getContext().getApplicationContext())
                    .load(image)
                    .placeholder(R.drawable.no_image)
                    .override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT)
                    .into(mUserImage);
        }


    }
}
