/*
 * Shows a swipeable stack of other users' profile cards and sends a like or unlike for each one.
 * fetchUsers asks UserRepository for candidates, filters them against earlier communications and
 * seenUserIds, and queues them in pendingCards. fillCardStack moves queued users onto the
 * SwipePlaceHolderView and into shownCards. Swipes, buttons and reactions feed back through
 * sendReaction, and onResume and restoreCards rebuild the stack after a messaging screen returns.
 * The lists, counters and flags are shared by all these paths, and updateViews reads them to
 * choose which panel is visible.
 */
package net.solnofen.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.helpers.ConfirmDialog;
import net.solnofen.android.helpers.LocationUtils;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.model.SwipeCard;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SwipeFragment extends BaseFragment {

    PulsatorLayout loader;

    RelativeLayout noBodyContainer;

    RelativeLayout errorWrapper;

    RelativeLayout limitReachedWrapper;

    RelativeLayout noBodyWrapper;

    RelativeLayout imageMissingWrapper;

    Button imageMissingButton;

    Button refreshButton;

    LinearLayout actionButtons;

    /**
     * Queue of filtered users not yet on the stack, in fetch order. fillCardStack drains it from
     * index 0, and restoreCards puts shown cards back at its front.
     */
    public List<UserResponse> pendingCards = new ArrayList<>();
    /**
     * Users put on the stack and not yet passed to reactToCard. onMessageClicked reacts to index
     * 0, and restoreCards re-queues whatever is left here.
     */
    public List<UserResponse> shownCards = new ArrayList<>();
    public SwipePlaceHolderView swipeView;
    Button openGpsButton;
    Button turnGpsButton;
    Button buyPremiumButton;
    TextView noGpsMessage;
    /**
     * Ids already queued or shown since the last clear, so a user returned by several fetches is
     * added only once.
     */
    private Vector<String> seenUserIds = new Vector<String>();
    private boolean dailyLimitReached = false;
    /**
     * Set when fillCardStack finds nothing queued, nothing on the stack and no first load pending,
     * or after the second empty batch. updateViews then shows the nobody panel once no cards
     * remain.
     */
    private boolean exhausted = false;
    /**
     * Counts batches that added no card. It is only ever incremented, so the equality test below
     * fires on the second such batch only.
     */
    private int emptyFetchCount = 0;
    /**
     * While true, fillCardStack fetches even with an empty queue and stack, and the next
     * successful response pushes its cards straight onto the stack.
     */
    private boolean initialLoad = true;
    /**
     * Cards added to the stack minus removals reported by the swipe view. fillCardStack resets it
     * to 0 whenever the view holds no resolvers.
     */
    volatile int cardsCount = 0;
    boolean locationSettingsAvailable = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay
     * loadDoneTask.
     */
    private Handler handler = new Handler();

    /**
     * Runs after the fake refresh delay. The fragment may be detached or its view gone by then,
     * which is why the views are null-checked before the loader is swapped back for the container.
     */
    private Runnable loadDoneTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && noBodyContainer != null && loader != null) {
                noBodyContainer.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
                loader.stop();
                updateViews();
            }
        }
    };

    /**
     * Counts refresh clicks; its parity decides whether a click really fetches.
     */
    private int loadCount = 0;

    /**
     * Set just before the messaging screen starts, so onResume on return knows to drop the
     * messaged card and rebuild the stack.
     */
    public boolean openingMessaging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes, so the card lists and flags
        // survive while onCreateView builds a new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_fragment, container, false);
        actionButtons = view.findViewById(R.id.actionButtons);
        errorWrapper = (RelativeLayout) view.findViewById(R.id.pgsErrorWrapper);
        openGpsButton = (Button) view.findViewById(R.id.openGPS);
        turnGpsButton = (Button) view.findViewById(R.id.turnGpsManually);
        swipeView = (SwipePlaceHolderView) view.findViewById(R.id.swipe_fragment_swipeview);
        noGpsMessage = (TextView) view.findViewById(R.id.noGpsMessage);
        limitReachedWrapper = (RelativeLayout) view.findViewById(R.id.limitReachedWrapper);
        buyPremiumButton = (Button) view.findViewById(R.id.buyPremiumButton);
        noBodyWrapper = view.findViewById(R.id.nobodymorewrapper);
        imageMissingWrapper = view.findViewById(R.id.imageMissingError);
        imageMissingButton = view.findViewById(R.id.imageMissingErrorButton);
        refreshButton = view.findViewById(R.id.requestManualRefresh);
        noBodyContainer = (RelativeLayout) view.findViewById(R.id.noBodyMoreInnerContainer);
        loader = (PulsatorLayout) view.findViewById(R.id.requestManualRefreshLoader);
        imageMissingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = EditImagesActivity.createIntent(context);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClicked();
            }
        });
        buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = GetPremiumActivity.createIntent(context);
                // CLEAR_TASK with NEW_TASK clears the current task before the premium screen
                // starts, so it is not stacked on this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        openGpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity(MainActivity.class).requestLocationPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The button is wired only if some activity resolves the location-settings intent. Any
        // exception leaves the flag false, and updateViews then never shows that button.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (settingsIntent.resolveActivity(packageManager) != null) {
                locationSettingsAvailable = true;
            } else {
                locationSettingsAvailable = false;
            }
            if (locationSettingsAvailable) {
                turnGpsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(settingsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            locationSettingsAvailable = false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The card is the screen width minus 30dp, and 75dp taller than it is wide. For example,
        // 1080px at density 3 gives a width of 1080 - 90 = 990 and a height of 990 + 225 = 1215.
        int cardWidth = (int) (metrics.widthPixels - 30 * metrics.density);

        int marginHeightPx = (int)(75 * metrics.density);
        int cardHeight = cardWidth + marginHeightPx;

        // The library renders three cards at a time, matching the cardsCount < 3 gate in
        // fillCardStack.
        swipeView.getBuilder()
                .setDisplayViewCount(3)
                .setSwipeDecor(new SwipeDecor()
                        .setViewGravity( Gravity.CENTER_HORIZONTAL)
                        .setMarginTop((int)(40 * metrics.density))
                        .setViewHeight(cardHeight)
                        .setViewWidth(cardWidth)
                        .setRelativeScale(0.02f)
                        .setPaddingTop(30));
        // Each card leaving the stack, by gesture or by doSwipe, comes back here to update the
        // count and top up the stack.
        swipeView.addItemRemoveListener(new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int count) {
                SwipeFragment.this.onCardRemoved(count);
            }
        });
        view.findViewById(R.id.swipe_fragment_dislike_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swipes the top card left; the removal listener then runs onCardRemoved like a
                // hand swipe.
                swipeView.doSwipe(false);
            }
        });
        view.findViewById(R.id.swipe_fragment_message_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageClicked();
            }
        });
        view.findViewById(R.id.swipe_fragment_like_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeView.doSwipe(true);
            }
        });
        // The first fill still has initialLoad true, so it starts a fetch even though nothing is
        // queued yet.
        fillCardStack();
        updateViews();
        return view;
    }

    /**
     * Keeps cardsCount in step with the view, then refills, which may start a fetch once fewer
     * than three cards remain.
     */
    private void onCardRemoved(int count) {
        cardsCount--;
        System.out.println("USERPROFS REM: "+pendingCards.size()+" , "+swipeView.getAllResolvers().size());
        fillCardStack();
    }

    /**
     * Only a daily-limit error with location permitted and enabled changes state. Any other error,
     * or no location, just refreshes the views.
     */
    private void handleFetchError(RestError error) {
        if (error != null && isLocationAvailable() && LocationUtils.isLocationEnabled(context)) {
            if (RestError.ErrorCode.DAILY_LIMIT_REACHED.getErrorCode() == error.getErrorCode()) {
                setDailyLimitReached(true);
            } else if (RestError.ErrorCode.NO_MORE_PEOPLE.getErrorCode() == error.getErrorCode()) {
            }
        }
        updateViews();
    }

    /**
     * Goes through updateViews so the nobody panel or the stack appears at once; the direct field
     * write in handleUsers does not refresh.
     */
    private void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
        updateViews();
    }

    public static SwipeFragment newInstance() {
        return new SwipeFragment();
    }

    /**
     * Asynchronous: results land in handleUsers or handleFetchError later, never in the caller's
     * current fillCardStack loop.
     */
    private void fetchUsers() {
        if (exhausted) {
            return;
        }
        // isLocationAvailable checks permission only and is false while detached, so no request is
        // made without a permission or a host.
        if (isDailyLimitReached() || !isLocationAvailable()) {
            return;
        }
        UserRepository.getInstance(context).findPeople(getBaseActivity(), new ResponseCallback<List<UserResponse>>() {
            @Override
            public void onSuccess(List<UserResponse> userResponses) {
                handleUsers(userResponses);
            }

            @Override
            public void onFail(RestError error) {
                handleFetchError(error);
                // Set after handleFetchError has already refreshed the views. From here on, an
                // empty queue and stack makes fillCardStack mark the fragment exhausted instead of
                // fetching again.
                initialLoad = false;
            }

            // Null or empty responses skip filtering and do not count as empty batches. A batch
            // whose users are all filtered out does count.
            public void handleUsers(List<UserResponse> userResponses) {
                if (userResponses != null && userResponses.size() != 0) {
                    int cardCount = 0;
                    Calendar today = Calendar.getInstance();
                    // The cut-off is the current time shifted by getReactionRepeatDays days; a
                    // like or unlike updated after it hides the user.
                    today.add(Calendar.DATE, ApplicationConstants.getReactionRepeatDays());
                    User currentUser = SessionManager.getInstance().getCurrentUser(context);
                    for (UserResponse userResponse : userResponses) {
                        // With no current user, every entry fails this test, so nothing is queued
                        // and the batch counts as empty. The user's own id is also dropped here.
                        if (currentUser != null && !userResponse.getId().equals(currentUser.getUserID())) {
                            CommunicationResponse scr = CommunicationRepository.getInstance(context.getApplicationContext()).findByUserId(userResponse.getId());
                            if (scr != null) {
                                UserReaction userReaction = scr.getCurrentUserReaction(context);
                                // Hides a user when they matched, when either side reported or
                                // blocked, or when the current user reacted and either a message
                                // exists or a like or unlike is newer than the cut-off. Users
                                // without a communication record always pass.
                                if (scr.isMatch() || scr.getStarterReaction() == UserReaction.REPORT || scr.getCounterReaction() == UserReaction.REPORT || scr.getStarterReaction() == UserReaction.BLOCK || scr.getCounterReaction() == UserReaction.BLOCK || userReaction != null && (scr.getLastMessage() != null || (userReaction == UserReaction.LIKE || userReaction == UserReaction.UNLIKE) && scr.getUpdated().after(today.getTime()))) {
                                    continue;
                                }
                            }
                            if (seenUserIds.indexOf(userResponse.getId()) >= 0) {
                                continue;
                            }

                            pendingCards.add(userResponse);
                            seenUserIds.add(userResponse.getId());
                            cardCount++;
                        }
                    }
                    // For example, batches adding 4, then 0, then 0 cards set emptyFetchCount to 2
                    // and exhausted to true on the third batch.
                    if (cardCount == 0) {
                        emptyFetchCount++;
                    }
                    if (emptyFetchCount == 2) {
                        exhausted = true;
                    }
                }
                // Only the first response pushes cards onto the stack directly. Later batches sit
                // in pendingCards until a card is removed or updateViews calls fillCardStack; one
                // that finds the stack run out and marked exhausted clears that mark, so
                // updateViews moves it onto the stack.
                if (initialLoad) {
                    initialLoad = false;
                    fillCardStack();
                } else if (exhausted && !pendingCards.isEmpty()) {
                    setExhausted(false);
                }
            }

        });
    }

    /**
     * The loader runs for a random 3000 to 5999 ms (nextInt(3000) gives 0 to 2999, plus 3000),
     * then loadDoneTask restores the container.
     */
    private void onRefreshClicked() {
        noBodyContainer.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        loader.start();
        int delay = new Random().nextInt(3000) + 3000;
        handler.postDelayed(loadDoneTask, delay);
        // Only even-numbered clicks fetch: the first click (loadCount 0) clears exhausted and
        // fetches, and the second (1) only plays the animation.
        if (loadCount % 2 == 0) {
            exhausted = false;
            fetchUsers();
        }
        loadCount++;
    }

    /**
     * Called from view creation, card removal, handleUsers and updateViews, so it must tolerate
     * repeat calls; each call drains the whole queue.
     */
    private void fillCardStack() {
        // The view is the authority on emptiness. This repairs cardsCount after removeAllViews or
        // any missed removal callback.
        if (swipeView.getAllResolvers().size() == 0) {
            cardsCount = 0;
        }
        // Nothing queued, nothing shown and no first load pending means there is nothing left to
        // show, so the else branch marks the fragment exhausted.
        if (!pendingCards.isEmpty() || cardsCount != 0 || initialLoad) {
            if (cardsCount < 3) {
                // Prefetches while fewer than six users are queued. The response arrives later, so
                // the loop below moves only what is queued now.
                if (pendingCards.size() < 6) {
                    fetchUsers();
                }
                // Adds every queued user at once, not just enough to reach three. For example, 2
                // cards shown and 5 queued leaves 7 on the stack and cardsCount at 7.
                while (pendingCards.size() > 0) {
                    UserResponse userResponse = pendingCards.remove(0);
                    shownCards.add(userResponse);
                    swipeView.addView(new SwipeCard(context, userResponse, swipeView, this));
                    cardsCount++;
                }
            }
        } else {
            setExhausted(true);
        }
    }

    /**
     * Three cases, assuming a current user: a premium user with no gold messages left gets an
     * OK-only dialog, anyone with gold messages left sends a like to the first shown card with a
     * message, and the rest get a dialog offering premium.
     */
    private void onMessageClicked() {
        User currentUser = SessionManager.getInstance().getCurrentUser(context.getApplicationContext());
        ConfirmDialog dialog = null;
        if (currentUser.getGoldMessageLimit() <= 0 && currentUser.getIsPremium()) {
            dialog = new ConfirmDialog(context, R.layout.error_message_limit_reached, null, getString(R.string.ok), null);
            TextView text = (TextView) dialog.contentView.findViewById(R.id.error_message_limit_subtext);
            if (text != null) {
                text.setText(getString(R.string.gold_message_used_all));
            }
        } else {
            // No dialog in this branch. If no cards are shown the click does nothing.
            if (currentUser.getGoldMessageLimit() > 0) {
                if (!shownCards.isEmpty()) {
                    UserResponse userResponse = shownCards.get(0);
                    sendReaction(UserReaction.LIKE, userResponse, true);
                }
                return;
            }
            // NEW_TASK because the dialog starts the activity from the given context rather than
            // from this fragment.
            Intent intent = GetPremiumActivity.createIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog = new ConfirmDialog(context, R.layout.error_message_limit_reached, intent, getString(R.string.buy_premium_button_text), null);
        }
        dialog.show();
    }

    /**
     * Asks the host MainActivity to open the named profile tab; a missing or wrong host is only
     * logged.
     */
    public void openMainTab(String tabName) {
        try {
            getHostActivity(MainActivity.class).openProfile(tabName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When composeMessage is true, a successful reaction opens messaging instead of checking for a
     * match. Otherwise a match loads the user and shows the match panel.
     */
    public void sendReaction(UserReaction userReaction, final UserResponse userResponse, boolean composeMessage) {
        final boolean openMessage = composeMessage;
        CommunicationRepository.getInstance(context).react(userResponse.getId(), userReaction, null, new ResponseCallback<CommunicationResponse>() {
            @Override
            public void onSuccess(CommunicationResponse response) {
                handleReaction(response);
            }

            @Override
            public void onFail(RestError error) {
                // Only the daily-limit error is handled; it clears all card state through
                // setDailyLimitReached.
                if (error != null) {
                    if (RestError.ErrorCode.DAILY_LIMIT_REACHED.getErrorCode() == error.getErrorCode()) {
                        setDailyLimitReached(true);
                    }
                }
            }

            public void handleReaction(final CommunicationResponse response) {
                if (openMessage) {
                    try {
                        // Set before starting the activity so onResume on return rebuilds the
                        // stack; reset if the start throws, so no rebuild happens.
                        openingMessaging = true;
                        ConversationSummary cs = new ConversationSummary();
                        cs.setOtherUser(userResponse);
                        cs.setCommunicationResponse(response);
                        Intent intent = MessagingActivity.getStartIntent(context, cs);
                        startActivityForResult(intent, 3000);
                    } catch (Exception e) {
                        openingMessaging = false;
                    }
                } else if (response.isMatch()) {
                    // The match panel is shown with the freshly loaded user; if loading fails, no
                    // panel appears.
                    UserRepository.getInstance(context).fetchIfFresh(userResponse.getId(), new ResponseCallback<UserResponse>() {
                        @Override
                        public void onSuccess(UserResponse userResponse) {
                            handleUserLoaded(userResponse);
                        }

                        @Override
                        public void onFail(RestError error) {

                        }

                        public void handleUserLoaded(UserResponse userResponse) {
                            onMatch(userResponse, response);
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * The host is cast to MainActivity; a cast failure or a missing host is caught and logged, and
     * no panel is shown.
     */
    public void onMatch(UserResponse user, CommunicationResponse response) {
        try {
            MainActivity activity = (MainActivity) requireHostActivity();
            if (activity != null) {
                activity.showMatchPanel(user, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false only lowers the flag and refreshes the views. The cleared cards are not
     * restored; later fills fetch them again.
     */
    public void setDailyLimitReached(boolean dailyLimitReached) {
        this.dailyLimitReached = dailyLimitReached;
        if (dailyLimitReached) {
            try {
                // Reaching the limit empties the queue, the seen set, the shown list and the stack,
                // so cards shown before the limit are refetched after it is lifted.
                seenUserIds.clear();
                pendingCards.clear();
                shownCards.clear();
                this.swipeView.removeAllViews();
                cardsCount = 0;
            } catch (Exception ie) {
            }
        }
        updateViews();
    }

    /**
     * Removing the user from shownCards keeps them out of onMessageClicked and restoreCards. A
     * user not in the list is still sent the reaction.
     */
    public void reactToCard(boolean liked, UserResponse userResponse) {
        UserReaction userReaction = liked ? UserReaction.LIKE : UserReaction.UNLIKE;
        if (shownCards.indexOf(userResponse) >= 0) {
            shownCards.remove(userResponse);
        }
        sendReaction(userReaction, userResponse, false);
    }

    public boolean isDailyLimitReached() {
        return this.dailyLimitReached;
    }

    /**
     * Does nothing before the fragment has a context or before onCreateView has bound the views.
     * It hides every panel, then shows exactly one by priority: missing images, location off, no
     * permission, daily limit, cards, then nobody left.
     */
    public void updateViews() {
        if (context == null) {
            return;
        }
        boolean locationPermitted = LocationUtils.hasLocationPermission(context.getApplicationContext());
        boolean locationEnabled = LocationUtils.isLocationEnabled(context.getApplicationContext());
        // Local copies keep every branch reading the same values, even if fillCardStack below
        // changes the fields.
        boolean dailyLimitReached = this.dailyLimitReached;
        boolean exhausted = this.exhausted;
        if (errorWrapper != null && noBodyWrapper != null) {
            if (limitReachedWrapper != null) {
                if (actionButtons != null) {
                    if (openGpsButton != null) {
                        errorWrapper.setVisibility(View.GONE);
                        noBodyWrapper.setVisibility(View.GONE);
                        limitReachedWrapper.setVisibility(View.GONE);
                        swipeView.setVisibility(View.GONE);
                        actionButtons.setVisibility(View.GONE);
                        openGpsButton.setVisibility(View.GONE);
                        turnGpsButton.setVisibility(View.GONE);
                        imageMissingWrapper.setVisibility(View.GONE);
                        User user = SessionManager.getInstance().getCurrentUser(context);
                        // Too few profile images blocks swiping regardless of location or limits.
                        // For example, with a requirement of 2 and 1 image uploaded, only the
                        // image panel shows.
                        if (user != null && user.getImages().size() < ApplicationConstants.getRequiredProfileImages()) {
                            imageMissingWrapper.setVisibility(View.VISIBLE);
                        } else if (locationEnabled) {
                            // Location is on; permission decides between the swipe states and a
                            // grant request.
                            if (locationPermitted) {
                                errorWrapper.setVisibility(View.GONE);
                                // The limit panel wins over cards; setDailyLimitReached has
                                // already emptied the stack.
                                if (dailyLimitReached) {
                                    noBodyWrapper.setVisibility(View.GONE);
                                    limitReachedWrapper.setVisibility(View.VISIBLE);
                                } else if (!exhausted || cardsCount > 0) {
                                    // Cards still on the stack keep the swipe UI even when
                                    // exhausted. For example, exhausted with cardsCount 2 still
                                    // shows the stack.
                                    actionButtons.setVisibility(View.VISIBLE);
                                    noBodyWrapper.setVisibility(View.GONE);
                                    limitReachedWrapper.setVisibility(View.GONE);
                                    swipeView.setVisibility(View.VISIBLE);
                                    errorWrapper.setVisibility(View.GONE);
                                    openGpsButton.setVisibility(View.GONE);
                                    turnGpsButton.setVisibility(View.GONE);
                                    // Each refresh in this state tops up the stack, so clearing
                                    // exhausted in setExhausted or restoreCards refills it here.
                                    fillCardStack();
                                } else {
                                    // Reached only when exhausted and no card is counted: the
                                    // nobody panel with its refresh button.
                                    noBodyWrapper.setVisibility(View.VISIBLE);
                                    limitReachedWrapper.setVisibility(View.GONE);
                                    swipeView.setVisibility(View.GONE);
                                    actionButtons.setVisibility(View.GONE);
                                }
                            } else {
                                // Location is on but not permitted, so the button that asks
                                // MainActivity for permission is shown.
                                actionButtons.setVisibility(View.GONE);
                                noBodyWrapper.setVisibility(View.GONE);
                                limitReachedWrapper.setVisibility(View.GONE);
                                swipeView.setVisibility(View.GONE);
                                errorWrapper.setVisibility(View.VISIBLE);
                                openGpsButton.setVisibility(View.VISIBLE);
                                turnGpsButton.setVisibility(View.GONE);
                                noGpsMessage.setText(R.string.grant_gps_permisson_for_swipe);
                            }
                        } else {
                            noBodyWrapper.setVisibility(View.GONE);
                            limitReachedWrapper.setVisibility(View.GONE);
                            swipeView.setVisibility(View.GONE);
                            errorWrapper.setVisibility(View.VISIBLE);
                            actionButtons.setVisibility(View.GONE);
                            // With location off, permission picks the message: enable location,
                            // with the settings button only if an activity resolves it, or grant
                            // permission, with the request button.
                            if (locationPermitted) {
                                noGpsMessage.setText(R.string.enable_gps_for_swipe);
                                openGpsButton.setVisibility(View.GONE);
                                if (locationSettingsAvailable) {
                                    turnGpsButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noGpsMessage.setText(R.string.grant_gps_permisson_for_swipe);
                                openGpsButton.setVisibility(View.VISIBLE);
                                if (locationSettingsAvailable) {
                                    turnGpsButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only the permission, not whether location is switched on; callers such as
     * handleFetchError test that separately.
     */
    public boolean isLocationAvailable() {
        if (!isAdded()) {
            return false;
        }
        return LocationUtils.hasLocationPermission(context.getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume lowers the daily limit, so a limit hit earlier is tried again on the next
        // fetch.
        setDailyLimitReached(false);
        if (openingMessaging) {
            openingMessaging = false;
            if (shownCards.size() > 0) {
                // Index 0 is the card onMessageClicked reacted to. It was never removed from
                // shownCards, so it is dropped here before the rebuild.
                shownCards.remove(0);
            }
            restoreCards();
        }
    }

    /**
     * Puts unreacted shown cards back ahead of the queue and rebuilds the stack through
     * setExhausted and updateViews.
     */
    public void restoreCards() {
        try {
            this.initialLoad = true;
            seenUserIds.clear();
            swipeView.removeAllViews();
            // Walking backwards and inserting at 0 keeps order. For example, shown [A, B] and
            // queued [C] become [B, C] and then [A, B, C].
            for (int index = shownCards.size() - 1; index >= 0; index--) {
                pendingCards.add(0, shownCards.get(index));
            }
            // Marks every re-queued id as seen so a fetch started during the rebuild does not add
            // the same users twice.
            for (UserResponse userResponse : pendingCards) {
                seenUserIds.add(userResponse.getId());
            }
            shownCards.clear();
            cardsCount = 0;
            setExhausted(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all cards and state, then clears exhausted; updateViews then runs fillCardStack, which
     * fetches because initialLoad is true.
     */
    public void resetCards() {
        try {
            this.initialLoad = true;
            seenUserIds.clear();
            pendingCards.clear();
            shownCards.clear();
            swipeView.removeAllViews();
            cardsCount = 0;
            setExhausted(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
