/*
 * Synchronous in-process event bus keyed by an event type string: listeners register per type, and
 * publish calls each one in turn on the caller's thread. Each type's listener set is created on
 * first use and is never removed afterwards.
 */
package io.rollout.events;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Pubsub<T> {

    private Map<String, Set<Listener<T>>> listenersByType = new ConcurrentHashMap<String, Set<Listener<T>>>();

    public void addListener(String type, Listener<T> listener) {
        Set<Listener<T>> listeners = listenersByType.get(type);
        // Double-checked creation under the instance lock stops two threads from each installing
        // their own set for one type and losing a listener.
        if(listeners == null) {
            synchronized (this) {
                if((listeners = listenersByType.get(type)) == null) {
                    // Copy-on-write lets publish iterate while listeners are added or removed, and
                    // adding the same listener twice keeps a single entry.
                    listeners = new CopyOnWriteArraySet<Listener<T>>();
                    listenersByType.put(type, listeners);
                }
            }
        }

        listeners.add(listener);
    }

    public void removeListener(String type, Listener<T> listener) {
        Set<Listener<T>> listeners = listenersByType.get(type);
        if(listeners == null) return;

        listeners.remove(listener);
    }

    public void publish(String type, T obj) {
        Set<Listener<T>> listeners = listenersByType.get(type);
        if(listeners == null) return;

        for(Listener<T> listener : listeners) {
            listener.onEventReceived(type, obj);
        }
    }

    public static interface Listener<E> {
        public void onEventReceived(String type, E obj);
    }
}
