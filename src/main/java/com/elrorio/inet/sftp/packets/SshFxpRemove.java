/*
 * Models the SFTP remove request (type code 13), which names a single path. readFrom reads the
 * request id and path and builds the packet through a private constructor that also sets the id.
 * writeTo writes the path after the base class output, and accept routes the packet to
 * PacketDispatcher.onSshFxpRemove. toString returns a prefix decoded once at class load, followed
 * by the path.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

    public static final int TYPE = 13;
    private final String path;
    private static String prefix;

    static {
        // Evaluated once at class load, so the decoding cost is not paid on each toString call.
        prefix = decode("");
    }

    // XOR-decodes an embedded label with a five-value rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Key selection cycles every five characters: index 8 gives 8 % 5 = 3 and key 26.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        // The id comes first on the wire, as an unsigned 32-bit value held in a long.
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        return new SshFxpRemove(id, path);
    }

    /**
     * Used only by readFrom; it delegates for the null check, then records the id.
     */
    private SshFxpRemove(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRemove(String path) {
        super(TYPE);
        Checks.notNull(path);
        this.path = path;
    }

    /**
     * Returns the stored path; readFrom and the public constructor are the only places it is set.
     */
    public String getFileName() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(path, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix).append(path);
        return buffer.toString();
    }
}
