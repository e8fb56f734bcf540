package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.auth.Credentials;
import com.elrorio.inet.ssh.authentication.AuthenticationClient;

public class HostBasedMethodClient extends MethodClient {

    public static final String NAME = decodeString("");

    public HostBasedMethodClient(AuthenticationClient client) {
        super(NAME, client);
    }


    public void authenticate(Credentials credentials, String service) {
        // host-based authentication is not implemented
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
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
