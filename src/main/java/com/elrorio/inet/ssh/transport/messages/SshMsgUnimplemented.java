/*
 * Models the transport message of type 3, which carries one message sequence number as an SSH
 * uint32. Both readFrom variants parse only that number and wrap it. Both writeTo variants emit
 * the superclass output and then the number. toString appends the number to a prefix that is
 * decoded once when the class loads.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {
    public static final int TYPE = 3;
    /**
     * Held as a long so every unsigned uint32 value fits, up to 4294967295, which an int cannot
     * hold; the constructor does not check the range.
     */
    private final long messageNo;
    private static String prefix;

    static {
        char[] chars = "".toCharArray();
        // The key for each character comes from its index modulo 5: index 0 uses 111, index 6 uses
        // 82.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    /**
     * Reads four bytes through SshUint32.readLongFrom into a non-negative long.
     */
    public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Assert.notNull(reader);
        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(messageNo, out);
    }

    /**
     * Must write the same four-byte form that readFrom(SshReader) reads back with readUint32.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    public String toString() {
        return prefix + messageNo;
    }
}
