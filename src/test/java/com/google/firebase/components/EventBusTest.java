package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The component events bus: queued until the flush, then straight to the exact type's subscribers. */
public class EventBusTest {

    /** Runs nothing until told: shows which executor a delivery was handed to. */
    private static class QueueExecutor implements Executor {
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

    private static class Recorder implements EventHandler<Object> {
        final List<Object> payloads = new ArrayList<>();

        @Override
        public void handle(Event<Object> event) {
            payloads.add(event.getPayload());
        }
    }

    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    @Test
    public void eventsPublishedBeforeTheFlushAreQueuedAndDeliveredOnceFlushed() {
        EventBus bus = new EventBus(DIRECT);
        Recorder handler = new Recorder();
        bus.subscribe(String.class, handler);
        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(String.class, "b"));
        assertEquals(0, handler.payloads.size());

        bus.enablePublishingAndFlushPending();
        assertEquals("[a, b]", handler.payloads.toString());
        bus.enablePublishingAndFlushPending();
        bus.publish(new Event<>(String.class, "c"));
        assertEquals("[a, b, c]", handler.payloads.toString());
    }

    @Test
    public void eventsGoToTheSubscribersOfTheirExactTypeEachOnItsExecutor() {
        QueueExecutor defaultExecutor = new QueueExecutor();
        QueueExecutor own = new QueueExecutor();
        EventBus bus = new EventBus(defaultExecutor);
        Recorder onDefault = new Recorder();
        Recorder onOwn = new Recorder();
        Recorder ofSupertype = new Recorder();
        bus.subscribe(String.class, onDefault);
        bus.subscribe(String.class, own, onOwn);
        bus.subscribe(Object.class, own, ofSupertype);
        bus.enablePublishingAndFlushPending();

        bus.publish(new Event<>(String.class, "x"));
        assertEquals(0, onDefault.payloads.size() + onOwn.payloads.size());
        assertEquals(1, defaultExecutor.runAll());
        assertEquals(1, own.runAll());
        assertEquals("[x]", onDefault.payloads.toString());
        assertEquals("[x]", onOwn.payloads.toString());
        assertEquals(0, ofSupertype.payloads.size());

        // Subscribing again replaces the handler's executor; it is not added twice.
        bus.subscribe(String.class, defaultExecutor, onOwn);
        bus.publish(new Event<>(String.class, "y"));
        assertEquals(0, own.runAll());
        assertEquals(2, defaultExecutor.runAll());
        assertEquals("[x, y]", onOwn.payloads.toString());
    }

    @Test
    public void unsubscribingStopsDelivery() {
        EventBus bus = new EventBus(DIRECT);
        Recorder kept = new Recorder();
        Recorder dropped = new Recorder();
        bus.subscribe(String.class, kept);
        bus.subscribe(String.class, dropped);
        bus.subscribe(Integer.class, dropped);
        bus.enablePublishingAndFlushPending();

        bus.unsubscribe(String.class, dropped);
        bus.unsubscribe(Long.class, dropped);
        bus.publish(new Event<>(String.class, "s"));
        bus.publish(new Event<>(Integer.class, 1));
        assertEquals("[s]", kept.payloads.toString());
        assertEquals("[1]", dropped.payloads.toString());

        bus.unsubscribe(Integer.class, dropped);
        bus.publish(new Event<>(Integer.class, 2));
        assertEquals("[1]", dropped.payloads.toString());
    }
}
