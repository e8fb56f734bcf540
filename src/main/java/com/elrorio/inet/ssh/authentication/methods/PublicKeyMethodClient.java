/*
 * Client for public-key authentication in two rounds. authenticate first sends a query with a
 * false flag, the key algorithm and the encoded public key, and it requires an SshMsgUserauthPkOk
 * reply. It then sends a request with a true flag and a signature made with the private key. The
 * signature covers the session id and the request fields. Each step that needs the key format gets
 * it from a new AlgorithmFactory. The loaded reply class is cached in the static messageClass,
 * which all instances share.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;

public class PublicKeyMethodClient extends MethodClient {

    public static final String NAME;
    /**
     * Reply class, loaded once while requestCount is zero and reused on later calls.
     */
    static Class messageClass;
    /**
     * Index 0 holds the class name to load, and index 1 the prefix of the error text in
     * assertPkOk.
     */
    private static String[] lookupNames;

    static {
        // All three strings use the same five-key XOR cycle indexed by position modulo 5, and each
        // result is interned.
        String[] names = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        NAME = new String(chars).intern();
        char[] classChars = "".toCharArray();
        for (int i = 0; i < classChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 90;
                    break;
            }
            classChars[i] = (char) (classChars[i] ^ key);
        }
        names[0] = new String(classChars).intern();
        char[] messageChars = "".toCharArray();
        for (int i = 0; i < messageChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 90;
                    break;
            }
            messageChars[i] = (char) (messageChars[i] ^ key);
        }
        names[1] = new String(messageChars).intern();
        lookupNames = names;
    }

    public PublicKeyMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }

    /**
     * Null credentials, a null service or a null key pair are rejected first. Both requests go
     * through sendAuthenticationRequest, so while requestCount is zero a banner before either
     * reply is stored and a failure reply throws.
     */
    public void authenticate(Credentials creds, String service) throws IOException, AuthenticationException {
        Checks.notNull(creds);
        Checks.notNull(service);
        Checks.notNull(creds.getKeyPair());
        Class replyClass;
        if (requestCount == 0 && messageClass == null) {
            messageClass = replyClass = loadClass(lookupNames[0]);
        } else {
            replyClass = messageClass;
        }
        // Registered before the first send, so it is in place when the reply to the query arrives.
        client.registerMessage(SshMsgUserauthPkOk.TYPE, replyClass);
        assertPkOk(sendAuthenticationRequest(createInitialRequest(creds, service)));
        sendAuthenticationRequest(createPublicKeyRequest(creds, service));
    }

    /**
     * Any reply other than SshMsgUserauthPkOk fails, with lookupNames[1] followed by the reply as
     * text.
     */
    protected void assertPkOk(Message msg) throws AuthenticationException {
        if (!(msg instanceof SshMsgUserauthPkOk)) {
            throw new AuthenticationException(lookupNames[1] + msg);
        }
    }

    /**
     * The payload is a false flag, meaning a query without a signature, then the key format's
     * algorithm name, then the encoded public key. Any exception, including an unknown algorithm
     * reported by createKeyFormat, is wrapped in AuthenticationException.
     */
    protected Message createInitialRequest(Credentials creds, String service) throws AuthenticationException {
        KeyPair kp = creds.getKeyPair();
        try {
            KeyFormat keyFormat = createKeyFormat(kp);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            SshBoolean.FALSE.writeTo(out);
            SshString.writeStringTo(keyFormat.getAlgorithm(), out);
            SshString.writeByteArrayTo(keyFormat.format(kp.getPublic()), out);

            return new SshMsgUserauthRequest(creds.getUsername(), service, NAME, out.toByteArray());
        }
        catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * Looks up the SSH key format by the public key's Java algorithm name, and wraps any lookup
     * error in AuthenticationException.
     */
    private KeyFormat createKeyFormat(KeyPair kp) throws AuthenticationException {
        AlgorithmFactory factory = new AlgorithmFactory();
        String algorithm = kp.getPublic().getAlgorithm();
        try {
            return factory.getSshKeyFormat(algorithm);
        }
        catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * Uses the same fields as the initial request, but with a true flag and a trailing signature.
     * requestCount is raised only after the whole request is built, so an exception while signing
     * leaves it unchanged.
     */
    protected Message createPublicKeyRequest(Credentials creds, String service) throws AuthenticationException {
        // The count is read before building, and the later update writes this value plus one. For
        // example, 0 becomes 1, provided Checks.enabled is true.
        int requestCounter = requestCount;
        KeyPair kp = creds.getKeyPair();
        KeyFormat keyFormat = createKeyFormat(kp);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshBoolean.TRUE.writeTo(out);
            SshString.writeStringTo(keyFormat.getAlgorithm(), out);
            SshString.writeByteArrayTo(keyFormat.format(kp.getPublic()), out);
            SshString.writeByteArrayTo(createSignature(creds, service), out);

            SshMsgUserauthRequest request = new SshMsgUserauthRequest(creds.getUsername(), service, NAME,
                    out.toByteArray());

            if (Checks.enabled) {
                requestCount = requestCounter + 1;
            }
            
            return request; 
        }
        catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * The signed bytes are the session id as a string, the request message type as a byte, then
     * the username, service, method name, a true flag, the algorithm name and the public key blob.
     * These fields must match what createPublicKeyRequest sends, so that the server can verify the
     * signature.
     */
    private byte[] createSignature(Credentials creds, String service) throws AuthenticationException {
        KeyFormat keyFormat = createKeyFormat(creds.getKeyPair());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            SshString.writeByteArrayTo(client.getSessionId(), stream);
            SshByte.writeIntTo(SshMsgUserauthRequest.TYPE, stream);
            SshString.writeStringTo(creds.getUsername(), stream);
            SshString.writeStringTo(service, stream);
            SshString.writeStringTo(NAME, stream);
            SshBoolean.writeBooleanTo(true, stream);
            SshString.writeStringTo(keyFormat.getAlgorithm(), stream);
            SshString.writeByteArrayTo(keyFormat.format(creds.getKeyPair().getPublic()), stream);

            return keyFormat.sign(stream.toByteArray(), creds.getKeyPair().getPrivate());
        }
        catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError, which is unchecked, so authenticate does not
     * declare it.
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
