/*
 * Models a request sent on a channel: the recipient channel, a request type name, a want-reply
 * flag, and then request-specific bytes that stay opaque here. The fields go through SshUint32,
 * SshString and SshBoolean in one fixed order, in both readFrom and writeTo.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelRequest extends Message {

    public static final int TYPE = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;

    private final byte[] data;


    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        String requestType = SshString.readStringFrom(in);
        boolean wantReply = SshBoolean.readBooleanFrom(in);

        // Every byte after the flag becomes data, so the fields of a given request type arrive
        // still encoded. The code that handles that type must parse them.
        byte[] data = new byte[in.available()];

        ReadUtil.read(data, in);

        return new SshMsgChannelRequest(recipientChannel, requestType, wantReply, data);
    }


    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);

        Checks.notNull(requestType);
        Checks.notNull(data);

        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        // The array is kept by reference, so getData exposes the same bytes that writeTo sends.
        this.data = data;
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    public String getRequestType() {
        return requestType;
    }


    public boolean wantReply() {
        return wantReply;
    }


    /**
     * @return the request type specific data that follows the fixed fields.
     */
    public byte[] getData() {
        return data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeStringTo(requestType, out);
        SshBoolean.writeBooleanTo(wantReply, out);
        // data is written as is, with no length in front of it, so the message ends where data
        // ends.
        out.write(data);
    }
}
