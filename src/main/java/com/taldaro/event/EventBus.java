/*
 * Wraps one Otto bus that requires main-thread use and lets any thread post: a post from another
 * thread is handed to a main-looper Handler. A set of registered subscribers is kept next to the
 * bus, so register and unregister can be called repeatedly without reaching Otto when the
 * subscriber is already, or not, registered.
 */
package com.taldaro.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashSet;
import java.util.Set;

public class EventBus {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Bus bus;
    private static Set<Object> registered;
    static {
        bus = new Bus(ThreadEnforcer.MAIN);
        registered = new HashSet<>();
    }

    public static Bus getBus() {
        // The static initializer already creates the bus, so this branch runs only if the field is
        // null.
        if (bus == null) bus = new Bus(ThreadEnforcer.MAIN);
        return bus;
    }

    public static Set<Object> getRegistered() {
        return registered;
    }

    public static boolean isRegistered(Object subscriber) {
        return registered.contains(subscriber);
    }

    /**
     * A post from a background thread is delivered later on the main thread, not before this call
     * returns.
     */
    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getBus().post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getBus().post(event);
                }
            });
        }
    }

    /**
     * The subscriber enters the set only after Otto accepts it, so a rejected subscriber is not
     * recorded.
     */
    public static void register(Object subscriber) {
        if (!isRegistered(subscriber)) {
            try {
                getBus().register(subscriber);
                registered.add(subscriber);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (isRegistered(subscriber)) {
            try {
                getBus().unregister(subscriber);
                registered.remove(subscriber);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
