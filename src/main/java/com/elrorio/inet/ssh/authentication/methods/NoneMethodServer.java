/*
 * Server side of the no-credential method, and it never accepts a request. authenticate checks
 * that the request is not null and sends the configured banner if one is set. It then always
 * throws AuthenticationException. Beyond the null check, the request's content is never read.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationServer;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.util.Checks;

import java.io.IOException;

public class NoneMethodServer extends MethodServer {

    public static final String NAME;

    static {
        // Same per-character XOR with a five-key cycle indexed by position modulo 5.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        NAME = new String(chars).intern();
    }

    public NoneMethodServer(AuthenticationServer server) {
        super(NAME, server);
    }

    /**
     * The banner is passed to the base constructor, which rejects null.
     */
    public NoneMethodServer(AuthenticationServer server, String banner) {
        super(NAME, server, banner);
    }

    public void authenticate(SshMsgUserauthRequest msgRequest) throws IOException, AuthenticationException {
        Checks.notNull(msgRequest);
        // The banner is sent before the exception, so it goes out even though the attempt fails.
        sendBanner();
        throw new AuthenticationException();
    }
}
