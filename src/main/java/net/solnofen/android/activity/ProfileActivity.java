/*
 * Shows another user's profile in a ProfileDetailFragment. The user id and whether reactions are
 * allowed come in the start intent. A reaction sent from here finishes the screen with a result
 * code from 2001 to 2004 (see MainActivity.onActivityResult), and an answer item opens the answer
 * screen for its question, whose result refreshes that item.
 */
package net.solnofen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.ProfileDetailFragment;
import net.solnofen.android.R;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class ProfileActivity extends BaseActivity {

    private ProfileDetailFragment profileFragment;
    private String userId;
    public boolean allowReaction;

    public static Intent createIntent(Context context, String userId, boolean allowReaction) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("PROFILE_USER_ID", userId);
        intent.putExtra("PROFILE_ALLOW_REACTION", allowReaction);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        profileFragment = ProfileDetailFragment.newInstance();
        return profileFragment;
    }

    /**
     * LIKE gives 2001, UNLIKE 2002, BLOCK and UNBLOCK 2003, REPORT 2004. On failure the fragment
     * shows the error, and confirming it closes the screen.
     */
    public void react(final UserReaction reaction) {
        CommunicationRepository.getInstance(this).react(userId, reaction, this, new ResponseCallback<CommunicationResponse>() {
            @Override
            public void onSuccess(CommunicationResponse response) {
                int resultCode;
                switch (reaction) {
                    case LIKE:
                        resultCode = 2001;
                        break;
                    case UNLIKE:
                        resultCode = 2002;
                        break;
                    case REPORT:
                        resultCode = 2004;
                        break;
                    default:
                        resultCode = 2003;
                        break;
                }
                setResult(resultCode);
                finish();
            }

            @Override
            public void onFail(RestError error) {
                profileFragment.showError(getString(R.string.unexpected_error_text));
            }
        });
    }

    /**
     * The message button likes the user and opens the conversation for a result, as the swipe
     * screen's message button does; REACT_USERID tells MainActivity to take the card away.
     */
    public void openMessaging(final UserResponse user) {
        CommunicationRepository.getInstance(this).react(userId, UserReaction.LIKE, this, new ResponseCallback<CommunicationResponse>() {
            @Override
            public void onSuccess(CommunicationResponse response) {
                ConversationSummary summary = new ConversationSummary();
                summary.setOtherUser(user);
                summary.setCommunicationResponse(response);
                setResult(RESULT_OK, new Intent().putExtra("REACT_USERID", true));
                startActivityForResult(MessagingActivity.getStartIntent(ProfileActivity.this, summary), 3000);
            }

            @Override
            public void onFail(RestError error) {
                profileFragment.showError(getString(R.string.unexpected_error_text));
            }
        });
    }

    public void openQuestion(Long questionId) {
        startActivityForResult(AnswerQuestionActivity.createIntentWithQuestion(this, questionId), 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same contract as MyAnswersActivity: a missing RESULT_QUESTION_ID reads as 0 and is
        // ignored.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            Long questionId = data.getLongExtra("RESULT_QUESTION_ID", 0L);
            if (questionId > 0) {
                profileFragment.refreshAnswer(questionId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("PROFILE_USER_ID");
        allowReaction = getIntent().getBooleanExtra("PROFILE_ALLOW_REACTION", false);

        // After a configuration change the retained fragment comes back with its user, so it is
        // only looked up, not loaded again.
        if (savedInstanceState != null) {
            profileFragment = (ProfileDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }

        UserRepository.getInstance(this).fetchIfFresh(userId, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse user) {
                profileFragment.setUser(user);
            }

            @Override
            public void onFail(RestError error) {
                profileFragment.showError(getString(R.string.network_error_text));
            }
        }, true);
    }
}
