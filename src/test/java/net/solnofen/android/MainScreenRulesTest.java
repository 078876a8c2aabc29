/*
 * Drives the main screen against the stub server and checks its rules: which cards discovery
 * keeps, what the conversations badge counts, how the likes tab pages, and when a location fix
 * queues a profile update. openMain attaches a listener to the app's Volley request queue before
 * start. The listener writes "METHOD url" into queued and finished, which count and settled read
 * while waitUntil polls. The server, signIn, start, visibleTexts, match and messagedUserId come
 * from AppTestCase. Each test sets up server data, then opens the screen, then waits for and
 * asserts what it shows or sends.
 */
package net.solnofen.android;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.response.CommunicationResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the main screen's jobs rest on: which people discovery shows, the unread count on the
 * conversations tab, paging of the likes tab and when a location fix updates the profile.
 */
public class MainScreenRulesTest extends AppTestCase {

    /**
     * Milliseconds in a day, 86,400,000. The L makes the product long, so daysAgo * DAY in
     * communication stays exact past Integer.MAX_VALUE: 30 days is 2,592,000,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** "METHOD url" of each request the app queued, and of each that finished. */
    private final List<String> queued = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Synchronized lists, because the listener may add entries from another thread than the one
     * polling. count holds the list's lock while it iterates, as Collections.synchronizedList
     * requires.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void discoverySkipsRecentReactionsMatchesBlocksAndPeopleAlreadyQueued() throws Exception {
        // The assertions below pair others 0 to 4 with the cards Sam, Robin, Kim, Charlie and
        // Jamie, which read as name and age.
        List<String> others = server.createUsers(5);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(ada);
        final MainActivity main = openMain();
        // the first answer fills the stack and asks again; the later ones bring the same people
        waitUntil(settled(RestEndpoint.FIND_PEOPLE));
        // Proves that the second, refilling request happened and that the wait did not end on the
        // first answer alone.
        assertTrue(count(finished, RestEndpoint.FIND_PEOPLE) >= 2);
        SwipePlaceHolderView cards = main.findViewById(R.id.swipe_fragment_swipeview);
        // Still five cards, so the repeated answers added no duplicates.
        assertEquals(5, cards.getAllResolvers().size());

        // stored as if reacted on this device (the server never saw them), once the sync is done
        final boolean[] synced = new boolean[1];
        // A one-element array lets the anonymous callback set a flag that the polling Callable
        // reads.
        CommunicationSyncManager.getInstance().whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                synced[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced[0];
            }
        });
        String adaId = server.userId(ada);
        CommunicationRepository repository = CommunicationRepository.getInstance(RuntimeEnvironment.getApplication());
        // Ada liked Sam a day ago and unliked Robin three days ago, Kim matched thirty days ago,
        // and Charlie blocked Ada. Jamie has no row. After the refresh only Robin, whose unlike is
        // three days old, and Jamie remain: two cards.
        repository.save(communication(1001L, adaId, UserReaction.LIKE, server.userId(others.get(0)), null, 1, false));
        repository.save(communication(1002L, adaId, UserReaction.UNLIKE, server.userId(others.get(1)), null, 3, false));
        repository.save(communication(1003L, adaId, UserReaction.LIKE, server.userId(others.get(2)), UserReaction.LIKE, 30, true));
        repository.save(communication(1004L, server.userId(others.get(3)), UserReaction.BLOCK, adaId, null, 30, false));
        main.refreshDiscovery();
        waitUntil(settled(RestEndpoint.FIND_PEOPLE));
        assertEquals(2, cards.getAllResolvers().size());
        List<String> texts = visibleTexts(main);
        assertFalse(texts.contains("Sam, 45"));
        assertTrue(texts.contains("Robin, 44"));
        assertFalse(texts.contains("Kim, 43"));
        assertFalse(texts.contains("Charlie, 42"));
        assertTrue(texts.contains("Jamie, 41"));

        // the message button likes the top card, Robin
        assertEquals(server.userId(others.get(1)), messagedUserId(main));
    }

    @Test
    public void unreadCountCountsUnreadMatchesAndMessagesButNotLikesOrReported() throws Exception {
        List<String> others = server.createUsers(4);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String adaId = server.userId(ada);
        // Sam matches and writes, Robin matches silently, Kim only likes Ada, and Charlie matches
        // then reports her. Only Sam's and Robin's conversations count, so the badge must read 2.
        match(ada, others.get(0));
        server.sendMessage(others.get(0), adaId, "Hi");
        match(ada, others.get(1));
        server.react(others.get(2), adaId, UserReaction.LIKE);
        match(ada, others.get(3));
        server.react(others.get(3), adaId, UserReaction.REPORT);
        signIn(ada);
        final MainActivity main = openMain();
        waitUntil(badge(main, "2"));

        // Kim, who only liked Ada, writes to her: the conversation now counts
        server.sendMessage(others.get(2), adaId, "Hello");
        // The count must rise while the screen stays open, with no refresh called by the test.
        waitUntil(badge(main, "3"));
    }

    @Test
    public void eachSyncWaiterIsToldOnceAlsoWhenOneWaitsAgainFromItsCallback() throws Exception {
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        // Slot 0 counts the first waiter and slot 1 the second. Slot 2 counts the waiter that the
        // first one registers from inside its own callback.
        final int[] told = new int[3];
        final CommunicationSyncManager sync = CommunicationSyncManager.getInstance();
        // Registered before sign-in, so both wait for the sync that the opened main screen runs.
        sync.whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                told[0]++;
                sync.whenSynced(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void again) {
                        told[2]++;
                    }
                });
            }
        });
        sync.whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                told[1]++;
            }
        });
        signIn(ada);
        openMain();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0] > 0 && told[1] > 0 && told[2] > 0;
            }
        });
        // The wait ends once each slot is above zero. The exact "[1, 1, 1]" then shows that no
        // waiter ran twice, including the one added during notification.
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(told));
    }

    @Test
    public void likesTabPagesByIdWithoutRepeats() throws Exception {
        List<String> others = server.createUsers(25);
        String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        String adaId = server.userId(ada);
        // i % 3 == 0 holds for 0, 3, ..., 24, which is nine of the 25 users. The other 16 likes
        // have Ada as counter.
        for (int i = 0; i < others.size(); i++) {
            // Ada is the starter of every third communication: the other's like is the counter's
            if (i % 3 == 0) server.react(ada, server.userId(others.get(i)), UserReaction.UNLIKE);
            server.react(others.get(i), adaId, UserReaction.LIKE);
        }
        signIn(ada);
        final MainActivity main = openMain();
        // Bottom navigation position 2 is the likes tab, whose first page holds 20 rows.
        main.bottomNavigation.getViewAtPosition(2).performClick();
        final RecyclerView likes = main.findViewById(R.id.likes_fragment_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likes.getAdapter().getItemCount() == 20;
            }
        });
        // Row 19 and then one more pixel reach the end of the list, which asks for the next page.
        likes.scrollToPosition(19);
        likes.scrollBy(0, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likes.getAdapter().getItemCount() >= 25;
            }
        });
        // Scrolling far past the end must neither load more nor repeat rows, so 25 stays 25.
        likes.scrollBy(0, 10000);
        assertEquals(25, likes.getAdapter().getItemCount());
        Set<Long> ids = new HashSet<>();
        // The second argument of getLikedProfiles works as an id cursor. Long.MAX_VALUE reads the
        // first 20, and the smallest id seen reads the remaining 5.
        for (CommunicationResponse c : CommunicationRepository.getInstance(main).getLikedProfiles(20, Long.MAX_VALUE)) {
            ids.add(c.getId());
        }
        assertEquals(20, ids.size());
        List<CommunicationResponse> second = CommunicationRepository.getInstance(main).getLikedProfiles(20, Collections.min(ids));
        assertEquals(5, second.size());
        // HashSet.add returns false for an id already seen, so the assertion fails on any row
        // repeated across pages.
        for (CommunicationResponse c : second) assertTrue(ids.add(c.getId()));
    }

    @Test
    public void locationUpdatesTheProfileOnceAndOnlyAfterAMoveOfMoreThanATenthOfADegree() throws Exception {
        final String ada = server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(ada);
        MainActivity main = openMain();
        SubApplication application = (SubApplication) main.getApplication();

        // Neither 0.0999 nor 0.05 is a move of more than 0.1, so nothing is queued. The count is
        // read right after the call, so any update must be queued inside updateLocation.
        application.updateLocation(fix(0.0999, 0.05), main);
        assertEquals(0, count(queued, RestEndpoint.PROFILE_UPDATE));

        // locationUpdated marks that the process already took its fix. Clearing it lets the next
        // call act as a first fix again.
        application.locationUpdated = false;
        // Latitude 0.159 moves more than 0.1, and the profile keeps it cut to 0.15.
        application.updateLocation(fix(0.159, 0), main);
        assertEquals(1, count(queued, RestEndpoint.PROFILE_UPDATE));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(finished, RestEndpoint.PROFILE_UPDATE) == 1;
            }
        });
        // the first fix of the process is the only one
        application.updateLocation(fix(5, 5), main);
        assertEquals(1, count(queued, RestEndpoint.PROFILE_UPDATE));

        // measured from the profile's new place (0.15, 0): only the longitude moves enough
        application.locationUpdated = false;
        // Latitude moves 0.05 from 0.15, which is too little. Longitude moves 0.119 from 0, which
        // is enough.
        application.updateLocation(fix(0.2, -0.119), main);
        assertEquals(2, count(queued, RestEndpoint.PROFILE_UPDATE));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(finished, RestEndpoint.PROFILE_UPDATE) == 2;
            }
        });
        assertEquals(0.2f, SessionManager.getInstance().getCurrentUser(main).getLat(), 0.0001f);
        // Coordinates are cut toward zero at two decimals, not rounded: -0.119 is kept as -0.11,
        // not -0.12.
        assertEquals(-0.11f, SessionManager.getInstance().getCurrentUser(main).getLon(), 0.0001f);
    }

    // ---- helpers

    /** Starts the app with location permission granted, recording the requests it queues. */
    private MainActivity openMain() throws Exception {
        // The listener sees only requests added after it is attached, so it goes on before
        // start().
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request.getMethod() + " " + request.getUrl());
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getMethod() + " " + request.getUrl());
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (MainActivity) start();
    }

    /** How many of the recorded requests went to the endpoint (its path, with any arguments). */
    private static int count(List<String> requests, RestEndpoint endpoint) {
        // Drops the template's query and turns each %s into [^/?]+, a single path segment. A
        // template ending in /users/%s?page=%s therefore counts both "GET …/users/7?page=0" and
        // "PUT …/users/7".
        String path = endpoint.getEndpoint().split("\\?")[0].replace("%s", "[^/?]+");
        int n = 0;
        // Holding the list's lock stops the listener from adding while the loop iterates.
        synchronized (requests) {
            for (String request : requests) {
                // Splitting at the first space drops the method. The URL's query is then removed,
                // and the rest must match the whole pattern.
                if (request.split(" ", 2)[1].split("\\?")[0].matches(path)) n++;
            }
        }
        return n;
    }

    /** True once every request to the endpoint the app queued has finished. */
    private Callable<Boolean> settled(final RestEndpoint endpoint) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also true when no request to the endpoint has been queued yet, because zero
                // equals zero.
                return count(queued, endpoint) == count(finished, endpoint);
            }
        };
    }

    /**
     * Builds a local row whose updated and created times both lie daysAgo days back. A null
     * counterReaction stands for no answer yet.
     */
    private static CommunicationResponse communication(Long id, String starter, UserReaction starterReaction,
                                                       String counter, UserReaction counterReaction, int daysAgo, boolean match) {
        CommunicationResponse c = new CommunicationResponse();
        c.setId(id);
        c.setStarter(starter);
        c.setStarterReaction(starterReaction);
        c.setCounter(counter);
        c.setCounterReaction(counterReaction);
        c.setMatch(match);
        c.setUpdated(new Date(System.currentTimeMillis() - daysAgo * DAY));
        c.setCreated(c.getUpdated());
        return c;
    }

    /**
     * Compares the text of the notification view in bottom navigation position 1, the
     * conversations tab.
     */
    private static Callable<Boolean> badge(final MainActivity main, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.bottomNavigation.getViewAtPosition(1)
                        .findViewById(R.id.bottom_navigation_notification)).getText().toString().equals(text);
            }
        };
    }

    /**
     * A GPS fix stamped now, handed straight to updateLocation and not routed through
     * LocationManager.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
