package com.garlano.player.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries read from one playlist, in the playlist's order.
 */
public class Playlist {

    private final List<PlaylistEntry> entries = new ArrayList<>();

    public void add(PlaylistEntry entry) {
        entries.add(entry);
    }

    /**
     * The live list, not a copy. addEntry numbers tracks by its size.
     */
    public List<PlaylistEntry> getPlaylistEntries() {
        return entries;
    }
}
