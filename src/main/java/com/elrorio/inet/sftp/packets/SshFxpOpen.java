/*
 * Models the SFTP open request (type code 3), which carries a file name, open flags, an access
 * mask and file attributes. readFrom parses the id, name, one combined flag word and the
 * attributes in wire order. It splits the flag word into a JFileOpenFlags and a Mask before
 * building the packet and setting its id. writeTo emits the same fields in the same order after
 * the base class output, and accept routes the packet to PacketDispatcher.onSshFxpOpen. toString
 * joins the fields with labels decoded once when the class loads.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl.Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;
    protected final String fileName;
    protected final JFileOpenFlags flags;
    protected final Mask accessType;
    protected final SftpFileAttributes attrs;
    /**
     * Filled once by the static block; toString reads slots 4, 2, 0, 3 and 1, so the array needs
     * five entries.
     */
    private static String[] labels;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        labels = decoded;
    }

    // XOR-decodes an embedded label with a five-value rolling key
    private static String decode(String value) {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2 and key 42. Applying the
        // same XOR again restores the input, and interning lets equal results share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        // The request id is an unsigned 32-bit value held in a long. The fields that follow must
        // be read in exactly this order, or every later field is misparsed.
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readStringFrom(in);
        SftpFileOpenFlags openFlags = SftpFileOpenFlags.readFrom(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in);
        // The single wire flag word yields both the open flags and the access mask that the
        // constructor takes.
        SshFxpOpen packet = new SshFxpOpen(fileName, openFlags.asOpenFlags(), openFlags.asAccessType(),
                                           attrs);
        // The id is set after construction because the public constructor takes no id.
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen(String fileName, JFileOpenFlags flags, Mask accessType,
                      SftpFileAttributes attrs) {
        super(TYPE);
        // Every argument must be non-null, and each is checked before any field is assigned.
        Checks.notNull(fileName);
        Checks.notNull(flags);
        Checks.notNull(accessType);
        Checks.notNull(attrs);
        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    public String getFileName() {
        return fileName;
    }

    public JFileOpenFlags getFlags() {
        return flags;
    }

    public Mask getAccessType() {
        return accessType;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(fileName, out);
        // Flags and access mask are merged back into one wire value, the reverse of the split in
        // readFrom.
        SftpFileOpenFlags.writeFlagsTo(flags, accessType, out);
        attrs.writeTo(out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpOpen(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Each field is preceded by its label, and the labels are taken in the order 4, 2, 0, 3,
        // 1.
        buffer.append(labels[4]);
        buffer.append(labels[2]).append(fileName);
        buffer.append(labels[0]).append(flags);
        buffer.append(labels[3]).append(accessType);
        buffer.append(labels[1]).append(attrs);
        return buffer.toString();
    }
}
