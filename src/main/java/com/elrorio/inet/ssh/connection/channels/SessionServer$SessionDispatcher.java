package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;

/**
 * Hands the requests that arrive on a session channel to the session, which
 * picks the processor for the request type and answers the peer.
 */
public class SessionServer$SessionDispatcher implements SessionServer$RequestProcessor {

    private final SessionServer server;

    protected SessionServer$SessionDispatcher(SessionServer server) {
        this.server = server;
    }

    public void processRequest(SshMsgChannelRequest request) {
        server.processRequest(request);
    }
}
