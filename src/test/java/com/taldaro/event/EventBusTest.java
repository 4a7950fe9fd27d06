/*
 * Checks that a String posted on EventBus reaches an Otto subscriber only while it is registered.
 */
package com.taldaro.event;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Listener {
        final List<String> got = new ArrayList<>();
        @Subscribe public void onText(String text) { got.add(text); }
    }

    @Test
    public void deliversOnlyWhileRegistered() {
        Listener listener = new Listener();
        EventBus.register(listener);
        EventBus.register(listener);
        EventBus.post("one");
        EventBus.unregister(listener);
        EventBus.post("two");
        // Exactly one "one" is expected even though the listener was registered twice, and "two"
        // must not arrive after one unregister.
        assertEquals(List.of("one"), listener.got);
    }
}
