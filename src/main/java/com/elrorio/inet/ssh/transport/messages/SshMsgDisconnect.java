/*
 * Disconnect message holding a uint32 reason code and a description. readFrom reads those two
 * fields in that order, and writeTo writes the message type, then them, then an empty language
 * tag.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DISCONNECT (RFC 4253 section 11.1).
 */
public class SshMsgDisconnect extends Message {
    public static final int TYPE = 1;
    private final long reasonCode;
    private final String description;

    public static SshMsgDisconnect readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The uint32 is kept as a long so codes above 2^31-1 stay positive.
        long reasonCode = SshUint32.readLongFrom(in);
        return new SshMsgDisconnect(reasonCode, SshString.readStringFrom(in));
    }

    public SshMsgDisconnect(long reasonCode, String description) {
        super(TYPE);
        // A null description is refused here because writeTo writes it as a string.
        Assert.notNull(description);
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeStringTo(description, out);
        SshString.writeStringTo("", out); // language tag
    }
}
