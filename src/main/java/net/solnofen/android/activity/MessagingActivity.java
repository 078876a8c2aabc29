/*
 * Shows one conversation, passed in the start intent as a serialized ConversationSummary, inside a
 * single MessagingFragment. A MESSAGE notification for that same conversation is marked read,
 * saved through the repository and added to the fragment as a pending message; everything else is
 * reported as not for display. Back returns RESULT_OK to a caller that started this screen for a
 * result. Otherwise it pops the fragment back stack or hands navigation to the session manager.
 */
package net.solnofen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.solnofen.android.MessagingFragment;
import net.solnofen.android.R;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.MessageResponse;
import net.solnofen.android.socket.Notification;
import net.solnofen.android.socket.NotificationType;

public class MessagingActivity extends FragmentContainerActivity implements LoadingView {

    private MessagingFragment messagesFragment;
    private Context appContext;

    public ConversationSummary conversationSummary;

    Handler handler = new Handler();

    /**
     * The extra key must match readConversationExtras exactly, spelling included.
     */
    public static Intent getStartIntent(final Context context, final ConversationSummary conversationSummary) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("ConversatiopnSummaryKey", conversationSummary);
        return intent;
    }

    /**
     * Reads the summary from the intent; without it the screen backs out at once through
     * onBackPressed, and appContext is still set.
     */
    private void readConversationExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ConversatiopnSummaryKey")) {
                this.conversationSummary = (ConversationSummary) getIntent().getSerializableExtra("ConversatiopnSummaryKey");
            }
        }
        if (this.conversationSummary == null) {
            this.onBackPressed();
        }
        this.appContext = this.getApplicationContext();
    }

    @Override
    protected Fragment createFragment() {
        // Created once and cached, so repeated calls return the same fragment that shouldDisplay
        // writes into.
        if (this.messagesFragment == null) {
            this.messagesFragment = MessagingFragment.newInstance();
        }
        return this.messagesFragment;
    }

    /**
     * Returns an empty list for any input.
     */
    @Override
    public List<Notification> filterNotifications(List<Notification> notifications) {
        return Collections.emptyList();
    }

    /**
     * Returns true only for a MESSAGE notification whose communication ID equals the open
     * conversation's. That communication is marked read, saved, and its last message content is
     * added to the fragment. Other types, other conversations and null give false;
     * conversationSummary must be set.
     */
    @Override
    public boolean shouldDisplay(Notification notification) {
        if (notification != null) {
            if (NotificationType.MESSAGE.equals(notification.getType())) {
                final CommunicationResponse communication = (CommunicationResponse) notification.getData();

                System.out.println("88888 message received " );

                if (conversationSummary.getCommunicationResponse().getId().equals(communication.getId())) {

                    communication.setReadByUser(true);
                    CommunicationRepository.getInstance(appContext).update(communication);

                    MessageResponse messageResponse = communication.getLastMessageData(appContext);
                    List<String> messages = new ArrayList<>();
                    messages.add(messageResponse.getContent());

                    messagesFragment.addPendingMessages(messages);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onViewReady() {
        int api = Build.VERSION.SDK_INT;

        // The base onViewReady runs only from API level 20 up; on 19 and below it is skipped.
        if (api > Build.VERSION_CODES.KITKAT) {
            super.onViewReady();
        }
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * If ProfileActivity started this screen for a result, finishing returns to that profile
     * instead of opening another; otherwise a new profile opens with reactions disallowed.
     */
    public void openProfile() {

        if (this.getCallingActivity() != null && this.getCallingActivity().getClassName().equals(ProfileActivity.class.getName())) {
            this.finish();
        } else {
            this.startActivity(ProfileActivity.createIntent(this, conversationSummary.getOtherUser().getId(), false));
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * When started for a result, as MainActivity does with request 3000, it finishes with
     * RESULT_OK and no data. Otherwise it pops a fragment back stack entry if there is one, or
     * else calls navigateAfterLogin with true.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        if (this.getCallingActivity() != null) {
            setResult(Activity.RESULT_OK, null);
            finish();

        } else {
            if (count > 0) {
                super.onBackPressed();

            } else {
                SessionManager.getInstance().navigateAfterLogin(getApplicationContext(), true, MessagingActivity.class);
            }
        }
    }



    /**
     * Extras are read after super.onCreate; conversationSummary is null until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.readConversationExtras();
    }

    /**
     * Only the go-to-profile item is handled; returning false leaves other items to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_go_to_profile:
                this.openProfile();
                return true;

            default:
                return false;
        }
    }
}
