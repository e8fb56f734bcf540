/*
 * Base class for the client side of SSH user-authentication methods. A subclass builds a request
 * message and passes it to sendAuthenticationRequest, which sends it through the shared
 * AuthenticationClient and reads the reply. While the static requestCount is zero, a banner reply
 * is stored and the next message is read in its place, and a failure reply becomes a
 * RequestFailureException. assertSuccess then turns any reply other than a success message into an
 * AuthenticationException. The captured banner is kept per instance and read back through
 * getBanner.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.IOException;

public abstract class MethodClient {

    /**
     * Connection used to send requests and receive replies; subclasses also register reply message
     * types on it.
     */
    protected final AuthenticationClient client;

    private final String name;
    /**
     * Starts empty and is replaced only by a banner message received in sendAuthenticationRequest.
     */
    private String banner = "";
    /**
     * Static, so one counter is shared by every method client rather than kept per instance. While
     * it is zero, sendAuthenticationRequest captures banners and checks for failure; subclasses
     * also read it and PublicKeyMethodClient raises it.
     */
    public static int requestCount = 0;
    /**
     * Prefix of the error text built in assertSuccess; it is set once by the static block.
     */
    private static String failureMessage;

    static {
        // Each character is XORed with one of five keys, chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        failureMessage = new String(chars).intern();
    }

    protected MethodClient(String name, AuthenticationClient client) {
        this.name = name;
        this.client = client;
    }

    public abstract void authenticate(Credentials credentials, String serviceName) throws IOException, 
                                                                                            AuthenticationException;

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * Sends msg and returns the reply. When requestCount is zero, a banner reply is saved and
     * skipped by reading one more message, and a failure reply throws RequestFailureException.
     * When requestCount is nonzero, the raw reply is returned without either step. A null msg
     * reaches Checks.notNull before anything is sent.
     */
    protected Message sendAuthenticationRequest(Message msg) throws IOException, AuthenticationException {
        Checks.notNull(msg);
        client.sendMessage(msg);
        Message response = client.receiveMessage();
        if (requestCount == 0) {
            if (response instanceof SshMsgUserauthBanner) {
                banner = ((SshMsgUserauthBanner)response).getMessage();
                // Only one banner is skipped, so a second banner in a row is what gets checked and
                // returned.
                response = client.receiveMessage();
            }
            assertNotFailure(response);
        }
        return response;
    }

    /**
     * Lets every reply through except a failure message, which is wrapped in
     * RequestFailureException.
     */
    protected void assertNotFailure(Message response) throws AuthenticationException {
        if (response instanceof SshMsgUserauthFailure) {
            throw new RequestFailureException((SshMsgUserauthFailure)response);
        }
    }

    /**
     * Any reply other than a success message fails, including null because instanceof is false for
     * null. The exception text is failureMessage followed by the reply's string form.
     */
    protected void assertSuccess(Message response) throws AuthenticationException {
        if (!(response instanceof SshMsgUserauthSuccess)) {
            throw new AuthenticationException(failureMessage + response);
        }
    }
}
