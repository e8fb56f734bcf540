/*
 * Models the SFTP realpath request (type code 16), which carries a single path. readFrom reads the
 * request id and path and builds the packet through a private constructor that also sets the id.
 * writeTo writes the path after the base class output, and accept routes the packet to
 * PacketDispatcher.onSshFxpRealpath. toString returns a prefix decoded once at class load,
 * followed by the path.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    public static final int TYPE = 16;
    private final String path;
    private static String prefix;

    static {
        // Decoded a single time when the class loads and shared by all instances.
        prefix = decode("");
    }

    // XOR-decodes an embedded label with a five-value rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // The key follows the index modulo 5: index 5 wraps back to key 109, and index 9 uses the
        // default key 106.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        // The id is read before the path because that is their wire order.
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        return new SshFxpRealpath(id, path);
    }

    /**
     * Private, so an id can only be attached on the readFrom path; it reuses the public
     * constructor's null check.
     */
    private SshFxpRealpath(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRealpath(String path) {
        super(TYPE);
        // Null is refused, so writeTo never has to write a missing path.
        Checks.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(path, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRealpath(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix).append(path);
        return buffer.toString();
    }
}
