// Stub of the radio stations' stream servers (Shoutcast/Icecast-like), which can't be had here. Serves
// GET /streams/<id>: endless silent MP3 (MPEG-1 Layer III, 32 kHz mono, 32 kbit/s) built in code,
// with ICY titles when the client asks (Icy-MetaData: 1 -> icy-metaint), or for an episode a silent MP3
// file of its length; a station marked down answers 503 and an unknown id 404. GET /playlists/<file>: the
// playlists of stubs/data/streams/playlists, their {base} replaced by this server's address as the client
// reached it.
// Plain HTTP/1.0 over a socket, so the header names go out as such servers write them (icy-metaint).
// Start: StreamServer.start(0) in-process on a free port, or main (port: -Dstreams.port, else a free one).
package com.tordato.stubs.streams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StreamServer {

    public static final File DATA = new File("stubs/data/streams");
    public static final int METAINT = 8192;
    /** Each title holds for this much audio. */
    public static final int TITLE_SECONDS = 10;

    private static final int FRAME_BYTES = 144;
    private static final int BYTES_PER_SECOND = 4000;
    /** Sent at once on connecting (16 s of audio), then the stream goes at its own pace. */
    private static final int BURST_BYTES = 64 * 1024;
    private static final Map<String, String> TYPES = Map.of("m3u", "audio/x-mpegurl",
            "pls", "audio/x-scpls", "asx", "video/x-ms-asf", "xspf", "application/xspf+xml",
            "m3u8", "application/vnd.apple.mpegurl");

    private final ServerSocket server;
    private final Map<String, String[]> stations = new HashMap<>();

    private StreamServer(int port) throws IOException {
        for (String line : Files.readAllLines(new File(DATA, "stations.tsv").toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                String[] fields = (line + "\t").split("\t", -1);
                stations.put(fields[0], fields);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> answer(client));
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
    }

    /** Starts on the given port, 0 for a free one. */
    public static StreamServer start(int port) throws IOException {
        return new StreamServer(port);
    }

    public static void main(String[] args) throws Exception {
        StreamServer server = start(Integer.getInteger("streams.port", 0));
        System.out.println("Stream stub at " + server.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stream-stub");
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(Socket client) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            InputStream in = socket.getInputStream();
            String path = readLine(in).split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if (path.startsWith("/streams/")) {
                stream(out, path.substring("/streams/".length()), "1".equals(headers.get("icy-metadata")));
            } else if (path.startsWith("/playlists/")) {
                playlist(out, path.substring("/playlists/".length()), "http://" + headers.get("host"));
            } else {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException | InterruptedException | RuntimeException hungUp) {
            // the client went away
        }
    }

    private void stream(OutputStream out, String id, boolean icy) throws IOException, InterruptedException {
        String[] station = stations.get(id);
        if (station == null || !"up".equals(station[1])) {
            out.write((station == null ? "HTTP/1.0 404 Not Found\r\n\r\n" : "HTTP/1.0 503 Service Unavailable\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return;
        }
        if (!station[4].isEmpty()) {
            // an episode: a file of that many seconds, sent whole, so the player knows its length and seeks in it
            byte[] file = silentFrames((Integer.parseInt(station[4]) * BYTES_PER_SECOND + FRAME_BYTES - 1) / FRAME_BYTES);
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + file.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(file);
            return;
        }
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + station[2] + "\r\n"
                + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        String[] titles = station[3].split("\\|");
        byte[] audio = silentFrames(METAINT / FRAME_BYTES + 2);
        String lastTitle = null;
        long began = System.currentTimeMillis();
        // endless, as a radio: ends when the client hangs up
        for (long sent = 0; ; sent += METAINT) {
            Thread.sleep(Math.max(0, began + (sent - BURST_BYTES) * 1000 / BYTES_PER_SECOND - System.currentTimeMillis()));
            out.write(audio, (int) (sent % FRAME_BYTES), METAINT);
            if (icy) {
                String title = titles[(int) (sent / (BYTES_PER_SECOND * TITLE_SECONDS) % titles.length)];
                out.write(title.equals(lastTitle) ? new byte[1] : metadataBlock(title));
                lastTitle = title;
            }
            out.flush();
        }
    }

    private void playlist(OutputStream out, String name, String base) throws IOException {
        File file = new File(DATA, "playlists/" + name);
        if (!name.matches("[\\w.]+") || !file.isFile()) {
            out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        byte[] body = Files.readString(file.toPath()).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + TYPES.getOrDefault(name.replaceAll(".*\\.", ""), "text/plain")
                + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("request cut short");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * MP3 frames of silence: header FF FB 18 C0 (MPEG-1 Layer III, no CRC, 32 kbit/s, 32 kHz, mono,
     * 144 bytes a frame, 36 ms), then side information and main data all zero (no coded samples).
     */
    public static byte[] silentFrames(int count) {
        byte[] frames = new byte[count * FRAME_BYTES];
        for (int i = 0; i < frames.length; i += FRAME_BYTES) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = 0x18;
            frames[i + 3] = (byte) 0xC0;
        }
        return frames;
    }

    /** ICY metadata: one length byte (in 16-byte units), then StreamTitle='...'; padded with zeros. */
    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
