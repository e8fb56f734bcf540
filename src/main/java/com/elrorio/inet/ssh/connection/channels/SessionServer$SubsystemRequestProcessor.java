package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SessionServer$SubsystemRequestProcessor implements SessionServer$RequestProcessor {
    public static final String NAME;
    private final SessionServer server;
    private static String errorPrefix;

    protected SessionServer$SubsystemRequestProcessor(SessionServer server) {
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

    protected void assertValidName(String name) throws ConnectionException {
    }

    static {
        errorPrefix = "".intern();
        NAME = "".intern();
    }
}
