/*
 * Client for password authentication. authenticate registers a reply class for the password-change
 * request type on the connection. It then sends a request whose payload is a false flag followed
 * by the password, and checks the reply with an overridden assertSuccess. The reply class is
 * loaded by name once and cached in the static messageClass, which all instances share. While
 * requestCount is zero, a password-change reply becomes PasswordExpiredException carrying the
 * server's prompt.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordMethodClient extends MethodClient {

    public static final String NAME;
    /**
     * Cached reply class, filled by the first authenticate call that runs while requestCount is
     * zero. It is static and package-visible, so every instance shares it.
     */
    static Class messageClass;
    /**
     * Class name handed to loadClass; it is set by the static block.
     */
    private static String messageClassName;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageClassName = new String(chars).intern();
        // Same five-key XOR cycle as the loop above; this one produces NAME.
        char[] nameChars = "".toCharArray();
        for (int i = 0; i < nameChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 83;
                    break;
            }
            nameChars[i] = (char) (nameChars[i] ^ key);
        }
        NAME = new String(nameChars).intern();
    }

    public PasswordMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }

    /**
     * Null credentials, a null password or a null service name are rejected first. The reply class
     * is registered before the request is sent, so it is in place when the reply is received.
     */
    public void authenticate(Credentials creds, String serviceName) throws IOException, AuthenticationException {
        Checks.notNull(creds);
        Checks.notNull(creds.getPassword());
        Checks.notNull(serviceName);
        Class replyClass;
        // Loads the class only when requestCount is zero and nothing is cached yet; every other
        // call reuses messageClass.
        if (requestCount == 0 && (messageClass == null)) {
            messageClass = replyClass = loadClass(messageClassName);
        } else {
            replyClass = messageClass;
        }
        client.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE, replyClass);
        assertSuccess(sendAuthenticationRequest(createPasswordRequest(creds, serviceName)));
    }

    /**
     * The payload is a boolean false, meaning this is not a password change, followed by the
     * password as an SSH string. An IOException from writing to the in-memory stream is wrapped in
     * AuthenticationException.
     */
    protected Message createPasswordRequest(Credentials creds, String serviceName) throws AuthenticationException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshBoolean.FALSE.writeTo(out);
            SshString.writeStringTo(creds.getPassword(), out);
            return new SshMsgUserauthRequest(creds.getUsername(), serviceName, getName(), out.toByteArray());
        }
        catch (IOException e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * While requestCount is zero, a reply that is not a password-change request is handed to the
     * base check. A password-change reply throws PasswordExpiredException with the prompt it
     * carries.
     */
    protected void assertSuccess(Message response) throws AuthenticationException {
        if (requestCount == 0 && !(response instanceof SshMsgUserauthPasswdChangeReq)) {
            super.assertSuccess(response);
        } else {
            SshMsgUserauthPasswdChangeReq expiredPasswordMsg = (SshMsgUserauthPasswdChangeReq) response;
            throw new PasswordExpiredException(expiredPasswordMsg.getPromt());
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error that the callers do not
     * declare.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
