/*
 * The app's start screen: it shows a spinner while the session user loads, then lets the session
 * manager pick the next screen. A push notification opens it with a redirect (the notification's
 * type and content); a MESSAGE or MATCH redirect opens that conversation instead of the main screen.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.solnofen.android.R;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.messaging.NotificationParser;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.socket.NotificationType;

public class PreloaderActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PreloaderActivity.class);
    }

    /**
     * type is a NotificationType name and data the notification's content, as FCMService gets them.
     */
    public static Intent createRedirectIntent(Context context, String type, String data) {
        Intent intent = new Intent(context, PreloaderActivity.class);
        intent.putExtra("REDIRECT_TYPE", type);
        intent.putExtra("REDIRECT_DATA", data);
        return intent;
    }

    /**
     * Loads the other user of the conversation and opens it; MessagingActivity sends a user who may
     * not see it on to the right screen, and its back button leads to the main screen.
     */
    private void openConversation(final Context context, final CommunicationResponse communication) {
        UserRepository.getInstance(context).fetchIfFresh(communication.getOtherUserID(context), new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse user) {
                ConversationSummary summary = new ConversationSummary();
                summary.setOtherUser(user);
                summary.setCommunicationResponse(communication);
                Intent intent = MessagingActivity.getStartIntent(context, summary);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onFail(RestError error) {
                SessionManager.getInstance().navigateAfterLogin(context, true, PreloaderActivity.class);
            }
        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_preloader);

        final Context appContext = getApplicationContext();
        final String redirectType = getIntent().getStringExtra("REDIRECT_TYPE");
        final String redirectData = getIntent().getStringExtra("REDIRECT_DATA");

        SessionManager.getInstance().loadUser(appContext, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                // Only MESSAGE and MATCH redirects open their communication; a LIKE, anything
                // else, or no redirect at all, goes the usual way.
                CommunicationResponse communication = NotificationParser.parseCommunication(redirectData, redirectType);
                if (communication != null && !NotificationType.LIKE.name().equals(redirectType)) {
                    openConversation(appContext, communication);
                } else {
                    SessionManager.getInstance().navigateAfterLogin(appContext, true, PreloaderActivity.class);
                }
            }

            @Override
            public void onFail(RestError error) {
                // With a stored token, an unreachable or failing server, or a forced update, has
                // opened its own screen already. Otherwise no user is loaded here (no stored
                // token, or the token was not accepted), so the session manager opens login.
                boolean screenShown = SharedPrefManager.getInstance(appContext).getAccessToken() != null
                        && (error.getStatusCode() == 0 || error.getStatusCode() >= 500
                        || error.getErrorCode() == RestError.ErrorCode.FORCED_UPDATE.getErrorCode());
                if (!screenShown) {
                    SessionManager.getInstance().navigateAfterLogin(appContext, true, PreloaderActivity.class);
                }
            }
        });
    }
}
