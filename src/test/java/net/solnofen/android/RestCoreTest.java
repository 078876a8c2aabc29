/*
 * Tests drive OauthRequest subclasses against the stub server and the UserRepository's database
 * store. Every hook call and every loading-view call is recorded in the shared events list, so a
 * test can assert their order as one string. Results arrive in one-element arrays written by the
 * anonymous callbacks, and each test waits in waitUntil on a condition over those arrays or events
 * before asserting. The fail helper clears events first, so its caller sees only that request's
 * sequence. One test stops the server and starts a new one in a finally block, so later tests
 * still find a running server.
 */
package net.solnofen.android;

import android.content.Context;
import android.os.Looper;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.activity.NetworkErrorActivity;
import net.solnofen.android.dao.UserDao;
import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.request.RestError.ErrorCode;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.QuestionResponse;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;
import net.solnofen.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The REST core and the user store: OauthRequest against the stub server, fetchIfFresh and upsertUser. */
public class RestCoreTest extends AppTestCase {

    /**
     * Application context handed to every request and to the repository and database singletons.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** What a request told its hooks and the loading view, in order. */
    private final List<String> events = new ArrayList<>();
    /**
     * Records show and hide so the asserted sequence shows where the loading view is shown and
     * hidden relative to parsing, success and failure.
     */
    private final LoadingView loadingView = new LoadingView() {
        @Override
        public void showLoading() {
            events.add("show");
        }

        @Override
        public void hideLoading() {
            events.add("hide");
        }
    };

    @Test
    public void aTypedRequestSendsTheTokenAndParsesOnTheWorkerBeforeSuccess() throws Exception {
        signIn(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        // A one-element array lets the anonymous callback publish its result: the local reference
        // is effectively final while its slot stays writable.
        final Object[] user = new Object[1];
        new OauthRequest<UserResponse>(RestEndpoint.USER_STATUS, 0, app, loadingView, "fcm") {
            @Override
            public void onWorkerThreadAfterParse(UserResponse response) {
                // Appends " on main" if parsing ran on the main looper, which would make the order
                // assertion below fail. This is how the test proves parsing happens off the main
                // thread.
                events.add("parsed" + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }

            @Override
            public void onSuccess(UserResponse response) {
                user[0] = response;
                events.add("success");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        }.execute();
        // complete is the last hook recorded, so once it appears every earlier entry is already in
        // the list.
        waitUntil(has("complete"));
        // Expected order: the view is shown, the response is parsed off the main thread, the view
        // is hidden, and only then do success and complete run.
        assertEquals("[show, parsed, hide, success, complete]", events.toString());
        assertEquals("Ada", ((UserResponse) user[0]).getName());
        assertEquals(UserType.BASIC, ((UserResponse) user[0]).getUserType());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRawRequestGetsItsEndpointsResponseType() throws Exception {
        final Object[] results = new Object[2];
        // The raw type gives no response class, so the class seen in onSuccess must come from the
        // endpoint. GET_QUESTIONS yields a CollectionData of QuestionResponse, and EMAILEXIST
        // yields a Boolean. A null loading view is passed.
        new OauthRequest(RestEndpoint.GET_QUESTIONS, 0, app, null, "en") {
            @Override
            public void onSuccess(Object response) {
                results[0] = response;
            }
        }.execute();
        Map<String, String> email = new HashMap<>();
        email.put("email", "nobody@stub.example");
        new OauthRequest(email, RestEndpoint.EMAILEXIST, 1, app, null) {
            @Override
            public void onSuccess(Object response) {
                results[1] = response;
            }
        }.execute();
        // The two requests run at the same time, so the wait holds until both slots are filled.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results[0] != null && results[1] != null;
            }
        });
        Object[] questions = ((CollectionData) results[0]).getDataArray();
        assertTrue(questions instanceof QuestionResponse[]);
        assertTrue(questions.length > 0);
        assertNotNull(((QuestionResponse) questions[0]).getChoices());
        // An email with no account answers Boolean.FALSE.
        assertEquals(Boolean.FALSE, results[1]);
    }

    @Test
    public void aRefusalIsParsedIntoARestError() throws Exception {
        server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        Map<String, String> login = new HashMap<>();
        login.put("email", "ben@stub.example");
        login.put("password", "wrong");
        login.put("recaptchaToken", StubServer.RECAPTCHA_TOKEN_PREFIX);
        // The account exists but the password is wrong, so the refusal carries LOGINERROR, status
        // 400 and the server's message.
        RestError wrongPassword = fail(login, RestEndpoint.LOGINWITHEMAIL, 1);
        assertEquals(ErrorCode.LOGINERROR.getErrorCode(), wrongPassword.getErrorCode());
        assertEquals(400, wrongPassword.getStatusCode());
        assertEquals("wrong email or password", wrongPassword.getMessage());
        // A refused request still shows and hides the view and still reaches complete, with fail
        // in place of success.
        assertEquals("[show, hide, fail, complete]", events.toString());

        signIn(server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "01-20-1988"));
        // The varargs value is the request argument for PUBLIC_PROFILE. An unknown user gives
        // USER_NOT_FOUND with status 404.
        RestError noUser = fail(null, RestEndpoint.PUBLIC_PROFILE, 0, "no-such-user");
        assertEquals(ErrorCode.USER_NOT_FOUND.getErrorCode(), noUser.getErrorCode());
        assertEquals(404, noUser.getStatusCode());
        // A 404 refusal starts no activity, unlike the 500 and unreachable cases in the next test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailingOrUnreachableServerFailsTheRequestAndOpensTheNetworkErrorScreen() throws Exception {
        signIn(server.createAccount("Dan", "dan@stub.example", "password", Gender.MALE, "01-20-1988"));
        // From here on every request gets status 500, so USER_STATUS fails and the network error
        // screen is opened.
        server.refuseEveryRequest(500, ErrorCode.OTHER);
        RestError failing = fail(null, RestEndpoint.USER_STATUS, 0, "fcm");
        assertEquals(500, failing.getStatusCode());
        assertEquals(NetworkErrorActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the server stopped there is no HTTP response, so the error reports status 0 but
        // still has a message and opens the same screen.
        server.stop();
        try {
            RestError unreachable = fail(null, RestEndpoint.USER_STATUS, 0, "fcm");
            assertEquals(0, unreachable.getStatusCode());
            assertNotNull(unreachable.getMessage());
            assertEquals(NetworkErrorActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Reassigned in finally so a running server is in place for the next tests even if an
            // assertion above throws.
            server = StubServer.start();
        }
    }

    @Test
    public void fetchIfFreshAnswersFromTheDatabaseUntilTheRowExpires() throws Exception {
        String token = server.createAccount("Eve", "eve@stub.example", "password", Gender.FEMALE, "05-15-1990");
        signIn(token);
        String id = server.userId(token);
        UserDao dao = AppDatabase.getInstance(app).userDao();
        UserResponse row = user(id, "Eve", "stored", UserType.BASIC);
        // Expiry is 60000 ms ahead, so the stored row counts as fresh and its description "stored"
        // is returned.
        row.setCacheExpiry(new Date(System.currentTimeMillis() + 60000));
        dao.insertAll(row);
        assertEquals("stored", fetchIfFresh(id, true).getDescription());

        row.setCacheExpiry(new Date(System.currentTimeMillis() - 1000));
        dao.update(row);
        // The row expired 1000 ms ago, but with checkExpire false the stored row is still
        // returned.
        assertEquals("stored", fetchIfFresh(id, false).getDescription());
        UserResponse fetched = fetchIfFresh(id, true);
        assertNull(fetched.getDescription());
        // With checkExpire true the server answers. It has no description, and it reports the age
        // from the 1990-05-15 birth date, for example 34 on 2024-05-15.
        assertEquals(Integer.valueOf(Period.between(LocalDate.of(1990, 5, 15), LocalDate.now()).getYears()), fetched.getAge());
        // The refetch also writes a new expiry into the stored row.
        assertTrue(dao.findById(id).getCacheExpiry().after(new Date()));

        UserRepository.getInstance(app).clearCache();
        row.setCacheExpiry(null);
        dao.update(row);
        // After clearCache, a row with a null expiry is treated as stale and refetched from the
        // server.
        assertNull(fetchIfFresh(id, true).getDescription());
    }

    @Test
    public void upsertUserInsertsANewUserAndMergesAKnownOne() {
        UserRepository users = UserRepository.getInstance(app);
        UserDao dao = AppDatabase.getInstance(app).userDao();
        // Taken before the upsert so the new expiry can be bounded. It must lie between before +
        // 300000 and now + 300000, which is five minutes after the write.
        long before = System.currentTimeMillis();
        users.upsertUser(user("u1", "Ann", "first", UserType.BASIC));
        UserResponse inserted = dao.findById("u1");
        assertEquals("first", inserted.getDescription());
        long expiry = inserted.getCacheExpiry().getTime();
        assertTrue(expiry >= before + 300000 && expiry <= System.currentTimeMillis() + 300000);

        // The update changes name, type, description and age. Only description and age are
        // expected to survive the merge.
        UserResponse update = user("u1", "Changed", "second", UserType.PRE);
        update.setAge(30);
        users.upsertUser(update);
        UserResponse merged = dao.findById("u1");
        // A known id is merged into its row, not inserted a second time.
        assertEquals(1, dao.getAll().size());
        assertEquals("second", merged.getDescription());
        assertEquals(Integer.valueOf(30), merged.getAge());
        // The server's own fields are kept from the stored row.
        assertEquals("Ann", merged.getName());
        assertEquals(UserType.BASIC, merged.getUserType());
        assertEquals("second", users.findById("u1").getDescription());
    }

    /**
     * Every built user has age 99 unless the caller overrides it; the upsert test sets 30 to see
     * the override merged.
     */
    private static UserResponse user(String id, String name, String description, UserType type) {
        UserResponse user = new UserResponse();
        user.setId(id);
        user.setName(name);
        user.setDescription(description);
        user.setUserType(type);
        user.setAge(99);
        user.images = new ArrayList<>();
        return user;
    }

    /**
     * Calls the repository, waits until the callback fills the slot, and returns the user it
     * received.
     */
    private UserResponse fetchIfFresh(String id, boolean checkExpire) throws Exception {
        final Object[] result = new Object[1];
        UserRepository.getInstance(app).fetchIfFresh(id, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse user) {
                result[0] = user;
            }
        }, checkExpire);
        waitUntil(done(result));
        return (UserResponse) result[0];
    }

    /** Runs a request that must fail and returns its error. */
    private RestError fail(Object body, RestEndpoint endpoint, int method, String... args) throws Exception {
        // Cleared so the caller's assertion of the event sequence covers only this request.
        events.clear();
        final RestError[] error = new RestError[1];
        // A null body picks the constructor that takes args. Otherwise the body constructor is
        // used and args are not passed. Both variants record fail and complete the same way.
        OauthRequest<Object> request = body == null
                ? new OauthRequest<Object>(endpoint, method, app, loadingView, args) {
                    @Override
                    public void onFail(RestError restError) {
                        error[0] = restError;
                        events.add("fail");
                    }

                    @Override
                    public void onComplete() {
                        events.add("complete");
                    }
                }
                : new OauthRequest<Object>(body, endpoint, method, app, loadingView) {
                    @Override
                    public void onFail(RestError restError) {
                        error[0] = restError;
                        events.add("fail");
                    }

                    @Override
                    public void onComplete() {
                        events.add("complete");
                    }
                };
        request.execute();
        waitUntil(has("complete"));
        // Stays null if the request succeeded, because only onFail writes the slot.
        return error[0];
    }

    /**
     * The condition reads events each time waitUntil checks it, so entries added later by the
     * request are seen.
     */
    private Callable<Boolean> has(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }
}
