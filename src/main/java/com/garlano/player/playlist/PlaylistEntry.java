package com.garlano.player.playlist;

import java.util.HashMap;
import java.util.Map;

/**
 * One playlist item as named fields ("uri", "track", "title").
 */
public class PlaylistEntry {

    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Null when the field was never set.
     */
    public String get(String key) {
        return fields.get(key);
    }
}
