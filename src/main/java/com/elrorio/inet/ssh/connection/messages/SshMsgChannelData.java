/*
 * Represents a packet of channel data: the recipient channel number as a uint32, followed by the
 * bytes as a length-prefixed array. readFrom and writeTo handle the fields in the same order. The
 * array is kept and returned as given, so Channel's received chunks and sent pieces are these very
 * arrays.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelData extends Message {

    public static final int TYPE = 94;

    private final long recipientChannel;
    private final byte[] data;


    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        byte[] data = SshString.readByteArrayFrom(in);

        return new SshMsgChannelData(recipientChannel, data);
    }


    public SshMsgChannelData(long recipientChannel, byte[] data) {
        super(TYPE);

        // Only the data is checked against null; an empty array passes.
        Checks.notNull(data);

        this.recipientChannel = recipientChannel;
        this.data = data;
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    public byte[] getData() {
        return data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeByteArrayTo(data, out);
    }
}
