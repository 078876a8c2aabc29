/*
 * Runs the main screen's jobs from PreloaderActivity onward against the stub server: discovery and
 * reactions, the limit and empty panels, the match overlay, the conversations and likes lists, and
 * the first location fix. openMain attaches a request-queue listener that keeps a count of Volley
 * requests in flight, then launches the preloader. It also keeps the MainActivity controller, so
 * tests can pause, resume or recreate the screen. The tests check results on the server by calling
 * it over HTTP with the user's bearer token through request and reaction. They check what the app
 * started with nextStarted, polling conditions with waitUntil until they hold.
 */
package net.solnofen.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.ProfileActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;
import net.solnofen.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs for a complete account, from the start screen: discover and react, the
 * match overlay, conversations, the likes tab, the location fix and ads that never load.
 */
public class MainScreenTest extends AppTestCase {

    @Test
    public void discoversPeopleAndReactsByButtonAndSwipe() throws Exception {
        List<String> others = server.createUsers(3);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(ada);
        final MainActivity main = openMain();
        // Sam, Robin and Kim are others 0, 1 and 2. Sam is the top card.
        waitUntil(shows(main, "Sam, 45"));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Kim, 43", "Robin, 44")));
        final ImageView photo = main.findViewById(R.id.swipe_card_avatar_imageview);
        // Waits until the avatar's image has actually loaded as a bitmap.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });

        main.findViewById(R.id.swipe_fragment_like_button).performClick();
        waitUntil(reaction(ada, server.userId(others.get(0)), "LIKE"));
        // A left drag on Robin's card must record an UNLIKE, just as the like button recorded
        // Sam's LIKE.
        swipe(main.findViewById(R.id.swipe_fragment_swipeview), -1);
        waitUntil(reaction(ada, server.userId(others.get(1)), "UNLIKE"));
        assertFalse(visibleTexts(main).contains("Sam, 45"));
        assertFalse(visibleTexts(main).contains("Robin, 44"));

        // opening the card left opens the profile; no ad loads, so it opens at once
        main.findViewById(R.id.swipe_card_frame).performClick();
        Intent profile = nextStarted(ProfileActivity.class);
        // Kim's card is the one left, so the profile opened is hers. Its ALLOW_REACTION extra lets
        // the profile still react.
        assertEquals(server.userId(others.get(2)), profile.getStringExtra("PROFILE_USER_ID"));
        assertTrue(profile.getBooleanExtra("PROFILE_ALLOW_REACTION", false));
    }

    @Test
    public void showsTheLimitTheNobodyMoreAndTheImageMissingPanels() throws Exception {
        // Ada unlikes every one of BASIC_DAILY_SWIPES users before signing in, so she starts with
        // no swipes left and sees the limit panel.
        List<String> others = server.createUsers(StubServer.BASIC_DAILY_SWIPES);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        for (String other : others) server.react(ada, server.userId(other), UserReaction.UNLIKE);
        signIn(ada);
        MainActivity main = openMain();
        waitUntil(shown(main, R.id.limitReachedWrapper));
        main.findViewById(R.id.buyPremiumButton).performClick();
        nextStarted(GetPremiumActivity.class);
        // forgetApp and server.reset start the next part with a fresh app and no data.
        forgetApp();
        server.reset();

        signIn(server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988"));
        main = openMain();
        waitUntil(shown(main, R.id.nobodymorewrapper));
        server.createUsers(1);
        // Waits out the requests that follow Sam joining, so the refresh click below is the
        // request that finds him.
        waitUntil(noRequestsInFlight());
        main.findViewById(R.id.requestManualRefresh).performClick();
        // the people found wait in the queue until the loader ends, 3 to 6 seconds later
        waitUntil(noRequestsInFlight());
        // Advances the main looper's clock by the loader's longest time, 6 seconds, to release the
        // queued cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(shows(main, "Sam, 45"));
        forgetApp();
        server.reset();

        // Cem removes his only image (as the edit images screen does) and returns to the main screen
        String cem = server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "01-20-1988");
        signIn(cem);
        main = openMain();
        // The trailing "0" fills the endpoint's %s.
        request("DELETE", cem, RestEndpoint.REMOVE_PROFILE_IMAGE, "0");
        final boolean[] loaded = new boolean[1];
        // Refreshes the session's copy of Cem, so the screen reads his profile without the removed
        // image.
        SessionManager.getInstance().loadUser(main, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                loaded[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        // Resuming makes the screen check the user again and show the image-missing panel.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageMissingError).getVisibility());
        main.findViewById(R.id.imageMissingErrorButton).performClick();
        nextStarted(EditImagesActivity.class);
    }

    @Test
    public void cardsFoundAfterTheLastSwipeOrTheLimitAreShownAndTheTopOneIsMessaged() throws Exception {
        List<String> others = server.createUsers(2);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(ada);
        MainActivity main = openMain();
        waitUntil(noRequestsInFlight());
        main.refreshDiscovery();
        // The extra refresh and the wait for Robin ensure both cards are in place before Kim
        // joins.
        waitUntil(shows(main, "Robin, 44"));
        waitUntil(noRequestsInFlight());

        // Kim joins while Ada likes both cards: the answer that brings her comes after the last swipe
        String kimId = server.userId(server.createUsers(1).get(0));
        main.findViewById(R.id.swipe_fragment_like_button).performClick();
        main.findViewById(R.id.swipe_fragment_like_button).performClick();
        waitUntil(shows(main, "Kim, 43"));
        waitUntil(noRequestsInFlight());

        // Ada uses her swipes elsewhere (on Kim, who goes) while Charlie and Jamie join; once she
        // is premium, the message button likes the top card, not Kim
        List<String> more = server.createUsers(2);
        // Ada's two likes already used two swipes. Starting at 2 adds BASIC_DAILY_SWIPES - 2
        // unlikes on Kim, so the count lands exactly on the limit.
        for (int i = 2; i < StubServer.BASIC_DAILY_SWIPES; i++) server.react(ada, kimId, UserReaction.UNLIKE);
        mainController.pause().resume();
        waitUntil(shown(main, R.id.limitReachedWrapper));
        waitUntil(noRequestsInFlight());
        // Premium lifts the limit, so after the resume the empty panel shows until a manual
        // refresh brings Charlie and Jamie.
        server.setUserType(ada, UserType.PRE);
        mainController.pause().resume();
        waitUntil(shown(main, R.id.nobodymorewrapper));
        waitUntil(noRequestsInFlight());
        main.findViewById(R.id.requestManualRefresh).performClick();
        waitUntil(shows(main, "Charlie, 42"));
        // Charlie, others 0 of the second batch, is the top card the message button acts on.
        assertEquals(server.userId(more.get(0)), messagedUserId(main));
    }

    @Test
    public void showsTheMatchOverlayFromTheReactionAndFromTheSocket() throws Exception {
        List<String> others = server.createUsers(2);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String adaId = server.userId(ada);
        // Sam's like comes before Ada signs in, so her like completes the pair.
        server.react(others.get(0), adaId, UserReaction.LIKE);
        signIn(ada);
        final MainActivity main = openMain();
        waitUntil(shows(main, "Sam, 45"));

        // Sam liked Ada first: her like answers with the match
        main.findViewById(R.id.swipe_fragment_like_button).performClick();
        waitUntil(shown(main, R.id.its_a_match_panel_container));
        main.findViewById(R.id.its_a_match_panel_keep_swiping_button).performClick();
        // Keep swiping hides the panel at once, with no wait.
        assertEquals(View.GONE, main.findViewById(R.id.its_a_match_panel_container).getVisibility());

        // Ada likes Robin and leaves the screen and comes back; Robin's like back then reaches
        // her as a MATCH notification
        main.findViewById(R.id.swipe_fragment_like_button).performClick();
        waitUntil(reaction(ada, server.userId(others.get(1)), "LIKE"));
        // The pause and resume come after Ada's like is stored and before Robin answers, so the
        // panel must come from the notification.
        mainController.pause().resume();
        server.react(others.get(1), adaId, UserReaction.LIKE);
        waitUntil(shown(main, R.id.its_a_match_panel_container));
        main.findViewById(R.id.its_a_match_panel_send_message_button).performClick();
        Intent messaging = nextStarted(MessagingActivity.class);
        // The summary travels as a Serializable extra under this key.
        ConversationSummary summary = (ConversationSummary) messaging.getSerializableExtra("ConversatiopnSummaryKey");
        assertEquals(server.userId(others.get(1)), summary.getOtherUser().getId());
        // Launching with the same intent checks that the messaging screen can start from it.
        assertNotNull(launch(MessagingActivity.class, messaging));
    }

    @Test
    public void listsConversationsAndMatchesAndBlocksFromTheList() throws Exception {
        List<String> others = server.createUsers(3);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String adaId = server.userId(ada);
        String samId = server.userId(others.get(0));
        server.react(ada, samId, UserReaction.LIKE);
        server.react(others.get(0), adaId, UserReaction.LIKE);
        // Sam matches and writes, Robin matches without writing, and Kim only likes Ada, so Kim is
        // neither a conversation nor a match.
        server.sendMessage(others.get(0), adaId, "Hello Ada, how are you doing today?");
        server.react(ada, server.userId(others.get(1)), UserReaction.LIKE);
        server.react(others.get(1), adaId, UserReaction.LIKE);
        server.react(others.get(2), adaId, UserReaction.LIKE);
        signIn(ada);
        final MainActivity main = openMain();
        main.bottomNavigation.getViewAtPosition(1).performClick();
        // The preview shows the message's first 20 characters followed by "...".
        waitUntil(shows(main, "Hello Ada, how are y..."));
        waitUntil(shows(main, "Robin"));
        assertFalse(visibleTexts(main).contains("Kim"));
        // Sam's unread message and Robin's new match give the badge 2.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.bottomNavigation.getViewAtPosition(1)
                        .findViewById(R.id.bottom_navigation_notification)).getText().toString().equals("2");
            }
        });

        RecyclerView conversations = main.findViewById(R.id.conversations_fragment_rlistview);
        // Row 0 is Sam's conversation, the only one with a message.
        View row = conversations.getChildAt(0);
        row.performClick();
        Intent messaging = nextStarted(MessagingActivity.class);
        assertEquals(samId, ((ConversationSummary) messaging.getSerializableExtra("ConversatiopnSummaryKey")).getOtherUser().getId());

        RecyclerView matches = main.findViewById(R.id.conversations_fragment_matches_list);
        // Row 0 of the matches strip is Robin.
        matches.getChildAt(0).performClick();
        messaging = nextStarted(MessagingActivity.class);
        assertEquals(server.userId(others.get(1)), ((ConversationSummary) messaging.getSerializableExtra("ConversatiopnSummaryKey")).getOtherUser().getId());

        // the device turned, the row's menu opens on the screen now shown
        MainActivity turned = mainController.recreate().get();
        turned.bottomNavigation.getViewAtPosition(1).performClick();
        conversations = turned.findViewById(R.id.conversations_fragment_rlistview);
        waitUntil(shows(turned, "Hello Ada, how are y..."));
        conversations.getChildAt(0).findViewById(R.id.more_options).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(turned, activityOf(dialog));
        // Item 0 of the row's menu blocks Sam, which the server must then hold as Ada's BLOCK.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        waitUntil(reaction(ada, samId, "BLOCK"));
        // Another dialog follows the block, and it too must belong to the recreated screen.
        waitUntil(dialogShown());
        assertSame(turned, activityOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void listsWhoLikedTheUserAndWhomTheUserLiked() throws Exception {
        List<String> others = server.createUsers(3);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String adaId = server.userId(ada);
        // Sam and Robin like Ada, in that order, and Ada likes Kim.
        server.react(others.get(0), adaId, UserReaction.LIKE);
        server.react(others.get(1), adaId, UserReaction.LIKE);
        server.react(ada, server.userId(others.get(2)), UserReaction.LIKE);
        signIn(ada);
        final MainActivity main = openMain();
        main.bottomNavigation.getViewAtPosition(2).performClick();
        waitUntil(shows(main, "Sam"));
        waitUntil(shows(main, "Robin"));
        assertFalse(visibleTexts(main).contains("Kim"));
        RecyclerView likes = main.findViewById(R.id.likes_fragment_list);
        likes.getChildAt(0).performClick();
        Intent profile = nextStarted(ProfileActivity.class);
        // Row 0 is Robin, whose like was made after Sam's.
        assertEquals(server.userId(others.get(1)), profile.getStringExtra("PROFILE_USER_ID"));
        assertTrue(profile.getBooleanExtra("PROFILE_ALLOW_REACTION", false));

        main.findViewById(R.id.likes_fragment_you_liked_tab_button).performClick();
        waitUntil(shows(main, "Kim"));
        assertFalse(visibleTexts(main).contains("Sam"));
        likes.getChildAt(0).performClick();
        profile = nextStarted(ProfileActivity.class);
        assertEquals(server.userId(others.get(2)), profile.getStringExtra("PROFILE_USER_ID"));
        // The default passed is true, so a false result proves the extra was set to false for
        // people Ada liked.
        assertFalse(profile.getBooleanExtra("PROFILE_ALLOW_REACTION", true));
    }

    @Test
    public void sendsTheFirstLocationFixToTheProfile() throws Exception {
        final String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(ada);
        openMain();
        // left and come back to before any fix arrives, the screen still takes the first one
        mainController.pause().resume();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0179);
        fix.setLongitude(-28.979);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JsonObject me = request("GET", ada, RestEndpoint.USER_STATUS, "null").getAsJsonObject();
                // 41.0179 and -28.979 must be kept as 41.01 and -28.97, cut toward zero at two
                // decimals. The floats are compared exactly with the JSON values.
                return me.get("lat").getAsFloat() == 41.01f && me.get("lon").getAsFloat() == -28.97f;
            }
        });
    }

    // ---- helpers

    private ActivityController<MainActivity> mainController;
    /**
     * Incremented on each queued request and decremented on each finished one, so 0 means idle. It
     * is also 0 before anything is queued.
     */
    private final AtomicInteger requestsInFlight = new AtomicInteger();

    /**
     * Starts the app with location permission granted, counting the requests in flight, and keeps
     * the main screen's controller.
     */
    private MainActivity openMain() throws Exception {
        // Reset so that a count left from an earlier start within the same test does not carry
        // over.
        requestsInFlight.set(0);
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requestsInFlight.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsInFlight.decrementAndGet();
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts from the preloader, as the app does, and then takes the MainActivity that it
        // starts.
        launch(PreloaderActivity.class, PreloaderActivity.createIntent(RuntimeEnvironment.getApplication()));
        mainController = awaitStartedController(MainActivity.class);
        return mainController.get();
    }

    private Callable<Boolean> noRequestsInFlight() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestsInFlight.get() == 0;
            }
        };
    }

    private static Callable<Boolean> shown(final MainActivity main, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The reaction of token's user to another user, as the server keeps it. */
    private Callable<Boolean> reaction(final String token, final String otherId, final String reaction) {
        final String me = server.userId(token);
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads page 0 of the user's conversations, with items under _embedded.items.
                for (JsonElement e : request("GET", token, RestEndpoint.USER_CONVERSATIONS, "0").getAsJsonObject()
                        .getAsJsonObject("_embedded").getAsJsonArray("items")) {
                    JsonObject c = e.getAsJsonObject();
                    String starter = c.get("starter").getAsString();
                    String counter = c.get("counter").getAsString();
                    // When the user is not the starter, the user's reaction is read from
                    // counterReaction.
                    String mine = starter.equals(me) ? "starterReaction" : "counterReaction";
                    // The first conversation with the other user that holds the user's reaction
                    // decides. If none matches, the result is false and polling goes on.
                    if ((starter.equals(otherId) || counter.equals(otherId)) && c.has(mine)) {
                        return c.get(mine).getAsString().equals(reaction);
                    }
                }
                return false;
            }
        };
    }

    /** Calls the stub server as the user of token, the way the app does. */
    private static JsonElement request(String method, String token, RestEndpoint endpoint, String... args) throws Exception {
        // String.format fills each %s of the endpoint template with args in order.
        HttpURLConnection connection = (HttpURLConnection) new URL(String.format(endpoint.getEndpoint(), (Object[]) args)).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // getInputStream throws for an error status, so a failed call ends the test instead of
        // returning JSON.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    /** Drags the top card across half the view's width, to the right (1) or to the left (-1). */
    private static void swipe(View view, int direction) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Example for a 400 px wide view swiped left: the finger goes down at x 200, moves to 160,
        // then to 0 and lifts there.
        float[] xs = {x, x + direction * 40, x + direction * view.getWidth() / 2f};
        // All four events share one down time, with event times 10 ms apart, so the view sees them
        // as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, xs[2], y, 0));
    }

    /** The next activity the app started, which must be of the given class. */
    private static Intent nextStarted(Class<?> type) {
        Intent next;
        // Skips started intents with no component. When none are left, getNextStartedActivity
        // returns null and the assertion fails with the expected class.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("expected " + type.getSimpleName() + " to start", next);
        } while (next.getComponent() == null);
        // Compares full class names, so a different activity with the same simple name still
        // fails.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
