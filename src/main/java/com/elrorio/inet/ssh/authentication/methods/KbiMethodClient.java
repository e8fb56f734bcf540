/*
 * Shared base for keyboard-interactive clients. It fixes the method name, builds the first
 * request, and checks whether a reply is an info request. Subclasses run the prompt and answer
 * exchange and decide where the answers come from.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;

/**
 * Base class for keyboard-interactive authentication method clients.
 */
public abstract class KbiMethodClient extends MethodClient {

    public static final String NAME = decodeString("");

	private static String errorPrefix = decodeString("");


    protected KbiMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }


    /**
     * The method-specific data is two SSH strings, language and then submethods, both left empty.
     */
    protected Message createInitialRequest(Credentials credentials, String service) throws AuthenticationException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String language = "";
            String submethods = "";

            SshString.writeStringTo(language, bos);
            SshString.writeStringTo(submethods, bos);

            return new SshMsgUserauthRequest(credentials.getUsername(), service, getName(), bos.toByteArray());
        } catch (Exception e) {
        	// A write failure is wrapped, so callers see only AuthenticationException.
        	throw new AuthenticationException(e);
        }
    }


    /**
     * Returns quietly only for an info request. Anything else, including null or a failure
     * message, throws with errorPrefix plus the reply's toString, which is "null" for a null
     * reply.
     */
    protected void assertIsInfoRequest(Message response) throws AuthenticationException {
        if (response instanceof SshMsgUserauthInfoRequest) {
            return;
        }

        throw new AuthenticationException(errorPrefix + response);
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
        // The key is picked by index mod 5, so index 4 uses the default key; the decoded result is
        // interned.
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 46;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }

}
