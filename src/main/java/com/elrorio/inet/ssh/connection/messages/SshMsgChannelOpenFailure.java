/*
 * Models a refused channel open: the recipient channel, a numeric reason, a description and a
 * language tag. They are read and written in that order through SshUint32 and SshString.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpenFailure extends Message {

    public static final int TYPE = 92;

    /**
     * These are reason values a sender can put in reasonCode. The constructor and readFrom also
     * accept any other number without checking it.
     */
    public static final int ADMINISTRATIVELY_PROHIBITED = 1;
    public static final int CONNECT_FAILED = 2;
    public static final int UNKNOWN_CHANNEL_TYPE = 3;

    private final long recipientChannel;
    private final long reasonCode;
    private final String description;
    private final String language;


    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        long reasonCode = SshUint32.readLongFrom(in);
        String description = SshString.readStringFrom(in);
        String language = SshString.readStringFrom(in);

        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, language);
    }


    /**
     * Both strings must be non-null, but an empty string passes. reasonCode is kept exactly as
     * given, so its range is left to SshUint32.writeLongTo.
     */
    public SshMsgChannelOpenFailure(long recipientChannel, long reasonCode, String description, String language) {
        super(TYPE);

        Checks.notNull(description);
        Checks.notNull(language);

        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.description = description;
        this.language = language;
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    public String getDescription() {
        return description;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeStringTo(description, out);
        SshString.writeStringTo(language, out);
    }
}
