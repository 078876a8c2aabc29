/*
 * Keeps, per event class, a concurrent map from each handler to the executor it runs on, with the
 * outer map and the pending queue guarded by the bus's monitor. Subscribe and unsubscribe change
 * the maps under the lock, while publish checks the queue under the lock and then dispatches
 * outside it.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes each event to the handlers subscribed to its type, each on its own executor. Events
 * published before the first enablePublishingAndFlushPending call are queued, then replayed once
 * by that call.
 */
class EventBus implements Publisher, Subscriber {

  /**
   * Lookup uses the exact class returned by getType, so a handler subscribed for a supertype does
   * not receive subtype events. A type's inner map is removed once its last handler unsubscribes.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =
      new HashMap<>();

  // Events published before the first flush are queued here; null once flushed.
  @GuardedBy("this")
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  private final Executor executor;

  EventBus(Executor defaultExecutor) {
    this.executor = defaultExecutor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = subscribers.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }

    // This is the live entry set of the concurrent map, so publish iterates it after the lock is
    // released, and a concurrent subscribe or unsubscribe does not make that iteration throw.
    return handlers.entrySet();
  }

  @Override
  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        // Queued events keep arrival order, and no handler runs for them until the flush.
        pendingEvents.add(event);
        return;
      }
    }
    for (final Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(EventTask.createTask(entry, event));
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, executor, handler);
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!subscribers.containsKey(type)) {
      subscribers.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again for a type replaces its executor instead of adding a
    // second entry.
    subscribers.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!subscribers.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = subscribers.get(type);
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      subscribers.remove(type);
    }
  }

  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> pending;
    synchronized (this) {
      if (pendingEvents != null) {
        pending = pendingEvents;
        // Nulling the queue under the lock means only the first call replays; later calls see null
        // and return.
        pendingEvents = null;
      } else {
        pending = null;
      }
    }
    if (pending != null) {
      // The queue is already null here, so each replayed publish dispatches rather than re-queues.
      // An event published by another thread meanwhile can reach handlers before older queued
      // ones.
      for (Event<?> event : pending) {
        publish(event);
      }
    }
  }
}
