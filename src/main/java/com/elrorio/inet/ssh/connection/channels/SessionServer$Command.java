package com.elrorio.inet.ssh.connection.channels;

/**
 * What runs in a session once a request started it; stopped when the session
 * closes.
 */
public interface SessionServer$Command {

    void stop();
}
