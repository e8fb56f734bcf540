package com.elrorio.inet.ssh.transport.keyformat;

import java.io.IOException;

/**
 * Signals that a key or a signature could not be encoded, decoded, made or
 * verified.
 */
public class KeyFormatException extends IOException {

    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Exception cause) {
        super(cause);
    }
}
