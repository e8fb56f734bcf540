/*
 * Keyboard-interactive client that gets its answers from the person at the console. It registers
 * the info-request message class and sends the initial request. For each info request that comes
 * back, it prints the name and the instruction, prints each prompt, and reads one line from
 * standard input as that prompt's answer. It sends the answers back and repeats. The loop ends at
 * the first reply that is not an info request, and that reply must be a success.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Supports keyboard-interactive requests with answers
 * queried from the user. Works in console mode.
 */
public class KbiConsoleMethodClient extends KbiMethodClient {

    private static String text = decodeString("");
	/**
	 * The class registered for the info-request message number, loaded by the name in text on the
	 * first authenticate call and cached after that.
	 */
	static Class messageClass;


    public KbiConsoleMethodClient(AuthenticationClient client) {
        super(client);
    }


    public void authenticate(Credentials credentials, String service) throws IOException, AuthenticationException {
        Checks.notNull(credentials);
        // A password must be present, even though every answer is read from the console.
        Checks.notNull(credentials.getPassword());
        Checks.notNull(service);

        // Registering before the first request means the class is already mapped to the
        // info-request number when the reply arrives.
        client.registerMessage(SshMsgUserauthInfoRequest.TYPE, messageClass == null ? messageClass = loadClass(text) : messageClass);

        Message response = sendAuthenticationRequest(createInitialRequest(credentials, service));

        // A first reply of any other kind throws here, before anything is printed or read.
        assertIsInfoRequest(response);

        // One reader for the whole exchange; it is never closed, so standard input stays open for
        // the rest of the program.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        try {
            SshMsgUserauthInfoRequest request;

            while (response instanceof SshMsgUserauthInfoRequest) {
                request = (SshMsgUserauthInfoRequest) response;

                System.out.println(request.getName());
                System.out.println(request.getInstruction());

                // One answer per prompt, in prompt order; the result becomes the payload of the
                // info response.
                String[] responses = readResponses(request, in);

                response = sendAuthenticationRequest(new SshMsgUserauthInfoResponse(responses));
            }
        } catch (Exception e) {
            // Errors inside the loop are wrapped, so assertSuccess is not reached after a failed
            // exchange.
            throw new AuthenticationException(e);
        }

        assertSuccess(response);
    }


    private String[] readResponses(SshMsgUserauthInfoRequest request, BufferedReader in) throws IOException {
        SshMsgUserauthInfoRequest.Promt[] promts = request.getPromts();

        String[] responses = new String[promts.length];

        for (int i = 0; i < promts.length; i++) {
            System.out.print(promts[i].getPromt());

            // At end of input, readLine returns null, and that null is stored as the answer.
            responses[i] = in.readLine();
        }

        return responses;
    }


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
        // The key is picked by index mod 5, so index 8 uses the case-3 key; the decoded result is
        // interned.
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 25;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }
}
