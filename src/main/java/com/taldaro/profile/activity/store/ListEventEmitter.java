/*
 * Base for stores that turn list changes into ListEvent objects and post them through
 * AppEventBus.emitChange. Subclasses build each kind of event, and the emit methods send it.
 * onAction is where a subclass reacts to incoming TagEvent actions.
 */
package com.taldaro.profile.activity.store;

import com.taldaro.profile.activity.bus.AppEventBus;
import com.taldaro.profile.activity.tag.TagEvent;

public abstract class ListEventEmitter {
    final AppEventBus bus;

    protected ListEventEmitter(AppEventBus bus) {
        this.bus = bus;
    }

    public abstract ListEvent changeEvent();

    public abstract ListEvent addEvent(int size);

    public abstract ListEvent removeEvent(int index);

    public void emitAdd(int size) {
        bus.emitChange(addEvent(size));
    }

    public void emitChange() {
        bus.emitChange(changeEvent());
    }

    public void emitRemove(int index) {
        bus.emitChange(removeEvent(index));
    }

    public abstract void onAction(TagEvent event);

    /**
     * A marker type; listeners tell the event kinds apart by their concrete class.
     */
    public interface ListEvent {
    }
}
