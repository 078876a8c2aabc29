/*
 * Holds the signed-in user for the whole process, and the login flow around it. loadUser runs one
 * status fetch for any number of overlapping callers: it queues their callbacks and passes each
 * network event on to all of them. getCurrentUser uses loadUser synchronously, blocking on a
 * latch. navigateAfterLogin picks the next screen from the loaded user. The logout methods clear
 * the database, communication sync, socket, Facebook login and shared preferences, then restart at
 * a login or preloader screen.
 */
package net.solnofen.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.solnofen.android.SubApplication;
import net.solnofen.android.activity.AddImageActivity;
import net.solnofen.android.activity.AnswerQuestionActivity;
import net.solnofen.android.activity.BlockedAccountActivity;
import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.SignupActivity;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.messaging.SocketConnectionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;

public class SessionManager {

    public enum LoadState {
        IDLE, STARTED, SUCCESS, FAILED
    }

    private static SessionManager instance = new SessionManager();
    /**
     * Callbacks of the load in flight. A non-empty list means a fetch is running, so new callers
     * join it instead of starting another. Guarded by its own monitor.
     */
    private final List<ResponseCallback<UserResponse>> pendingLoginCallbacks = new ArrayList<>();
    /**
     * Set by loadUser, getCurrentUser and setCurrentUser; cleared only by the two logOutTo
     * methods.
     */
    private User currentUser;
    public volatile LoadState state = LoadState.IDLE;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public void setCurrentUser(User user) {
        // A null argument is ignored, so this method cannot clear the user.
        if (user != null) this.currentUser = user;
    }

    /**
     * When no user is cached, blocks the calling thread for up to 10 seconds. The latch is
     * released from afterNetworkRequestParsed. loadUser also fires that hook with null when no
     * token is stored, and then null is returned.
     */
    public User getCurrentUser(final Context context) {
        if (currentUser == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            loadUser(context, new ResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse result) {

                }

                @Override
                public void afterNetworkRequestParsed(UserResponse result) {
                    storeUser(result);
                }

                public void storeUser(UserResponse result) {
                    if (result != null) {
                        currentUser = new User(result);
                        SharedPrefManager.getInstance(context).saveUserData(currentUser);
                    }

                    latch.countDown();
                }
            });

            try {
                // The wait result is ignored: after a timeout or an interrupt the method still
                // returns currentUser, which may be null.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        return currentUser;
    }

    /**
     * Null when the user has not answered the question, also while the user has no answers yet
     * (the list is null). Throws NullPointerException if no user is loaded.
     */
    public AnswerResponse getAnswerForQuestion(Long questionID) {
        if (currentUser.getAnswers() == null) return null;
        for (AnswerResponse answer : currentUser.getAnswers()) {
            if (answer.questionId.equals(questionID)) return answer;
        }

        return null;
    }

    /**
     * Reloads the user, then navigates as if from a start activity. loadingView's class is the
     * source, so a target equal to that screen is skipped. A failed load sends the user to signup
     * in a fresh task.
     */
    public void refreshAndRedirect(final Context context, final LoadingView loadingView) {
        getInstance().loadUser(context, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                try {
                    SessionManager.getInstance().navigateAfterLogin(context, true, loadingView.getClass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(RestError error) {
                Intent intent = SignupActivity.createIntent(context);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void loadUser(final Context context, ResponseCallback<UserResponse> callback) {
        // Only the application context is used from here on, so the async callbacks keep no
        // reference to an Activity passed in.
        final Context appContext = context.getApplicationContext();

        synchronized (pendingLoginCallbacks) {
            // A load is already running, so the callback joins it and no second fetch starts. A
            // null callback is not queued: a load started with null leaves the list empty, and
            // later callers do not wait for it.
            if (!pendingLoginCallbacks.isEmpty()) {
                if (callback != null) pendingLoginCallbacks.add(callback);
                return;
            }

            if (callback != null) pendingLoginCallbacks.add(callback);
        }

        // Without a stored access token, no request is made. Each queued callback gets
        // afterNetworkRequestParsed(null) and then onFail. The list is cleared so the next call
        // can start fresh.
        if (SharedPrefManager.getInstance(appContext).getAccessToken() == null) {
            RestError error = new RestError();
            error.setError("token not found in shared preferences");
            synchronized (pendingLoginCallbacks) {
                if (!pendingLoginCallbacks.isEmpty()) {
                    for (ResponseCallback<UserResponse> _callback : pendingLoginCallbacks) {
                        _callback.afterNetworkRequestParsed(null);
                        _callback.onFail(error);
                    }

                    pendingLoginCallbacks.clear();
                }
            }

            return;
        }

        UserRepository.getInstance(appContext).fetchUserStatus(new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                // The user is stored and saved before the callbacks run, so their onSuccess can
                // use getCurrentUser without blocking.
                currentUser = new User(result);
                SharedPrefManager.getInstance(appContext).saveUserData(currentUser);

                // Does nothing if a communication sync already ran since the last reset.
                CommunicationSyncManager.getInstance().sync(appContext);

                synchronized (pendingLoginCallbacks) {
                    if (!pendingLoginCallbacks.isEmpty()) {
                        for (ResponseCallback<UserResponse> _callback : pendingLoginCallbacks) {
                            _callback.onSuccess(result);
                        }
                    }
                }
            }

            @Override
            public void afterNetworkRequestParsed(UserResponse result) {
                // Passes the post-parse hook to every queued callback; this is what releases
                // getCurrentUser's latch.
                notifyPendingCallbacks(result);
            }

            public void notifyPendingCallbacks(UserResponse result) {
                synchronized (pendingLoginCallbacks) {
                    if (!pendingLoginCallbacks.isEmpty()) {
                        for (ResponseCallback<UserResponse> _callback : pendingLoginCallbacks) {
                            _callback.afterNetworkRequestParsed(result);
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                // The queue is emptied here, not in onSuccess or onFail, so callers keep joining
                // this load until the request finishes.
                synchronized (pendingLoginCallbacks) {
                    pendingLoginCallbacks.clear();
                }
            }

            @Override
            public void onFail(RestError error) {
                synchronized (pendingLoginCallbacks) {
                    if (!pendingLoginCallbacks.isEmpty()) {
                        for (ResponseCallback<UserResponse> _callback : pendingLoginCallbacks) {
                            _callback.onFail(error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks the first screen that applies: login if no user, blocked if disabled, answering
     * questions if too few answers, adding images if too few images, otherwise main only when on a
     * start activity. Returns without navigating if the target is already the source.
     */
    public void navigateAfterLogin(Context context, boolean isOnStartActivity, Class sourceClass) {
        Intent intent = null;
        User user = currentUser;

        if (user == null) {
            intent = LoginActivity.createIntent(context);
        } else if (!user.isEnabled()) {
            if (sourceClass.equals(BlockedAccountActivity.class)) return;

            intent = BlockedAccountActivity.createIntent(context);
        } else if (user.getAnswers() == null || user.getAnswers().size() < ApplicationConstants.getRequiredQuestionsToAnswer()) {
            if (sourceClass.equals(AnswerQuestionActivity.class)) return;

            intent = AnswerQuestionActivity.createIntent(context);
        } else if (user.getImages() == null || user.getImages().size() < ApplicationConstants.getRequiredProfileImages()) {
            if (sourceClass.equals(AddImageActivity.class)) return;

            intent = new Intent(context, AddImageActivity.class);
        } else if (isOnStartActivity) {
            if (sourceClass.equals(MainActivity.class)) return;

            intent = MainActivity.getStartIntent(context);
        }

        if (intent != null) {
            // Clears the task, so back does not return to the screen being left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Copies the user type, swipe limit and gold message limit onto the cached user; a user must
     * already be loaded.
     */
    public void applyUserLimits(UserResponse user) {
        currentUser.setUserType(user.getUserType());
        currentUser.setSwipeLimit(user.getSwipeLimit());
        currentUser.setGoldMessageLimit(user.getGoldMessageLimit());
    }

    public String getSystemLanguage() {
        // Reads the system configuration rather than the app's, giving the device's first
        // preferred language in lowercase, for example en.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().toLowerCase();
    }

    public void logout(final Context context) {
        try {
            // Resets the two application flags when the context is an Activity. Any other context
            // makes the cast throw, and this step is skipped.
            Activity activity = (Activity) context;
            ((SubApplication) activity.getApplication()).locationUpdated = false;
            ((SubApplication) activity.getApplication()).ready = false;
        } catch (Exception e) {
        }

        // The local teardown runs only after the server logout succeeds. On failure, the default
        // onFail does nothing and the session stays as it was.
        UserRepository.getInstance(context).logout(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                logOutToPreloader(context);
            }
        });
    }

    public void logOutToLogin(Context context) {
        // Clears the database and resets communication sync so the next login syncs again. Then
        // closes the socket, logs out of Facebook, clears preferences and drops the cached user.
        AppDatabase.getInstance(context).clearAllTables();
        CommunicationSyncManager.getInstance().reset();
        SocketConnectionManager.getInstance(context).forceClose();
        LoginManager.getInstance().logOut();
        SharedPrefManager.getInstance(context).clearSharedPreferences();
        currentUser = null;

        Intent mainIntent = LoginActivity.createIntent(context);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    /**
     * Same teardown as logOutToLogin plus clearing the user repository cache, then restarts at the
     * preloader.
     */
    public void logOutToPreloader(Context context) {
        UserRepository.getInstance(context).clearCache();
        AppDatabase.getInstance(context).clearAllTables();
        CommunicationSyncManager.getInstance().reset();
        SocketConnectionManager.getInstance(context).forceClose();
        LoginManager.getInstance().logOut();
        SharedPrefManager.getInstance(context).clearSharedPreferences();
        currentUser = null;

        Intent mainIntent = PreloaderActivity.createIntent(context);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    public boolean isPreUser(Context context) {
        // Like getCurrentUser, may block on the first load, and expects a user to be returned.
        User currentUser = getCurrentUser(context);

        return currentUser.getUserType() == UserType.PRE;
    }

}
