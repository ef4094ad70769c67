/*
 * Pulls the stream title out of a raw ICY metadata string by matching its StreamTitle='...'; field
 * case-insensitively and trimming the result.
 */
package com.garlano.mytunercustomplayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataParser {

    private static final String ICY_PATTERN = "StreamTitle='(.*?)';";

    public static String parseMetadata(String metadata) {
        final Matcher streamUrlMatcher = Pattern.compile(ICY_PATTERN, Pattern.CASE_INSENSITIVE).matcher(metadata);
        String streamTitle = "";

        // No match yields an empty string; "StreamTitle=' Song ';" yields "Song".
        if (streamUrlMatcher.find() && streamUrlMatcher.groupCount() > 0) {
            streamTitle = streamUrlMatcher.group(1);
        }

        return streamTitle.trim();
    }
}
