/*
 * Models a channel open request with these fields in order: a channel type string, the sender's
 * channel number, the initial window size, the maximum packet size, and then opaque type-specific
 * bytes. readFrom consumes the fields in that wire order and takes every remaining byte as data.
 * writeTo emits them in the same order after the Message header, so a change to one method must be
 * matched in the other.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpen extends Message {

    public static final int TYPE = 90;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    private final byte[] data;


    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String channelType = SshString.readStringFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // For a ByteArrayInputStream, the kind MessageReader passes to Message.readFrom,
        // available() is exactly the bytes left. If nothing follows the fixed fields, data is an
        // empty array, not null.
        byte[] data = new byte[in.available()];

        ReadUtil.read(data, in);

        return new SshMsgChannelOpen(channelType, senderChannel, initialWindowSize, maxPacketSize, data);
    }


    public SshMsgChannelOpen(String channelType, long senderChannel, long initialWindowSize,
                             long maxPacketSize, byte[] data) {
        super(TYPE);

        Checks.notNull(channelType);
        Checks.notNull(data);

        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        // The caller's array is stored without a copy, and getData returns that same array, so a
        // change made through either one changes what writeTo sends.
        this.data = data;
    }


    public String getChannelType() {
        return channelType;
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


    /**
     * @return the channel type specific data that follows the fixed fields.
     */
    public byte[] getData() {
        return data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(channelType, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        out.write(data);
    }
}
