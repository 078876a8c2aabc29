package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Hands one event to one subscribed handler when run on that handler's executor.
 */
class EventTask {

  static Runnable createTask(final Map.Entry<EventHandler<Object>, Executor> entry, final Event<?> event) {
    return new Runnable() {
      @Override
      public void run() {
        entry.getKey().handle((Event<Object>) event);
      }
    };
  }
}
