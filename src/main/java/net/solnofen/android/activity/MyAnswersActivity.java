/*
 * Hosts the user's answers list and opens the answer screen for a question, then refreshes that
 * answer in the list when the screen returns RESULT_OK with a positive question ID.
 */
package net.solnofen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import net.solnofen.android.MyAnswersFragment;
import net.solnofen.android.R;

public class MyAnswersActivity extends BaseActivity {

    /**
     * The fragment this instance created; each instance of this activity has its own. After a
     * configuration change the fragment manager restores it instead, so results look it up there.
     */
    private MyAnswersFragment answersFragment;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MyAnswersActivity.class);
    }


    @Override
    protected Fragment createFragment() {

        if (answersFragment == null) {
            answersFragment = new MyAnswersFragment();
        }
        return answersFragment;
    }

    public void openAnswerQuestion(Long questionId) {
        startActivityForResult(AnswerQuestionActivity.createIntentWithQuestion(this, questionId), 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 3001 pairs with openAnswerQuestion; a missing RESULT_QUESTION_ID reads as 0 and
        // is ignored.
        if (requestCode == 3001) {
            if (resultCode ==  Activity.RESULT_OK) {
                if (data != null) {
                    Long questionId = data.getLongExtra("RESULT_QUESTION_ID", 0L);
                    if (questionId > 0) {
                        ((MyAnswersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).refreshAnswer(questionId);
                    }
                }
            }
        }
    }
}
