package com.elrorio.inet.address;

import com.elrorio.util.Checks;

/**
 * A host name (or address) with a port number, as carried by the forwarding
 * channels of the connection protocol.
 */
public class HostPort {

    private final String host;
    private final int port;

    public HostPort(String host, int port) {
        Checks.notNull(host);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
