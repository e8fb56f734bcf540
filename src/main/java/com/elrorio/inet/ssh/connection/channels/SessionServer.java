package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionServer extends Channel {
    private static String[] stringTable = new String[2];
public static final String TYPE;

    protected static final int DEFAULT_WINDOW_SIZE = 65535;

    protected static final int DEFAULT_PACKET_SIZE = 32767;

    protected SessionServer$Command command;

    protected Map requestProcessors =
            Collections.synchronizedMap(new HashMap());

    protected Map subsystems;

    static {
        TYPE = "".intern();
        stringTable[0] = "".intern();
        stringTable[1] = "".intern();
    }

    // Confirms the peer's open request and builds the parameters of the new channel
    protected static Channel.Parameters open(long localChannelNo, SshMsgChannelOpen open, Connection connection)
                                      throws IOException, ConnectionException {
        connection.sendMessage(
                new SshMsgChannelOpenConfirmation(open.getSenderChannel(),
                                                  localChannelNo,
                                                  DEFAULT_WINDOW_SIZE,
                                                  DEFAULT_PACKET_SIZE,
                                                  new byte[0]));

        return new Channel.Parameters(TYPE,
                                      localChannelNo,
                                      DEFAULT_WINDOW_SIZE,
                                      DEFAULT_PACKET_SIZE,
                                      open.getSenderChannel(),
                                      open.getInitialWindowSize(),
                                      open.getMaxPacketSize());
    }

    public SessionServer(long localChannelNo, SshMsgChannelOpen open, Connection connection)
                  throws IOException, ConnectionException {
        super(open(localChannelNo, open, connection), connection);

        requestProcessors.put(
                stringTable[1], new SessionServer$SubsystemRequestProcessor(this));
        dispatcher = new SessionServer$SessionDispatcher(this);

        this.connection.addChannel(this);
    }

    public void close() {
        if (!Channel.skipChecks && command != null) {
            command.stop();
        }

        super.close();
    }

    protected void setCurrentCommand(SessionServer$Command command)
                              throws ConnectionException {
        if (!Channel.skipChecks && this.command != null) {
            throw new ConnectionException(stringTable[0]);
        }
        this.command = command;
    }

    protected void processRequest(SshMsgChannelRequest request) {
        String requestType = request.getRequestType();

        try {
            ((SessionServer$RequestProcessor)
            requestProcessors.get(requestType)).processRequest(request);

            if (request.wantReply()) {
                sendMessage(new SshMsgChannelSuccess(getRemoteNo()));
            }
        } catch (Exception e) {
            try {
                if (request.wantReply()) sendMessage(new SshMsgChannelFailure(getRemoteNo()));
            } catch (Exception sfe) {
            }
        }
    };

}
