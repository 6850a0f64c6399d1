// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (not served by any registry), with the
// calls this app makes: post(tag) reaches zero-argument @Subscriber(tag) methods, post(tag, event)
// reaches one-argument ones whose parameter accepts the event; delivery is on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static EventBus defaultBus;

    private final List<Object> subscribers = new ArrayList<Object>();
    private Handler mainHandler;

    public static synchronized EventBus getDefault() {
        if (defaultBus == null) {
            defaultBus = new EventBus();
        }
        return defaultBus;
    }

    public synchronized void register(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
            }
        }
    }

    public void post(String tag) {
        deliver(tag, false, null);
    }

    public void post(String tag, Object event) {
        deliver(tag, true, event);
    }

    /**
     * Delivery always goes to the main thread here, whereas AndroidEventBus lets each subscriber
     * choose its thread mode.
     */
    private void deliver(final String tag, final boolean withEvent, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(tag, withEvent, event);
        } else {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(tag, withEvent, event);
                }
            });
        }
    }

    private void dispatch(String tag, boolean withEvent, Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(subscribers);
        }
        for (Object target : targets) {
            synchronized (this) {
                // a subscriber unregistered by an earlier one in this round is skipped
                if (!subscribers.contains(target)) {
                    continue;
                }
            }
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber s = m.getAnnotation(Subscriber.class);
                    Class<?>[] params = m.getParameterTypes();
                    if (s == null || !s.tag().equals(tag)) {
                        continue;
                    }
                    try {
                        m.setAccessible(true);
                        if (!withEvent && params.length == 0) {
                            m.invoke(target);
                        } else if (withEvent && params.length == 1
                                && (event == null || params[0].isInstance(event))) {
                            m.invoke(target, event);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException("subscriber " + m + " failed", e);
                    }
                }
            }
        }
    }
}
