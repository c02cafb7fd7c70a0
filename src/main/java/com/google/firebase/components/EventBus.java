/*
 * Delivers events to handlers registered per event class, running each handler on the executor
 * given at subscribe time or on the bus's default executor. Events published before
 * drainPendingEvents are queued in pendingEvents. The first drain sets that queue to null and
 * publishes what it held, and after that publish delivers immediately. Subscription changes and
 * the queue swap happen under the bus's lock, but handlers are dispatched outside it.
 */
package com.google.firebase.components;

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
 * Event bus that allows to subscribe and publish asynchronous events.
 */
class EventBus implements Publisher, Subscriber {

  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribersByType =
      new HashMap<>();
  /**
   * Non-null until the first drain; null means events are now delivered directly.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor executor;

  EventBus(Executor executor) {
    this.executor = executor;
  }

  /**
   * Returns the subscribers registered for the event's type, together with their executors.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
    Map<EventHandler<Object>, Executor> allSubscribers = subscribersByType.get(event.getType());
    if (allSubscribers == null) {
      return Collections.emptySet();
    } else {
      // Returns the live entry set of a ConcurrentHashMap, which callers can iterate while other
      // threads subscribe or unsubscribe.
      return allSubscribers.entrySet();
    }
  }


  /**
   * Schedules all pending events for delivery.
   */
  void drainPendingEvents() {
    Queue<Event<?>> events = null;
    // The queue is detached under the lock, so a publish racing with the drain either lands in the
    // queue before it is taken or sees null and is delivered directly. In both cases the event is
    // not lost.
    synchronized (this) {
      if (pendingEvents != null) {
        events = pendingEvents;
        pendingEvents = null;
      }
    }
    if (events != null) {
      for (Event<?> event : events) {
        publish(event);
      }
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      // Each handler is submitted as a separate task on the executor stored with it.
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> subscriber) {
    subscribe(type, executor, subscriber);
  }

  /**
   * @inheritDoc
   */
  @SuppressWarnings("rawtypes")
  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> subscriber) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(executor);
    if (!subscribersByType.containsKey(type)) {
      subscribersByType.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    ConcurrentHashMap<EventHandler<Object>,Executor> handlers = subscribersByType.get(type);
    handlers.put((EventHandler)subscriber, executor);
  }

  /**
   * @inheritDoc
   */
  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> subscriber) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(subscriber);
    if (!subscribersByType.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = subscribersByType.get(type);
    handlers.remove(subscriber);
    // Removing the empty map makes getSubscribers fall back to the empty set for this type.
    if (handlers.isEmpty()) {
      subscribersByType.remove(type);
    }
  }
}
