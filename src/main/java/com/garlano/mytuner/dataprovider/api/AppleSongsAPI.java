/*
 * Queries the iTunes search, lookup and top-songs RSS endpoints and turns their JSON into Music
 * objects. A single Retrofit service built at class load returns Guava futures, and every public
 * method blocks on them for up to NETWORK_TIMEOUT_SECONDS, so callers must run off the main
 * thread, as GetSongInfoTask does. Artwork URLs are rewritten to a larger size through SIZE_REGEX
 * and SIZE_TARGET, and search results are kept only when isSongInfoValid passes. Interrupts,
 * failures and timeouts are printed and turned into null.
 */
package com.garlano.mytuner.dataprovider.api;

import com.garlano.mytuner.dataprovider.db.objects.Music;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class AppleSongsAPI {

    // Generic API constants
    public static final int NETWORK_TIMEOUT_SECONDS = 30;

    // Apple API constants
    public static final String BASE_URL = "https://itunes.apple.com/";
    /**
     * Matches the size token in artwork URLs: in ".../60x60bb.jpg" it matches "60x60b" and the
     * second b stays, so replacing with SIZE_TARGET gives ".../400x400bb.jpg".
     */
    public static final String SIZE_REGEX = "\\d+x\\d+b";
    public static final String SIZE_TARGET = "400x400b";
    /**
     * Number of chart entries requested by the one-argument getCharts.
     */
    public static final long DEFAULT_LIMIT = 25;

    //<editor-fold desc="Apple API Initialization">
    public static final Retrofit sAppleRetrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    //</editor-fold>

    public static final AppleApiService sAppleService = sAppleRetrofit.create(AppleApiService.class);

    //<editor-fold desc="Retrofit Services">
    public interface AppleApiService {

        /**
         * limit=1 in the fixed query means at most one match is returned, which is why getSongInfo
         * reads only the first result.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        ListenableFuture<AppleSearch> search(@Query("term") String term,
                                             @Query("country") String countryCode);

        /**
         * Same method name as the term search; Java picks this overload when the second argument
         * is a Long, placing the country in the path and the track ID in the query.
         */
        @GET("{country}/lookup")
        ListenableFuture<AppleSearch> search(@Path("country") String countryCode,
                                             @Query("id") Long iTunesTrackId);

        /**
         * The limit is a path segment, not a query parameter, so it is formatted into the URL,
         * e.g. limit=25.
         */
        @GET("{country}/rss/topsongs/limit={limit}/json")
        ListenableFuture<AppleChart> getCharts(@Path("country") String countryCode,
                                               @Path("limit") Long limit);

        @GET("{country}/rss/topsongs/limit={limit}/genre={genre}/json")
        ListenableFuture<AppleChart> getChartsForGenre(@Path("country") String countryCode,
                                                       @Path("genre") String genreId,
                                                       @Path("limit") Long limit);
    }

    public static List<Music> getCharts(String countryCode) { return getCharts(countryCode, DEFAULT_LIMIT); }
    //</editor-fold>

    //<editor-fold desc="Search">

    public static List<Music> getCharts(String countryCode, Long limit) {
        // Returns null on failure, but an empty list when the response lacks a feed or entries.
        try {
            final AppleChart appleChart = sAppleService.getCharts(countryCode, limit).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            final List<Music> charts = new ArrayList<>();
            if (appleChart != null
                    && appleChart.feed != null
                    && appleChart.feed.entry != null) {

                for (Song song : appleChart.feed.entry) {
                    String imgUrl = null;
                    // Only the first image is used; with no image the URL becomes "" and no
                    // resizing is done.
                    if (song.images != null && !song.images.isEmpty()) {
                        imgUrl = song.images.get(0).label;
                    }
                    imgUrl = imgUrl != null ? imgUrl.replaceAll(SIZE_REGEX, SIZE_TARGET) : "";

                    String streamUrl = "";
                    if (song.links != null) {
                        // The stream URL is the href of the first link whose im:assetType
                        // attribute is "preview"; links without attributes are skipped, and with
                        // no such link the stream URL stays "".
                        for (Link link : song.links) {
                            if (link.attributes == null) {
                                continue;
                            }

                            String assetType = link.attributes.get("im:assetType");
                            if (assetType != null && assetType.equals("preview")) {
                                streamUrl = link.attributes.get("href");
                                break;
                            }
                        }
                    }

                    // Unlike getSongInfo, chart entries are not checked with isSongInfoValid, so a
                    // chart Music may carry empty image or stream URLs.
                    Music music = new Music();
                    music.setId(song.id.attributes.value);
                    music.setName(song.name.label);
                    music.setArtist(song.artist.label);
                    music.setImageUrl(imgUrl);
                    music.setCountryCode(countryCode);
                    music.setStreamUrl(streamUrl);
                    charts.add(music);
                }
            }

            return charts;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static Music getSongInfo(String query, String countryCode) {
        try {
            // Calls the term search; the String second argument selects this overload.
            AppleSearch result = sAppleService.search(query, countryCode).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            if (result != null
                    && result.results != null
                    && !result.results.isEmpty()) {

                AppleSearchResult res = result.results.get(0);
                // imageUrl is never null here because missing artwork becomes "", so artwork alone
                // never makes isSongInfoValid reject the result.
                String imageUrl = res.artwork != null
                        ? res.artwork.replaceAll(SIZE_REGEX, SIZE_TARGET)
                        : "";
                if (isSongInfoValid(res, imageUrl, countryCode)) {
                    Music mu = new Music();
                    mu.setId(res.trackId);
                    mu.setName(res.trackName);
                    mu.setArtist(res.artistName);
                    mu.setImageUrl(imageUrl);
                    mu.setCountryCode(countryCode);
                    mu.setStreamUrl(res.previewUrl);
                    return mu;
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        // Reached when no result came back, the first result failed validation, or the request
        // failed.
        return null;
    }

    public static Music getSongInfo(Long id, String countryCode) {
        try {
            // Lookup by track ID, with the country placed in the URL path.
            AppleSearch result = sAppleService.search(countryCode, id).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            if (result != null
                    && result.results != null
                    && !result.results.isEmpty()) {

                AppleSearchResult res = result.results.get(0);
                String imageUrl = res.artwork != null ?
                        res.artwork.replaceAll(SIZE_REGEX, SIZE_TARGET)
                        : "";
                if (isSongInfoValid(res, imageUrl, countryCode)) {
                    Music mu = new Music();
                    mu.setId(res.trackId);
                    mu.setName(res.trackName);
                    mu.setArtist(res.artistName);
                    mu.setImageUrl(imageUrl);
                    mu.setCountryCode(countryCode);
                    mu.setStreamUrl(res.previewUrl);
                    return mu;
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A result is usable only when ID, name, artist, image URL, country and preview URL are all
     * non-null; empty strings pass.
     */
    public static boolean isSongInfoValid(AppleSearchResult res, String imageUrl, String countryCode) {
        return (res.trackId != null)
                && (res.trackName != null)
                && (res.artistName != null)
                && (imageUrl != null)
                && (countryCode != null)
                && (res.previewUrl != null);
    }
    //</editor-fold>

    //<editor-fold desc="Apple Models">
    // Apple Search
    public static class AppleSearch {
        @SerializedName("results")
        public List<AppleSearchResult> results;
    }

    /**
     * Gson fills these from the search and lookup JSON; artwork is read from artworkUrl60 and
     * enlarged through SIZE_REGEX.
     */
    public static class AppleSearchResult {
        @SerializedName("trackId")
        public Long trackId;
        @SerializedName("trackName")
        public String trackName;
        @SerializedName("artistName")
        public String artistName;
        @SerializedName("artworkUrl60")
        public String artwork;
        @SerializedName("previewUrl")
        public String previewUrl;
    }

    // Apple Charts
    public static class AppleChart {
        @SerializedName("feed")
        public Feed feed;
    }
    public static class Feed {
        @SerializedName("entry")
        public List<Song> entry;
    }
    /**
     * One chart entry; chart field names carry an "im:" prefix, hence the explicit SerializedName
     * mappings.
     */
    public static class Song {
        @SerializedName("id")
        public Id id;
        @SerializedName("im:name")
        public Label name;
        @SerializedName("im:artist")
        public Label artist;
        @SerializedName("im:image")
        public List<Label> images;
        @SerializedName("link")
        public List<Link> links;
    }
    public static class Id {
        @SerializedName("attributes")
        public IdAttributes attributes;
    }
    /**
     * The chart's numeric track ID, parsed into a Long and stored as the Music ID.
     */
    public static class IdAttributes {
        @SerializedName("im:id")
        public Long value;
    }
    /**
     * Text value plus optional attributes; getCharts reads only label, for names, artists and
     * images.
     */
    public static class Label {
        @SerializedName("label")
        public String label;
        @SerializedName("attributes")
        public HashMap<String, String> attributes;
    }
    /**
     * getCharts reads the im:assetType and href keys of these attributes.
     */
    public static class Link {
        @SerializedName("attributes")
        public HashMap<String, String> attributes;
    }
    //</editor-fold>
}
