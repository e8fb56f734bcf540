/*
 * Serves a session channel that the peer opens. The constructor confirms the open with fixed
 * window and packet sizes. It registers a subsystem processor, installs a SessionDispatcher and
 * adds the channel to the connection. Each incoming channel request is routed through the
 * dispatcher to processRequest, which looks up a RequestProcessor by request type and answers
 * success or failure when the peer wants a reply. At most one Command is held at a time:
 * setCurrentCommand sets it and close stops it.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionServer extends Channel {
    /**
     * Index 0 is the message for a second command in setCurrentCommand. Index 1 is the request
     * type under which the subsystem processor is registered.
     */
    private static String[] stringTable = new String[2];
public static final String TYPE;

    /**
     * Advertised in the open confirmation and also stored in the local parameters, so both sides
     * start from the same window.
     */
    protected static final int DEFAULT_WINDOW_SIZE = 65535;

    protected static final int DEFAULT_PACKET_SIZE = 32767;

    /**
     * Null until setCurrentCommand is called; close stops it if set.
     */
    protected Command command;

    /**
     * Keyed by request type and holding RequestProcessor values. Collections.synchronizedMap makes
     * each get and put synchronize on the map.
     */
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
        // This runs inside the super(...) argument, so the confirmation goes out before the
        // Channel part of the object exists. The recipient is the peer's sender channel, and no
        // extra data is attached.
        connection.sendMessage(
                new SshMsgChannelOpenConfirmation(open.getSenderChannel(),
                                                  localChannelNo,
                                                  DEFAULT_WINDOW_SIZE,
                                                  DEFAULT_PACKET_SIZE,
                                                  new byte[0]));

        // The local half uses the defaults just advertised. The remote half takes the peer's
        // channel number, initial window and maximum packet from its open message.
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
        // Java allows no statements before a super call, so the static open helper does the
        // exchange while the argument is evaluated.
        super(open(localChannelNo, open, connection), connection);

        // Registered before the channel is added to the connection, so the processor is in the map
        // once the connection knows the channel.
        requestProcessors.put(
                stringTable[1], new SubsystemRequestProcessor(this));
        // The dispatcher field is inherited from Channel; this one forwards every request it gets
        // to processRequest.
        dispatcher = new SessionDispatcher(this);

        // Added last, after the processors and dispatcher are in place.
        this.connection.addChannel(this);
    }

    public void close() {
        // When Channel.skipChecks is true, the command is left running and only the base close
        // runs.
        if (!Channel.skipChecks && command != null) {
            command.stop();
        }

        super.close();
    }

    protected void setCurrentCommand(Command command)
                              throws ConnectionException {
        // A second command is refused with stringTable[0] as the message. When Channel.skipChecks
        // is true, the old command is replaced without being stopped.
        if (!Channel.skipChecks && this.command != null) {
            throw new ConnectionException(stringTable[0]);
        }
        this.command = command;
    }

    /**
     * An unregistered type makes get return null, and the resulting NullPointerException is caught
     * like any other failure. For example, an unknown request with want-reply set gets
     * SshMsgChannelFailure; with want-reply clear, nothing is sent.
     */
    protected void processRequest(SshMsgChannelRequest request) {
        String requestType = request.getRequestType();

        try {
            ((RequestProcessor)
            requestProcessors.get(requestType)).processRequest(request);

            // Success is sent only after the processor returns without throwing.
            if (request.wantReply()) {
                sendMessage(new SshMsgChannelSuccess(getRemoteNo()));
            }
        } catch (Exception e) {
            try {
                // Any exception raised while sending the failure reply is swallowed, so it never
                // reaches the dispatcher.
                if (request.wantReply()) sendMessage(new SshMsgChannelFailure(getRemoteNo()));
            } catch (Exception sfe) {
            }
        }
    };

    /**
     * What runs in a session once a request started it; stopped when the session
     * closes.
     */
    public static interface Command {

        void stop();
    }

    /**
     * Carries out one type of channel request (RFC 4254 section 6) on a session.
     * A request it cannot carry out ends with an exception.
     */
    public static interface RequestProcessor {

        void processRequest(SshMsgChannelRequest request) throws IOException, ConnectionException;
    }

    /**
     * Hands the requests that arrive on a session channel to the session, which
     * picks the processor for the request type and answers the peer.
     */
    public static class SessionDispatcher implements RequestProcessor {

        private final SessionServer server;

        protected SessionDispatcher(SessionServer server) {
            this.server = server;
        }

        public void processRequest(SshMsgChannelRequest request) {
            server.processRequest(request);
        }
    }

    /**
     * Checks a subsystem request. The request type must equal NAME; otherwise Assert.isTrue gets
     * errorPrefix followed by the actual type as its message. The request data begins with an SSH
     * string, which is read and passed to assertValidName.
     */
    public static class SubsystemRequestProcessor implements RequestProcessor {
        public static final String NAME;
        private final SessionServer server;
        private static String errorPrefix;

        protected SubsystemRequestProcessor(SessionServer server) {
            this.server = server;
        }

        public void processRequest(SshMsgChannelRequest request)
                            throws IOException, ConnectionException {
            Assert.isTrue(
                    NAME.equals(request.getRequestType()),
                    errorPrefix + request.getRequestType());
            assertValidName(
                    SshString.readStringFrom(
                            new ByteArrayInputStream(request.getData())));
        }

        /**
         * Accepts every string as written. A subclass can override it and throw
         * ConnectionException, which processRequest turns into a failure reply.
         */
        protected void assertValidName(String name) throws ConnectionException {
        }

        static {
            errorPrefix = "".intern();
            NAME = "".intern();
        }
    }
}
