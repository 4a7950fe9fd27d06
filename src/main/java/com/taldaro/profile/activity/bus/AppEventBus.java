/*
 * Wraps an Otto Bus so that callers post events and register subscribers through one object. get()
 * lazily creates a shared instance around a new Bus, and the public constructor accepts any Bus
 * the caller supplies.
 */
package com.taldaro.profile.activity.bus;

import com.taldaro.profile.activity.store.ListEventEmitter.ListEvent;

import com.squareup.otto.Bus;

public class AppEventBus {
    private final Bus bus;
    private static AppEventBus instance;

    public AppEventBus(Bus bus) {
        this.bus = bus;
    }

    public static AppEventBus get() {
        if(null == instance) {
            instance = new AppEventBus(new Bus());
        }
        return instance;
    }

    /**
     * emitChange only narrows the argument to ListEvent, and delivery is the same as post.
     */
    public void emitChange(ListEvent event) {
        post(event);
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void register(Object registrant) {
        bus.register(registrant);
    }

    public void unregister(Object registrant) {
        bus.unregister(registrant);
    }


}
