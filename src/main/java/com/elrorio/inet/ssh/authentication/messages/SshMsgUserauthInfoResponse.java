/*
 * Holds the keyboard-interactive info response (type 61): a uint32 count followed by that many SSH
 * strings, one answer each.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_INFO_RESPONSE of the keyboard-interactive method (RFC 4256).
 */
public final class SshMsgUserauthInfoResponse extends Message {

    public static final int TYPE = 61;

    private final String[] responses;

    public static SshMsgUserauthInfoResponse readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        // The count read sizes the array. A count of 0 gives an empty response, and a count of 3
        // reads three strings in order.
        String[] responses = new String[SshUint32.readIntFrom(in)];
        for (int i = 0; i < responses.length; i++) {
            responses[i] = SshString.readStringFrom(in);
        }

        return new SshMsgUserauthInfoResponse(responses);
    }


    public SshMsgUserauthInfoResponse(String[] responses) {
        super(TYPE);

        Checks.notNull(responses);

        this.responses = responses;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        // Writes the array length as the count, which readFrom uses to know how many strings
        // follow.
        SshUint32.writeIntTo(responses.length, out);
        for (int i = 0; i < responses.length; i++) {
            SshString.writeStringTo(responses[i], out);
        }
    }
}
