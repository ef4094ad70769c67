package com.garlano.player.mime;

/**
 * A MIME type a parser declares it reads; the parsers here pick their input by its content instead
 * and declare none.
 */
public final class MediaType {
}
