/*
 * Holds a track's artist, song, album cover URL and raw metadata text in public mutable fields.
 * Two instances compare equal by artist and song only, so a cover or raw-text change alone does
 * not make a record count as different.
 */
package com.garlano.ituner.media.service2.session;

public class MusicMetadata {
    public String artist;
    public String song;
    public String albumCoverUrl;
    public String rawMetadata;

    public MusicMetadata(String artist, String song, String albumCoverUrl, String rawMetadata) {
        this.artist = artist;
        this.song = song;
        this.albumCoverUrl = albumCoverUrl;
        this.rawMetadata = rawMetadata;
    }

    /**
     * Treats two nulls as equal and a null against a non-null as different; otherwise
     * String.equals decides.
     */
    public static boolean stringEquals(String s1, String s2) {
        if (s1 == null && s2 == null) return true;
        if (s1 != null) return s1.equals(s2);
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Example: ("A", "B", url1, raw1) equals ("A", "B", null, null).
        if (o instanceof MusicMetadata) {
            MusicMetadata otherMusicMetadata = (MusicMetadata) o;
            return stringEquals(artist, otherMusicMetadata.artist)
                    && stringEquals(song, otherMusicMetadata.song);
        }
        return false;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplayString() {
        // An empty string still passes, so artist "" and song "X" gives " — X"; only a null part
        // yields null.
        if (artist != null && song != null) {
            return artist + " — " + song;
        }
        return null;
    }

    public String getRawMetadata() {
        return rawMetadata;
    }

    public String getSong() {
        return song;
    }

    public boolean isEmpty() {
        // True if either part is null or empty, so a record with only a song counts as empty.
        return artist == null || artist.isEmpty()
                || song == null || song.isEmpty();
    }

}
