package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.SessionServer;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Transport;

import java.io.IOException;

/**
 * The client side of the connection service, started over a transport on
 * which the user has been authenticated.
 */
public class ConnectionClient extends Connection {

    public ConnectionClient(Transport transport) {
        super(transport);

        start();
    }

    /**
     * Opens a session channel on the server.
     *
     * @param windowSize
     *            the window granted to the server.
     * @param packetSize
     *            the largest data packet the server may send.
     */
    public SessionClient openSession(long windowSize, long packetSize) throws IOException, ConnectionException {
        return new SessionClient(windowSize, packetSize, this);
    }

    /**
     * Refuses the session channels that the server opens (RFC 4254 section
     * 6.1); answers the others as {@link Connection} does.
     */
    protected void openChannel(SshMsgChannelOpen open) throws IOException {
        if (SessionServer.TYPE.equals(open.getChannelType())) {
            refuse(open, SshMsgChannelOpenFailure.ADMINISTRATIVELY_PROHIBITED, "Session channels are opened by the client");
            return;
        }
        super.openChannel(open);
    }
}
