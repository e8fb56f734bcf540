/*
 * Models a flow-control update for one channel: the recipient channel and a byte count, both
 * written as uint32 in that order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelWindowAdjust extends Message {

    public static final int TYPE = 93;

    private final long recipientChannel;
    /**
     * Held as a long so that a count up to 2^32 - 1 stays non-negative. The constructor does not
     * check the range.
     */
    private final long bytesToAdd;


    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        long bytesToAdd = SshUint32.readLongFrom(in);

        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }


    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);

        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    public long getBytesToAdd() {
        return bytesToAdd;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }
}
