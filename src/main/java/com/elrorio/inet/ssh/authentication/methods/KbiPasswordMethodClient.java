/*
 * Keyboard-interactive client that answers with the stored password and asks nobody. It registers
 * the info-request message class, sends the initial request, and answers each info request in
 * turn. An empty prompt list gets no answers. A single prompt whose lowercased text contains
 * messages[3] gets the password. More prompts, or one prompt without that text, end in an
 * AuthenticationException. The loop stops at the first reply that is not an info request, and that
 * reply must be a success.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.IOException;

/**
 * Supports keyboard-interactive requests with a single
 * promt. Sends password given by {@link Credentials#getPassword()} as a response.
 *
 */
public class KbiPasswordMethodClient extends KbiMethodClient {

    /**
     * Cached info-request class, loaded by the name in messages[0] on the first authenticate call.
     */
    static Class messageClass;


    public KbiPasswordMethodClient(AuthenticationClient client) {
        super(client);
    }

	public void authenticate(Credentials credentials, String service) throws IOException, AuthenticationException {
		Checks.notNull(credentials);
		Checks.notNull(credentials.getPassword());
        Checks.notNull(service);

        client.registerMessage(SshMsgUserauthInfoRequest.TYPE, messageClass == null ? messageClass = loadClass(messages[0]) : messageClass);

        Message response = sendAuthenticationRequest(createInitialRequest(credentials, service));

        assertIsInfoRequest(response);

        // Each info request is answered on its own, for as long as the server keeps sending them.
        while (response instanceof SshMsgUserauthInfoRequest) {
            response = sendAuthenticationRequest(answerPrompts(credentials, (SshMsgUserauthInfoRequest) response));
        }

        assertSuccess(response);
    }

    private Message answerPrompts(Credentials credentials, SshMsgUserauthInfoRequest request) throws AuthenticationException {
        SshMsgUserauthInfoRequest.Promt[] promts = request.getPromts();

            // An info request with no prompts gets an empty answer list, and the loop goes on.
            if (promts.length == 0) {
                return new SshMsgUserauthInfoResponse(new String[0]);
            }

            // The count check comes first, so promts[0] is then known to be the only prompt.
            checkPromptCount(promts);
            checkPromptText(promts[0].getPromt());
        

        // The password is sent as the single answer, unchanged.
        return new SshMsgUserauthInfoResponse(new String[]{credentials.getPassword()});
    }


    private void checkPromptCount(SshMsgUserauthInfoRequest.Promt[] promts) throws AuthenticationException {
        if (promts.length > 1) {
        	throw new AuthenticationException(messages[1]);
        }
    }


    private void checkPromptText(String promtText) throws AuthenticationException {
        // Only the prompt is lowercased; messages[3] is searched for as it stands, so it only
        // matches if it has no upper-case letters.
        if (promtText.toLowerCase().indexOf(messages[3]) < 0) {
            throw new AuthenticationException(messages[2] + promtText);
        }
    }

	/**
	 * Roles by index: 0 is the message class name, 1 the error for too many prompts, 2 the error
	 * prefix for unexpected prompt text, and 3 the text searched for in the prompt.
	 */
	private static String[] messages = new String[]{
		decodeString(""),
		decodeString(""),
		decodeString(""),
		decodeString("")
	};

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so callers need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
        // The key is picked by index mod 5, so index 6 uses the case-1 key; the decoded result is
        // interned.
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 55;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }
}
