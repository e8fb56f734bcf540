package com.elrorio.inet.ssh.authentication;

/**
 * Signals that a user authentication attempt did not succeed.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Exception cause) {
        super(cause);
    }
}
