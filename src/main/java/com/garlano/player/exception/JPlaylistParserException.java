package com.garlano.player.exception;

/**
 * A playlist that can't be read.
 */
public class JPlaylistParserException extends Exception {

    /**
     * Carries only a message, with no cause attached.
     */
    public JPlaylistParserException(String message) {
        super(message);
    }
}
