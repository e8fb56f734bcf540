package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.ServiceFactory;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.authentication.methods.MethodServer;
import com.elrorio.inet.ssh.authentication.methods.NoneMethodServer;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Server side of the user authentication service (RFC 4252). A
 * {@link ServiceFactory} creates it when a client requests the service,
 * registers the method servers it offers and calls {@link #run()}. Each
 * request goes to the method server of the same name; the client gets
 * SSH_MSG_USERAUTH_SUCCESS when that method server returns normally and
 * SSH_MSG_USERAUTH_FAILURE otherwise. After a success the service that the
 * client asked for is created through the factory.
 */
public class AuthenticationServer {

    private final Transport transport;
    private final ServiceFactory services;
    private final List methods = new ArrayList();

    public AuthenticationServer(Transport transport, ServiceFactory services) {
        Checks.notNull(transport);
        Checks.notNull(services);
        this.transport = transport;
        this.services = services;

        transport.registerMessage(SshMsgUserauthRequest.TYPE, SshMsgUserauthRequest.class);
    }

    public synchronized void addMethod(MethodServer method) {
        Checks.notNull(method);
        methods.add(method);
    }

    public void sendMessage(Message msg) throws IOException {
        transport.sendMessage(msg);
    }

    /**
     * Answers requests until one succeeds, then starts the requested service.
     */
    public void run() throws IOException {
        SshMsgUserauthRequest request;
        do {
            Message msg = transport.receiveMessage();
            request = msg instanceof SshMsgUserauthRequest ? (SshMsgUserauthRequest) msg : null;
        } while (request == null || !authenticate(request));

        services.createService(request.getService(), transport);
    }

    private boolean authenticate(SshMsgUserauthRequest request) throws IOException {
        MethodServer method = findMethod(request.getMethod());
        try {
            if (method == null || !services.isServiceSupported(request.getService())) {
                throw new AuthenticationException(request.getMethod());
            }
            method.authenticate(request);
        }
        catch (AuthenticationException e) {
            sendMessage(new SshMsgUserauthFailure(getMethodNames(), false));
            return false;
        }
        sendMessage(new SshMsgUserauthSuccess());
        return true;
    }

    private synchronized MethodServer findMethod(String name) {
        for (int i = 0; i < methods.size(); i++) {
            MethodServer method = (MethodServer) methods.get(i);
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /*
     * The methods that can continue; RFC 4252 section 5.1 keeps "none" out of them.
     */
    private synchronized String[] getMethodNames() {
        List names = new ArrayList();
        for (int i = 0; i < methods.size(); i++) {
            if (!(methods.get(i) instanceof NoneMethodServer)) {
                names.add(((MethodServer) methods.get(i)).getName());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
