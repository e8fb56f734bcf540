/*
 * Client side of host-based authentication. authenticate builds one signed request from the
 * credentials' key pair and the service, sends it, and requires a success reply. The
 * method-specific data holds the public key's algorithm and encoding, the local canonical host
 * name and the local JVM user name. A second buffer holds the session id, message number, user,
 * service, method name and that same data. It is signed, and the signature is appended to the
 * method-specific data.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyPair;

public class HostBasedMethodClient extends MethodClient {

    public static final String NAME = decodeString("");

    public HostBasedMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }


    public void authenticate(Credentials credentials, String service) throws IOException, AuthenticationException {
        Checks.notNull(credentials);
        Checks.notNull(service);
        // The key pair serves as the host key for signing; without it, createHostBasedRequest
        // would fail on getPublic.
        Checks.notNull(credentials.getKeyPair());
        assertSuccess(sendAuthenticationRequest(createHostBasedRequest(credentials, service)));
    }

    /*
     * RFC 4252 section 9: the client host's key and names, signed with the host key pair.
     */
    protected Message createHostBasedRequest(Credentials creds, String service) throws AuthenticationException {
        KeyPair hostKeys = creds.getKeyPair();
        try {
            // The key format is chosen by the public key's JCA algorithm name; it supplies the SSH
            // algorithm name, the key encoding and the signature.
            KeyFormat keyFormat = new AlgorithmFactory().getSshKeyFormat(hostKeys.getPublic().getAlgorithm());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshString.writeStringTo(keyFormat.getAlgorithm(), out);
            SshString.writeByteArrayTo(keyFormat.format(hostKeys.getPublic()), out);
            // The host name and user name come from the local machine and the running JVM at the
            // moment of the call, not from the credentials.
            SshString.writeStringTo(InetAddress.getLocalHost().getCanonicalHostName(), out);
            SshString.writeStringTo(System.getProperty("user.name"), out);

            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            // The field order in the signed buffer is part of the protocol; the other side must
            // rebuild exactly these bytes to verify the signature.
            SshString.writeByteArrayTo(client.getSessionId(), signed);
            SshByte.writeIntTo(SshMsgUserauthRequest.TYPE, signed);
            SshString.writeStringTo(creds.getUsername(), signed);
            SshString.writeStringTo(service, signed);
            SshString.writeStringTo(NAME, signed);
            // Copies the method-specific fields written so far, so the signature covers the key,
            // the host name and the local user name.
            out.writeTo(signed);

            // The signature is appended to out only after out was copied into signed, so it never
            // signs itself.
            SshString.writeByteArrayTo(keyFormat.sign(signed.toByteArray(), hostKeys.getPrivate()), out);

            return new SshMsgUserauthRequest(creds.getUsername(), service, NAME, out.toByteArray());
        }
        catch (Exception e) {
            // Any failure, such as an unknown local host or an unsupported key algorithm, is
            // wrapped as an authentication failure.
            throw new AuthenticationException(e);
        }
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
        // The key is picked by index mod 5, so index 5 reuses the case-0 key; the decoded result
        // is interned.
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 86;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }
}
