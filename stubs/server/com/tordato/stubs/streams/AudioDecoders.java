// Host glue for Robolectric, which has no audio device and no codecs: registers with Robolectric's
// shadow codec list one pass-through decoder per audio type the streams use, so the real ExoPlayer
// finds a decoder, prepares, plays (into Robolectric's shadow AudioTrack) and reports ICY metadata.
// The decoder copies its input to its output; nothing is decoded or heard. MediaPlayer (the app's
// warning sound) is Robolectric's shadow, which plays a source for as long as the host says: 1 s, the
// length of the app's short sounds (station_not_available.mp3).
package com.tordato.stubs.streams;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AudioDecoders {

    private static final String[] TYPES = {"audio/mpeg", "audio/mp4a-latm"};
    private static final int BUFFER_BYTES = 64 * 1024;

    /** Call in each Robolectric environment (each test) before a player is created. */
    public static void install() {
        for (String type : TYPES) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, type);
            MediaCodecInfo.CodecCapabilities capabilities =
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build();
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName("stub.decoder." + type).setCapabilities(capabilities).build());
            ShadowMediaCodec.addDecoder(type, new ShadowMediaCodec.CodecConfig(BUFFER_BYTES, BUFFER_BYTES,
                    (in, out) -> out.put(in)));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
