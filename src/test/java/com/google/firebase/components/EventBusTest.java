/*
 * Checks under Robolectric how the event bus provided by a FirebaseApp holds and dispatches
 * events. Each test starts a default app with startApp, looks the bus up as both Publisher and
 * Subscriber, and registers Recorder handlers on chosen executors. QueueExecutor and the
 * main-looper idle calls decide when deliveries actually run. The first test keeps the user locked
 * to hold the runtime back; the second drives subscribing, resubscribing and unsubscribing.
 * forgetApps clears every app instance after each test.
 */
package com.google.firebase.components;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project's EventBus as Firebase reaches it: FirebaseApp's component runtime creates it and
 * hands it out as the app's Publisher and Subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Runs nothing until told: shows which executor a delivery was handed to. */
    private static class QueueExecutor implements Executor {
        /**
         * Tasks wait here until runAll, which returns how many ran, so a test can assert whether a
         * delivery was handed to this executor.
         */
        final List<Runnable> tasks = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            tasks.add(task);
        }

        int runAll() {
            int count = tasks.size();
            for (Runnable task : tasks) task.run();
            tasks.clear();
            return count;
        }
    }

    /**
     * Collects payloads in arrival order; tests compare the list's toString, such as "[a, b]".
     */
    private static class Recorder implements EventHandler<Object> {
        final List<Object> payloads = new ArrayList<>();

        @Override
        public void handle(Event<Object> event) {
            payloads.add(event.getPayload());
        }
    }

    /**
     * Runs each delivery at once on the calling thread, so once the runtime runs, assertions right
     * after publish already see it.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    @After
    public void forgetApps() {
        // Lets the next test's initializeApp create a new default app instead of meeting the
        // previous one.
        FirebaseApp.clearInstancesForTest();
    }

    private FirebaseApp startApp() {
        return FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder().setApplicationId("1:1000000000:android:0000000000000001").build());
    }

    @Test
    public void eventsPublishedBeforeTheRuntimeStartsAreHeldThenDeliveredToTheirTypesSubscribers() {
        // while the user is locked, the app's runtime waits for the unlock to start
        UserManager users = context.getSystemService(UserManager.class);
        // With the user locked, the runtime does not start, so published events cannot be
        // delivered yet.
        shadowOf(users).setUserUnlocked(false);
        FirebaseApp app = startApp();
        Publisher publisher = app.get(Publisher.class);
        Subscriber subscriber = app.get(Subscriber.class);
        assertTrue(publisher instanceof EventBus);
        // The bus is one object serving as both publisher and subscriber.
        assertTrue(subscriber == publisher);
        Recorder strings = new Recorder();
        Recorder numbers = new Recorder();
        Recorder ofSupertype = new Recorder();
        subscriber.subscribe(String.class, DIRECT, strings);
        subscriber.subscribe(Integer.class, DIRECT, numbers);
        subscriber.subscribe(Object.class, DIRECT, ofSupertype);
        publisher.publish(new Event<>(String.class, "a"));
        publisher.publish(new Event<>(Integer.class, 1));
        publisher.publish(new Event<>(String.class, "b"));
        // Held, not dropped: none of the three events has reached a handler yet.
        assertEquals(0, strings.payloads.size() + numbers.payloads.size());

        shadowOf(users).setUserUnlocked(true);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        // Idling the main looper processes the unlock broadcast. The held events then go out in
        // publish order: "a" and "b" to strings, 1 to numbers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a, b]", strings.payloads.toString());
        assertEquals("[1]", numbers.payloads.toString());
        // The Object subscription got nothing, so delivery matches the event's declared type, not
        // its supertypes.
        assertEquals(0, ofSupertype.payloads.size());
        publisher.publish(new Event<>(String.class, "c"));
        // After the start, a new event goes out at once through DIRECT.
        assertEquals("[a, b, c]", strings.payloads.toString());
    }

    @Test
    public void eachSubscriptionRunsOnItsExecutorUntilUnsubscribed() {
        FirebaseApp app = startApp();
        Publisher publisher = app.get(Publisher.class);
        Subscriber subscriber = app.get(Subscriber.class);
        QueueExecutor own = new QueueExecutor();
        Recorder onDefault = new Recorder();
        Recorder onOwn = new Recorder();
        // the runtime's default executor is the main thread
        subscriber.subscribe(String.class, onDefault);
        subscriber.subscribe(String.class, own, onOwn);

        publisher.publish(new Event<>(String.class, "x"));
        // Neither delivery ran during publish: one waits on the main looper, the other in the
        // queue.
        assertEquals(0, onDefault.payloads.size() + onOwn.payloads.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one task, the delivery of "x", was queued on the own executor.
        assertEquals(1, own.runAll());
        assertEquals("[x]", onDefault.payloads.toString());
        assertEquals("[x]", onOwn.payloads.toString());

        // subscribing again replaces the handler's executor; it is not added twice
        subscriber.subscribe(String.class, DIRECT, onOwn);
        publisher.publish(new Event<>(String.class, "y"));
        // The resubscription with DIRECT took effect: "y" ran inline and nothing reached the old
        // executor.
        assertEquals(0, own.runAll());
        assertEquals("[x, y]", onOwn.payloads.toString());

        subscriber.unsubscribe(String.class, onOwn);
        // Unsubscribing from a type the handler never subscribed to is accepted without an
        // exception.
        subscriber.unsubscribe(Long.class, onOwn);
        publisher.publish(new Event<>(String.class, "z"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[x, y]", onOwn.payloads.toString());
        // onDefault is still subscribed and gets "z" once the looper idles; onOwn does not.
        assertEquals("[x, y, z]", onDefault.payloads.toString());
    }
}
