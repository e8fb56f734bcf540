/*
 * Key exchange failure, a TransportException built either from a message or from another
 * exception.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * Signals that a key exchange failed.
 */
public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception e) {
        super(e);
    }
}
