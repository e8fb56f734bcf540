package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The client end of a session channel (RFC 4254 section 6): opened on the
 * server, then used to start a subsystem whose data flows through the
 * channel's streams.
 */
public class SessionClient extends Channel {

    // Asks the server for a session channel and builds the parameters of the new channel
    protected static Channel.Parameters open(long localWindowSize, long localPacketSize, Connection connection)
                                      throws IOException, ConnectionException {
        long localChannelNo = connection.getNextChannelId();

        SshMsgChannelOpenConfirmation confirmation =
                connection.requestChannel(new SshMsgChannelOpen(SessionServer.TYPE,
                                                                 localChannelNo,
                                                                 localWindowSize,
                                                                 localPacketSize,
                                                                 new byte[0]));

        return new Channel.Parameters(SessionServer.TYPE,
                                      localChannelNo,
                                      localWindowSize,
                                      localPacketSize,
                                      confirmation.getSenderChannel(),
                                      confirmation.getInitialWindowSize(),
                                      confirmation.getMaxPacketSize());
    }

    public SessionClient(long localWindowSize, long localPacketSize, Connection connection)
                  throws IOException, ConnectionException {
        super(open(localWindowSize, localPacketSize, connection), connection);

        this.connection.addChannel(this);
    }

    /**
     * Starts the named subsystem on the server (RFC 4254 section 6.5).
     *
     * @throws ConnectionException
     *             if the server refuses it.
     */
    public void startSubsystem(String subsystem) throws IOException, ConnectionException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeStringTo(subsystem, data);

        sendRequest(SessionServer.SubsystemRequestProcessor.NAME, data.toByteArray());
    }
}
