/*
 * Tests premium membership and the status screens by running the app under Robolectric against a
 * stub server. Each test creates an account on the server, signs in, launches a screen and then
 * checks which activity is started next and what the server reports. BillingClient.ownedPurchases
 * is a static list of purchases that one test fills, so unpay empties it after every test.
 * Asynchronous repository and validator callbacks write their result into a one-element array, and
 * the test waits until that array is filled before it asserts.
 */
package net.solnofen.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.activity.BlockedAccountActivity;
import net.solnofen.android.activity.ForcedUpdateActivity;
import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.LoginActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.NetworkErrorActivity;
import net.solnofen.android.activity.PreloaderActivity;
import net.solnofen.android.activity.PremiumUpgradedActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.request.RestError.ErrorCode;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;
import net.solnofen.android.services.PurchaseValidatorService;
import net.solnofen.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium and the status screens: get premium, premium upgraded, blocked account, network error, forced update. */
public class PremiumStatusTest extends AppTestCase {

    /**
     * Robolectric's application context. The tests use it to build intents and to reach the
     * session, repository and shared-preference singletons.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test because ownedPurchases is static. Without this reset, a purchase added
     * by one test would make the store look paid to the next test.
     */
    @After
    public void unpay() {
        BillingClient.ownedPurchases = new ArrayList<>();
    }

    /**
     * The test waits for one store price to appear before asserting, because the prices arrive
     * after the screen opens. It then checks that all three durations, their prices and a feature
     * line are visible, and that the pager has three pages.
     */
    @Test
    public void getPremiumShowsTheStorePricesAndAnUnpaidFlowLeavesTheUserBasic() throws Exception {
        signInAndLoad(server.createAccount("Ada", "ada@stub.example", "password", Gender.FEMALE, "05-15-1990"));
        final GetPremiumActivity activity = launch(GetPremiumActivity.class, GetPremiumActivity.createIntent(app));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(activity).contains("$39.99");
            }
        });
        List<String> texts = visibleTexts(activity);
        // The visible texts are passed as the failure message, so a failing run prints what the
        // screen actually showed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("6 months", "$39.99", "3 months", "$24.99", "1 month", "$9.99", "Send more messages every day")));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.get_premium_viewpager)).getAdapter().getCount());

        // No purchase is owned here. After the main looper has run the posted work, no activity
        // has been started and the session user is still BASIC, so clicking an option alone does
        // not upgrade the user.
        activity.findViewById(R.id.get_premium_button_option_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertEquals(UserType.BASIC, SessionManager.getInstance().getCurrentUser(app).getUserType());

        // Each legal link starts an activity whose data is the configured URL. nextStarted is read
        // right after each click, so the two intents cannot be mixed up.
        activity.findViewById(R.id.get_premium_fragment_privacy_policy).performClick();
        assertEquals(ApplicationConstants.getPrivacyPolicyUrl(), nextStarted().getDataString());
        activity.findViewById(R.id.get_premium_fragment_terms_of_conditions).performClick();
        assertEquals(ApplicationConstants.getTermsOfConditionsUrl(), nextStarted().getDataString());
    }

    @Test
    public void aPremiumAccountIsSentToPremiumUpgradedAndCanBeDowngraded() throws Exception {
        String token = server.createAccount("Ben", "ben@stub.example", "password", Gender.MALE, "01-20-1988");
        // The account is made premium on the server before signing in. Because of this,
        // GetPremiumActivity forwards to PremiumUpgradedActivity instead of showing prices.
        server.setUserType(token, UserType.PRE);
        signInAndLoad(token);
        launch(GetPremiumActivity.class, GetPremiumActivity.createIntent(app));
        PremiumUpgradedActivity upgraded = awaitStarted(PremiumUpgradedActivity.class);
        assertTrue(visibleTexts(upgraded).contains("Premium member"));
        upgraded.findViewById(R.id.premium_upgraded_back_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A one-element array lets the anonymous callback hand its result back to the test, since
        // the callback can only capture final locals.
        final Object[] answer = new Object[1];
        UserRepository.getInstance(app).downgradeMembership(null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }
        });
        waitUntil(done(answer));
        // The callback receives the type name "BASIC". The local session user and the server's
        // status (read through status()) must both agree with it.
        assertEquals("BASIC", answer[0]);
        assertEquals(UserType.BASIC, SessionManager.getInstance().getCurrentUser(app).getUserType());
        assertEquals(UserType.BASIC, status().getUserType());
    }

    @Test
    public void purchaseValidationSendsThePurchasesAndReportsTheServersRefusal() throws Exception {
        signInAndLoad(server.createAccount("Cem", "cem@stub.example", "password", Gender.MALE, "01-20-1988"));
        // A copy of a singleton list is used, so that the list stays mutable and unpay can later
        // replace it.
        BillingClient.ownedPurchases = new ArrayList<>(Collections.singletonList(new Purchase("six_month_subscription", "purchase-token")));
        // A paid store: opening the screen validates the owned purchase, which this server refuses.
        final GetPremiumActivity activity = launch(GetPremiumActivity.class, GetPremiumActivity.createIntent(app));
        activity.findViewById(R.id.get_premium_button_option_2).performClick();

        final Object[] failed = new Object[1];
        // The validator is called directly with the same purchases. Both callbacks write into
        // failed[0], so the cast to RestError below fails the test if the server accepts the
        // purchase.
        new PurchaseValidatorService().checkPurchaseData(app, BillingClient.ownedPurchases, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                failed[0] = result;
            }

            @Override
            public void onFail(RestError error) {
                failed[0] = error;
            }
        });
        waitUntil(done(failed));
        assertEquals(ErrorCode.OTHER.getErrorCode(), ((RestError) failed[0]).getErrorCode());
        assertEquals(400, ((RestError) failed[0]).getStatusCode());
        assertEquals(UserType.BASIC, status().getUserType());
        Intent next;
        // Drains every started intent until nextStarted returns null. None of these intents may
        // lead to PremiumUpgradedActivity.
        while ((next = nextStarted()) != null) {
            assertNotEquals(PremiumUpgradedActivity.class.getName(), next.getComponent().getClassName());
        }

        // No purchases: no request, a failure without an error.
        final Object[] empty = {"not called"};
        // The marker starts as a non-null string, and assertNull runs without waiting. The test
        // therefore passes only if onFail has already run with a null error before
        // checkPurchaseData returns.
        new PurchaseValidatorService().checkPurchaseData(app, new ArrayList<Purchase>(), new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
            }

            @Override
            public void onFail(RestError error) {
                empty[0] = error;
            }
        });
        assertNull(empty[0]);
    }

    @Test
    public void aBlockedAccountStartsOnTheBlockedScreenAndLogsOutToTheStart() throws Exception {
        String token = server.createAccount("Dan", "dan@stub.example", "password", Gender.MALE, "01-20-1988");
        // The account is disabled on the server. signIn is used without loading the user, so the
        // preloader is the first screen that asks the server about the account.
        server.setEnabled(token, false);
        signIn(token);
        launch(PreloaderActivity.class, PreloaderActivity.createIntent(app));
        BlockedAccountActivity blocked = awaitStarted(BlockedAccountActivity.class);
        assertTrue(visibleTexts(blocked).contains("Your account has been blocked."));

        // Logging out returns to the preloader with the access token cleared. From there the app
        // continues to the login screen.
        blocked.findViewById(R.id.blocked_account_fragment_logout_button).performClick();
        PreloaderActivity start = awaitStarted(PreloaderActivity.class);
        assertNull(SharedPrefManager.getInstance(app).getAccessToken());
        assertEquals(LoginActivity.class, followToLanding(start).getClass());
    }

    @Test
    public void anUnreachableServerShowsTheConnectionErrorUntilTheNetworkComesBack() throws Exception {
        signIn(server.createAccount("Eve", "eve@stub.example", "password", Gender.FEMALE, "01-20-1988"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The device reports no network and the server is stopped, so the preloader can reach
        // neither.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        NetworkErrorActivity error;
        try {
            launch(PreloaderActivity.class, PreloaderActivity.createIntent(app));
            error = awaitStarted(NetworkErrorActivity.class);
        } finally {
            // The stub server is restarted in finally, so the server field points to a running
            // server even if no error screen appears.
            server = StubServer.start();
        }
        assertTrue(visibleTexts(error).contains(app.getString(R.string.connection_error_text)));

        // Restoring the saved network info and broadcasting CONNECTIVITY_ACTION makes the error
        // screen restart the preloader and finish itself once the looper has run.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreloaderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void aFailingServerShowsTheServerErrorAndTryAgainRestartsAtTheStart() throws Exception {
        signIn(server.createAccount("Fay", "fay@stub.example", "password", Gender.FEMALE, "01-20-1988"));
        // Every request fails with HTTP 500 and code OTHER. The preloader shows the server-error
        // text, which is distinct from the connection-error text in the previous test.
        server.refuseEveryRequest(500, ErrorCode.OTHER);
        launch(PreloaderActivity.class, PreloaderActivity.createIntent(app));
        NetworkErrorActivity error = awaitStarted(NetworkErrorActivity.class);
        assertTrue(visibleTexts(error).contains(app.getString(R.string.server_error_text)));

        error.findViewById(R.id.network_error_try_again).performClick();
        assertEquals(PreloaderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateAnswerOpensTheUpdateScreenWhoseButtonOpensTheStore() throws Exception {
        signIn(server.createAccount("Gus", "gus@stub.example", "password", Gender.MALE, "01-20-1988"));
        // A 400 answer with FORCED_UPDATE leads to the update screen. Its button opens the store
        // page for this package name.
        server.refuseEveryRequest(400, ErrorCode.FORCED_UPDATE);
        launch(PreloaderActivity.class, PreloaderActivity.createIntent(app));
        ForcedUpdateActivity update = awaitStarted(ForcedUpdateActivity.class);
        assertTrue(visibleTexts(update).contains(app.getString(R.string.forced_update_fragment_text)));

        update.findViewById(R.id.forced_update_fragment_update_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    /** Signs in and loads the session user, as the start screen does before the main screen. */
    private void signInAndLoad(String token) {
        signIn(token);
        // The returned user is discarded; this call is made only for its effect on the session.
        SessionManager.getInstance().getCurrentUser(app);
    }

    /** The account's state on the server, as USER_STATUS answers it. */
    private UserResponse status() throws Exception {
        // Asks the server for the account's current status and waits for the callback. This lets
        // tests compare the server's user type with the local session.
        final Object[] user = new Object[1];
        UserRepository.getInstance(app).fetchUserStatus(new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                user[0] = result;
            }
        });
        waitUntil(done(user));
        return (UserResponse) user[0];
    }
}
