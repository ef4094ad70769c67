// Stub of the now-playing metadata API (MetadataAPI, https://metadata.radio-service.example/api/) and of the
// song look-up (AppleSongsAPI, https://itunes.apple.com/), which can't be had here: one HTTPS server on port
// 443 of this machine, where stubs/hosts maps both fixed host names; the JVM that runs the app trusts its
// certificate (stubs/data/metadata/tls.p12, surefire's javax.net.ssl.trustStore).
// GET /api/v1/metadata-api/apps/metadata?app_codename=&radio_ids=&time=: refuses a request whose HMAC signature
// is not made with the key the app signs with (its resource metadata_api_key, read from
// src/main/res/values/strings_metadata.xml); else answers what each radio plays at `time`. A station's
// programme (nowplaying.tsv) runs from the first time it is asked about; past its end, or for a station
// without one, the server has no metadata for it. The titles are resolved as the look-up resolves them.
// GET /search?term=&country=&limit=: the songs of songs.tsv whose artist and title hold every word of the term.
// GET /artwork/...: the songs' covers (one picture, cover.png).
// Start: MetadataServer.start() in-process, or main.
package com.tordato.stubs.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MetadataServer {

    public static final Path DATA = Paths.get("stubs/data/metadata");
    /** The app's resource holding the key it signs metadata requests with. */
    public static final Path KEY_RESOURCE = Paths.get("src/main/res/values/strings_metadata.xml");
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();
    private static final Gson GSON = new Gson();

    private final HttpsServer server;
    private final byte[] key;
    /** radio id -> the time (s) it was first asked about, when its programme began */
    private final Map<Long, Long> firstAsked = new HashMap<>();
    /** radio id -> its programme: raw title ("" for a gap) and until which second after the start. */
    private final Map<Long, List<Object[]>> programmes = new HashMap<>();
    /** trackId, artist, track */
    private final List<String[]> songs = new ArrayList<>();

    private MetadataServer() throws Exception {
        Matcher keyValue = Pattern.compile("name=\"metadata_api_key\"[^>]*>([^<]*)<").matcher(Files.readString(KEY_RESOURCE));
        if (!keyValue.find()) {
            throw new IOException("no metadata_api_key in " + KEY_RESOURCE);
        }
        key = keyValue.group(1).getBytes(StandardCharsets.UTF_8);
        songs.addAll(rows("songs.tsv"));
        for (String[] line : rows("nowplaying.tsv")) {
            List<Object[]> programme = programmes.computeIfAbsent(Long.parseLong(line[0]), id -> new ArrayList<>());
            long until = (programme.isEmpty() ? 0 : (Long) programme.get(programme.size() - 1)[1]) + Long.parseLong(line[1]);
            programme.add(new Object[]{line.length > 2 ? line[2] : "", until});
        }

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DATA.resolve("tls.p12").toFile())) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = bind();
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/v1/metadata-api/apps/metadata", this::metadata);
        server.createContext("/search", this::search);
        server.createContext("/artwork/", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve("cover.png"))));
        server.start();
    }

    /** Port 443 (the fixed URLs name none); another run's stub may hold it for a while. */
    private static HttpsServer bind() throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; ; Thread.sleep(500)) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            } catch (BindException inUse) {
                if (System.currentTimeMillis() > end) {
                    throw inUse;
                }
            }
        }
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    public static MetadataServer start() throws Exception {
        return new MetadataServer();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Metadata and song look-up stub on port 443");
        Thread.currentThread().join();
    }

    public void stop() {
        server.stop(0);
    }

    private void metadata(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
        String[] auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).split("[ :]", -1);
        if (auth.length != 4 || !auth[0].equals("HMAC") || !auth[3].equals(sign(auth[1] + ":" + auth[2] + ":" + path))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("error_code", 401);
            refused.addProperty("error_message", "bad signature");
            send(exchange, 401, "application/json", GSON.toJson(refused).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long time = Long.parseLong(query.getOrDefault("time", "0"));
        JsonArray radios = new JsonArray();
        for (String id : query.getOrDefault("radio_ids", "").split(",")) {
            JsonObject radio = new JsonObject();
            radio.addProperty("radio_id", Long.parseLong(id));
            String title = nowPlaying(Long.parseLong(id), time);
            String[] song = title.isEmpty() ? null : find(title);
            radio.addProperty("no_metadata_available", title.isEmpty());
            if (!title.isEmpty()) {
                radio.addProperty("metadata", title);
            }
            if (song != null) {
                radio.addProperty("itunes_song_id", Long.parseLong(song[0]));
                radio.addProperty("artist_name", song[1]);
                radio.addProperty("track_name", song[2]);
                radio.addProperty("artwork_url_large", artwork(song, "400x400bb"));
                radio.addProperty("artwork_url_small", artwork(song, "60x60bb"));
                radio.addProperty("preview_url", preview(song));
            }
            radios.add(radio);
        }
        JsonObject body = new JsonObject();
        body.addProperty("error_code", 0);
        body.add("radios_metadata", radios);
        send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The raw title a radio's programme has at that time (s), "" when it has none. */
    private synchronized String nowPlaying(long radioId, long time) {
        long second = time - firstAsked.computeIfAbsent(radioId, id -> time);
        for (Object[] part : programmes.getOrDefault(radioId, List.of())) {
            if (second < (Long) part[1]) {
                return (String) part[0];
            }
        }
        return "";
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        // The limit has no cap here, while the iTunes Search API allows at most 200. The country
        // parameter is ignored, whereas the real search answers from that country's store.
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JsonArray results = new JsonArray();
        for (String[] song : songs) {
            if (results.size() < limit && matches(song, query.getOrDefault("term", ""))) {
                JsonObject result = new JsonObject();
                result.addProperty("trackId", Long.parseLong(song[0]));
                result.addProperty("artistName", song[1]);
                result.addProperty("trackName", song[2]);
                result.addProperty("artworkUrl60", artwork(song, "60x60bb"));
                result.addProperty("previewUrl", preview(song));
                results.add(result);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("resultCount", results.size());
        body.add("results", results);
        send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private String[] find(String term) {
        for (String[] song : songs) {
            if (matches(song, term)) {
                return song;
            }
        }
        return null;
    }

    /** Every word of the term is in the song's artist or title (case ignored); an empty term matches none. */
    private static boolean matches(String[] song, String term) {
        String text = (song[1] + " " + song[2]).toLowerCase(Locale.ROOT);
        String[] words = term.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        boolean any = false;
        for (String word : words) {
            if (!word.isEmpty()) {
                if (!text.contains(word)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    private static String artwork(String[] song, String size) {
        return "https://itunes.apple.com/artwork/" + song[0] + "/" + size + ".png";
    }

    private static String preview(String[] song) {
        return "https://itunes.apple.com/preview/" + song[0] + ".m4a";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
