/*
 * Models the acceptance of a channel open: the recipient channel, the sender channel, the window
 * and packet limits, and then type-specific bytes. readFrom and writeTo walk the four uint32
 * fields in one order and treat all trailing bytes as data, so a field added to one method must go
 * into the other at the same position.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpenConfirmation extends Message {

    public static final int TYPE = 91;

    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    private final byte[] data;


    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // On an empty remainder this allocates a zero-length array and the read below takes
        // nothing, so data is never null after readFrom.
        byte[] data = new byte[in.available()];

        ReadUtil.read(data, in);

        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel,
                                                 initialWindowSize, maxPacketSize, data);
    }


    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel,
                                         long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE);

        Checks.notNull(data);

        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    public long getSenderChannel() {
        return senderChannel;
    }


    public long getInitialWindowSize() {
        return initialWindowSize;
    }


    public long getMaxPacketSize() {
        return maxPacketSize;
    }


    public byte[] getData() {
        return data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        // data is written raw with no length prefix, so a reader can find its end only at the end
        // of the payload.
        out.write(data);
    }
}
