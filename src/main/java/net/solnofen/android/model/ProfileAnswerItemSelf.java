/*
 * Variant of ProfileAnswerItem for the current user's own answers. It hides the other user's
 * answer container after the base binding and sends taps to MyAnswersActivity instead of
 * ProfileActivity.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.util.AttributeSet;

import net.solnofen.android.activity.MyAnswersActivity;
import net.solnofen.android.rest.domain.response.AnswerResponse;

/**
 Represents answer to profile question by self.
 */
public class ProfileAnswerItemSelf extends ProfileAnswerItem {

    /**
     * Hides the parent's private field of the same name. It is set only after the super
     * constructor returns, so it is still null while that constructor runs setDataView.
     */
    private Context mContext;

    public ProfileAnswerItemSelf(Context context) {
        super(context);
    }

    public ProfileAnswerItemSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileAnswerItemSelf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProfileAnswerItemSelf(Context context, AnswerResponse answerResponse) {
        super(context, answerResponse);
        mContext = context;
    }

    @Override
    public void setDataView() {
        super.setDataView();
        // The parent constructor calls this override, so the other user's container is hidden from
        // the first binding on.
        mUserAnswerContainer.setVisibility(GONE);
    }

    @Override
    public void openAnswerQuestionFragment() {
        ((MyAnswersActivity) mContext).openAnswerQuestion(mAnswerResponse.getQuestionId());
    }

}
