package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Checks;

import java.io.IOException;

/**
 * Client side of the user authentication service (RFC 4252) over a client
 * transport. The method clients send their requests and read the replies
 * through it; each of them registers its own message 60 before an attempt.
 */
public class AuthenticationClient {

    /** Name under which the user authentication service is requested. */
    public static final String SERVICE_NAME = "ssh-userauth";

    private final TransportClient transport;

    /**
     * Requests the user authentication service over the transport specified.
     *
     * @throws IOException if the transport fails or the server does not
     *             accept the service.
     */
    public AuthenticationClient(TransportClient transport) throws IOException {
        Checks.notNull(transport);
        this.transport = transport;

        transport.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        transport.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        transport.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);

        transport.sendMessage(new SshMsgServiceRequest(SERVICE_NAME));
        Message reply = transport.receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept)) {
            throw new TransportException(String.valueOf(reply));
        }
    }

    public void sendMessage(Message msg) throws IOException {
        transport.sendMessage(msg);
    }

    public Message receiveMessage() throws IOException {
        return transport.receiveMessage();
    }

    public void registerMessage(int type, Class messageClass) {
        transport.registerMessage(type, messageClass);
    }

    public byte[] getSessionId() {
        return transport.getSessionId();
    }
}
