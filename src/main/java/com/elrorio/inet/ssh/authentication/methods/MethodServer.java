/*
 * Base class for the server side of authentication methods. It holds the method name, the
 * AuthenticationServer used to send messages and an optional banner, and all three are checked for
 * null on construction. Subclasses implement authenticate for an incoming request and may call
 * sendBanner before they reply.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationServer;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.util.Checks;

import java.io.IOException;

public abstract class MethodServer {

    private final String name;
    protected final String banner;
    private final AuthenticationServer server;

    /**
     * Delegates with a zero-length banner, which sendBanner treats as no banner.
     */
    protected MethodServer(String name, AuthenticationServer server) {
        this(name, server, "");
    }

    protected MethodServer(String name, AuthenticationServer server, String banner) {
        Checks.notNull(name);
        Checks.notNull(server);
        Checks.notNull(banner);
        this.name = name;
        this.server = server;
        this.banner = banner;
    }

    public abstract void authenticate(SshMsgUserauthRequest msgRequest) throws IOException, AuthenticationException;

    public String getName() {
        return name;
    }

    /**
     * Returns without sending when the banner has length zero; otherwise it wraps the banner in a
     * banner message with an empty second argument.
     */
    protected void sendBanner() throws IOException {
        if (banner.length() == 0) {
            return;
        }
        server.sendMessage(new SshMsgUserauthBanner(banner, ""));
    }
}
