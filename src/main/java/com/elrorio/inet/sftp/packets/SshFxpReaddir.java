/*
 * Models the SFTP read-directory request (type code 12), which carries only a directory handle as
 * raw bytes. readFrom reads the request id and handle, then uses a private constructor that chains
 * to the public one and sets the id. writeTo writes the handle after the base class output, and
 * accept routes the packet to PacketDispatcher.onSshFxpReaddir. toString prints a prefix decoded
 * once at class load, followed by the handle bytes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 12;
    /**
     * The array passed in is kept and returned by getHandle as the same object.
     */
    private final byte[] handle;
    private static String prefix;

    static {
        prefix = decode("");
    }

    // XOR-decodes an embedded label with a five-value rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Index 4 uses key 28, and index 5 starts the cycle again with key 62.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle arrives as an SSH string but is kept as bytes, not decoded to text.
        byte[] handle = SshString.readByteArrayFrom(in);
        return new SshFxpReaddir(id, handle);
    }

    /**
     * Only readFrom uses this constructor; it reuses the public constructor's null check before
     * setting the id.
     */
    private SshFxpReaddir(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Checks.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpReaddir(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Arrays.toString prints bracketed, comma-separated signed bytes, so {1, -2} gives [1,
        // -2].
        buffer.append(prefix).append(Arrays.toString(handle));
        return buffer.toString();
    }
}
