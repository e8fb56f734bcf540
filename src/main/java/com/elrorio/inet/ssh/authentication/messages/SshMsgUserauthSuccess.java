/*
 * Represents the SSH user-authentication success message, which has no fields of its own. readFrom
 * reads nothing from the stream, and writeTo adds nothing after the parent's output. toString
 * returns one fixed text, set when the class initializes.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    private static String text = decodeString("");


    /**
     * Only the non-null check is done; no bytes are consumed, because the message has no body.
     */
    public static SshMsgUserauthSuccess readFrom(InputStream in) {
        Checks.notNull(in);

        return new SshMsgUserauthSuccess();
    }


    public SshMsgUserauthSuccess() {
        super(TYPE);
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    }

    public String toString() {
        return text;
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
        // The key repeats every five characters by index: index 6 gets the case-1 key and index 9
        // gets the default key. The result is interned.
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 3;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }
}
