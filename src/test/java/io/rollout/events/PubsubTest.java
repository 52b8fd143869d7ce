/*
 * Checks that a pubsub delivers an event only to the listeners registered for its type, and stops
 * once the listener is removed.
 */
package io.rollout.events;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PubsubTest {
    @Test
    void publishesToTheListenersOfItsTypeUntilRemoved() {
        Pubsub<String> pubsub = new Pubsub<String>();
        final List<String> received = new ArrayList<String>();
        Pubsub.Listener<String> listener = new Pubsub.Listener<String>() {
            public void onEventReceived(String type, String obj) {
                received.add(type + ":" + obj);
            }
        };
        pubsub.addListener("added", listener);
        // Registering the same listener twice still delivers each event once, as the single
        // expected entry shows.
        pubsub.addListener("added", listener);
        pubsub.publish("added", "a");
        // A type with no listeners is dropped without error.
        pubsub.publish("other", "b");
        pubsub.removeListener("added", listener);
        pubsub.publish("added", "c");
        assertEquals(Arrays.asList("added:a"), received);
    }
}
