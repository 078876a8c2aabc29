/*
 * Opens the question-answering screen, either plain or with a question id passed in the QuestionID
 * extra. onCreate copies that extra into public fields that other code can read, and
 * createFragment reuses one cached AnswerQuestionFragment.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import net.solnofen.android.AnswerQuestionFragment;

public class AnswerQuestionActivity extends BaseActivity {
    /**
     * Cached so repeated createFragment calls return the same fragment instead of building a new
     * one.
     */
    private Fragment fragment;
    public Long questionId;
    /**
     * Stays false, and questionId stays null, when the intent has no extras or no QuestionID key.
     */
    public boolean hasQuestionId = false;
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, AnswerQuestionActivity.class);
        return i;
    }

    /**
     * The key written here must match the one onCreate checks and reads.
     */
    public static Intent createIntentWithQuestion(Context context,Long id){
        Intent intent = new Intent(context, AnswerQuestionActivity.class);
        intent.putExtra("QuestionID",id);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        if (fragment == null) {
            fragment = new AnswerQuestionFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("QuestionID")){
            hasQuestionId = true;
            questionId = extras.getLong("QuestionID");
        }
        Log.d("tes","test" + questionId);

    }
}
