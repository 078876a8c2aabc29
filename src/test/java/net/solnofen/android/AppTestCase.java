package net.solnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.solnofen.android.database.AppDatabase;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.messaging.SocketConnectionManager;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.MessageRepository;
import net.solnofen.android.repository.QuestionRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server on this machine: each test starts with an
 * empty server, no stored session and fresh app singletons, and drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final Class<?>[] SINGLETONS = {SessionManager.class, UserRepository.class,
            CommunicationRepository.class, MessageRepository.class, QuestionRepository.class,
            RequestManager.class, SharedPrefManager.class, CommunicationSyncManager.class,
            SocketConnectionManager.class, AppDatabase.class};

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
    }

    /** Frees the ports: a test class with another Robolectric setup gets a sandbox of its own. */
    @AfterClass
    public static void stopServer() {
        StubServer.start().stop();
    }

    @After
    public void forgetApp() throws Exception {
        SocketConnectionManager.getInstance(RuntimeEnvironment.getApplication()).forceClose();
        // A reply still on its way must not reach the next test's app.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, newInstanceOrNull(type));
                }
            }
        }
    }

    private static Object newInstanceOrNull(Class<?> type) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0 && type == SessionManager.class) {
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        }
        return null;
    }

    /** Stores an access token as a sign-in would. */
    protected void signIn(String token) {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken(token);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches an activity as the system would, with the intent the app built. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the app to start an activity of the given class (skipping any others it starts on
     * the way) and launches it.
     */
    protected <T extends Activity> T awaitStarted(final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return launch(type, found[0]);
    }

    /**
     * Follows the app's own navigation from an activity: launches each activity the app starts,
     * until none is started for a second, and returns the one it lands on.
     */
    protected Activity followToLanding(Activity activity) throws Exception {
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 1_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                activity = launch(type.asSubclass(Activity.class), next);
                quietSince = System.nanoTime();
            }
            Thread.sleep(20);
        }
        return activity;
    }

    /** The texts the user sees on the activity's screen, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
