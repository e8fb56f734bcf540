/*
 * Models the transport message of type 6 that carries one service name. It converts that name to
 * and from the wire in two ways: raw InputStream/OutputStream through the SshString helpers, or
 * SshReader/SshWriter. Each writeTo emits the superclass output first and the name second. Each
 * readFrom reads only the name, so whatever precedes it must already have been consumed by the
 * caller.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgServiceAccept extends Message {
    public static final int TYPE = 6;
    private final String serviceName;
    /**
     * Set once by the static block below and shared by all instances; only toString reads it.
     */
    private static String prefix;

    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its index modulo 5, so the five keys
        // repeat: index 0 uses 103, index 7 uses 82.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    /**
     * The stream must be positioned at the name's SSH string; a null stream is checked with
     * Assert.notNull before any byte is read.
     */
    public static SshMsgServiceAccept readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String serviceName = SshString.readStringFrom(in);
        return new SshMsgServiceAccept(serviceName);
    }

    /**
     * Declared to return Message rather than the subclass.
     */
    public static Message readFrom(SshReader reader) throws IOException {
        Assert.notNull(reader);
        String serviceName = reader.readString();
        return new SshMsgServiceAccept(serviceName);
    }

    /**
     * Checking for a null name here lets the getter, both writeTo overloads and toString use the
     * field unchecked.
     */
    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The superclass output must precede the name, matching the other overload.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(serviceName, out);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {
        return prefix + serviceName;
    }
}
