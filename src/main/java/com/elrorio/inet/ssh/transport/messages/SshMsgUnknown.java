/*
 * Holds a transport message whose type code has no dedicated class, keeping its payload as opaque
 * bytes. It is built only from a caller-supplied type and byte array; this class has no readFrom.
 * writeTo emits the superclass output and then the bytes verbatim. accept hands the message to the
 * dispatcher's onSshMsgUnknown and returns its result.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

    /**
     * Stored and returned as the same array reference the caller passed in, so changes made
     * through either side show up in writeTo.
     */
    private final byte[] data;
    private static String prefix;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    /**
     * The type code is taken from the caller, so any value the dispatcher did not recognise can be
     * kept.
     */
    public SshMsgUnknown(int type, byte[] data) {
        super(type);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Bytes are written exactly as stored, with no length prefix.
        out.write(data);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    /**
     * Shows the numeric type code, not the payload.
     */
    public String toString() {
        return prefix + type;
    }
}
