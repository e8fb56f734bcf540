/*
 * Client for the method that sends no credential data. authenticate builds a user-authentication
 * request from the username, the service, this method's name and an empty payload. It sends the
 * request through sendAuthenticationRequest and requires a success reply. NAME is set by the
 * static block before any instance exists, and it is passed to the base constructor.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.util.Checks;

import java.io.IOException;

public class NoneMethodClient extends MethodClient {

    public static final String NAME;

    static {
        // Same per-character XOR with a five-key cycle indexed by position modulo 5.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        NAME = new String(chars).intern();
    }

    public NoneMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }

    /**
     * Null credentials or a null service name are rejected before sending. When requestCount is
     * zero, a failure reply is reported by sendAuthenticationRequest; any other non-success reply
     * is reported by assertSuccess.
     */
    public void authenticate(Credentials creds, String serviceName) throws IOException, AuthenticationException {
        Checks.notNull(creds);
        Checks.notNull(serviceName);
        assertSuccess(sendAuthenticationRequest(new SshMsgUserauthRequest(creds.getUsername(),
                                                                          serviceName,
                                                                          getName(),
                                                                          new byte[0])));
    }

}
