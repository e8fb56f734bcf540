/*
 * Models the SFTP read request (type code 5), which carries a handle, a 64-bit offset and a 32-bit
 * length. readFrom parses the id, handle, offset and length in wire order and passes them to the
 * id-taking constructor. That constructor chains to the plain one and then sets the id. writeTo
 * writes handle, offset and length in the same order after the base class output, and accept
 * routes the packet to PacketDispatcher.onSshFxpRead. toString prints the handle byte by byte,
 * depending on a static flag in SftpFileAttributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;
    /**
     * Stored as passed and returned by getHandle without copying, so later changes to the caller's
     * array show through.
     */
    private final byte[] handle;
    private final long offset;
    private final int length;
    private static String[] labels;

    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        labels = decoded;
    }

    // XOR-decodes an embedded label with a five-value rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Index 3 and index 8 use the same key, 3, because 8 % 5 = 3.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        // The offset is an unsigned 64-bit wire value kept in a signed long.
        long offset = SshUint64.readLongFrom(in);
        int length = SshUint32.readIntFrom(in);
        return new SshFxpRead(id, handle, offset, length);
    }

    /**
     * Unlike the other packet classes shown, this id-taking constructor is public, so callers can
     * build a read request with a chosen id.
     */
    public SshFxpRead(long id, byte[] handle, long offset, int length) {
        this(handle, offset, length);
        setId(id);
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Checks.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    public String toString() {
        // The flag is read once into a local, so the loop sees a single value throughout.
        final boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(labels[3]);
        int i = 0;
        // Bytes are appended as signed decimals separated by single spaces, with none after the
        // last, so a handle {1, -2} prints as 1 -2.
        while (i < handle.length) {
            byte b = handle[i];
            buffer.append(b);
            if (flag) {
                // the flag cuts the output short after the first handle byte
                return buffer.toString();
            }
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
            i++;
        }
        // Offset and length follow the handle, each after its own label.
        buffer.append(labels[2]).append(offset);
        buffer.append(labels[0]).append(length);
        return buffer.toString();
    }
}
