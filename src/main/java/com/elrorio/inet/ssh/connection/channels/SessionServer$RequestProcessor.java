package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;

import java.io.IOException;

/**
 * Carries out one type of channel request (RFC 4254 section 6) on a session.
 * A request it cannot carry out ends with an exception.
 */
public interface SessionServer$RequestProcessor {

    void processRequest(SshMsgChannelRequest request) throws IOException, ConnectionException;
}
