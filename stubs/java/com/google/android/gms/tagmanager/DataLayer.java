package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Tag Manager's data layer (Tag Manager is served by no registry here): instead
 * of sending them on, it keeps what is pushed. Each push is merged into the model, where
 * OBJECT_NOT_PRESENT removes a key; an event push also sets "event" to the event's name.
 */
public class DataLayer {

    public static final Object OBJECT_NOT_PRESENT = new Object();

    private final Map<String, Object> model = new HashMap<>();
    private final List<Map<String, Object>> pushed = new ArrayList<>();

    /** A map of the given keys and values, alternating. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    public synchronized void push(Map<String, Object> update) {
        pushed.add(new HashMap<>(update));
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == OBJECT_NOT_PRESENT) {
                model.remove(entry.getKey());
            } else {
                model.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put("event", eventName);
        push(event);
    }

    /** The value the model holds for the key, or null. */
    public synchronized Object get(String key) {
        return model.get(key);
    }

    /** Every push so far, in order. */
    public synchronized List<Map<String, Object>> pushed() {
        return new ArrayList<>(pushed);
    }
}
