/*
 * One choice row of a question form. A radio button picks the own answer and a checkbox adjusts
 * expectations, and both report this row's index to an AnswerQuestionFragment. The fragment
 * switches rows between the two modes with displayCheckbox and resetViews and sets their states
 * through setRadioStatus and setCheckboxStatus.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.solnofen.android.R;
import net.solnofen.android.AnswerQuestionFragment;

/**
 Represents view of single answer for question.
 */
public class QuestionAnswerItem extends RelativeLayout {

    public int mAnswerIndex;

    public String mAnswerString;

    private TextView mAnswerTextView;

    private RadioButton mAnswerRadio;

    private CheckBox mAnswerCheckBox;

    private AnswerQuestionFragment mFragment;

    private Context mContext;

    public QuestionAnswerItem(Context context) {
        super(context);
        init();
    }

    public QuestionAnswerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionAnswerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only this constructor sets the fragment and answer text; the others leave mFragment null, so
     * the listeners below would have no fragment to call.
     */
    public QuestionAnswerItem(Context context, AnswerQuestionFragment fragment, String answerString, int answerIndex) {
        super(context);
        mFragment = fragment;
        mContext = context;
        mAnswerString = answerString;
        mAnswerIndex = answerIndex;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.answer_question_list_cell, this);

        mAnswerTextView = findViewById(R.id.answer_question_list_cell_title);
        mAnswerRadio = findViewById(R.id.answer_question_list_cell_radio);
        mAnswerCheckBox = findViewById(R.id.answer_question_list_cell_checkbox);

        mAnswerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only when the click leaves the radio checked. Clicking a radio that is
                // already checked keeps it checked and reports the same index again.
                if (((RadioButton)v).isChecked()) {
                    mFragment.selectAnswer(mAnswerIndex);
                }
            }
        });

        mAnswerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires on programmatic changes, so setCheckboxStatus and
                // resetViews call adjustExpectation too.
                mFragment.adjustExpectation(mAnswerIndex, isChecked);
            }
        });


        // Shows text only once mAnswerString is set; the fragment constructor sets it before init,
        // and the other constructors leave the layout's default text.
        setDataView();
    }

    public void displayCheckbox() {
        mAnswerRadio.setVisibility(GONE);
        mAnswerCheckBox.setVisibility(VISIBLE);
    }

    /**
     * Unchecking the checkbox here still reaches the fragment through its listener before the row
     * returns to radio mode.
     */
    public void resetViews() {
        mAnswerRadio.setChecked(false);
        mAnswerCheckBox.setChecked(false);
        mAnswerCheckBox.setVisibility(GONE);
        mAnswerRadio.setVisibility(VISIBLE);
    }

    public void setCheckboxStatus(boolean isChecked) {
        mAnswerCheckBox.setChecked(isChecked);
    }

    public void setDataView() {
        if (mAnswerTextView != null && mAnswerString != null) {
            mAnswerTextView.setText(mAnswerString);
        }
    }

    public void setRadioStatus(boolean isChecked) {
        mAnswerRadio.setChecked(isChecked);
    }

}
