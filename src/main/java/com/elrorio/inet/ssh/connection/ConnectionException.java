package com.elrorio.inet.ssh.connection;

import java.io.IOException;

/**
 * A request of the connection protocol (RFC 4254) that the peer refused or
 * that cannot be carried out on the channel.
 */
public class ConnectionException extends IOException {

    public ConnectionException(String message) {
        super(message);
    }
}
