/*
 * SSH_FXP_SYMLINK request packet holding a link path and the target path it should point to.
 * SftpClient3.symlink builds it. It can be read from or written to a stream, with the two paths in
 * the same order both ways, and it dispatches to a PacketDispatcher3.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    /**
     * Type value 20 is the SYMLINK request number in SFTP protocol version 3.
     */
    public static final int TYPE = 20;
    private static String[] labels;
    private final String linkPath;
    private final String targetPath;
    public static int toStringCount = 0;

    static {

        String[] strs = new String[3];

        strs[0] = "".intern();
        strs[1] = "".intern();
        strs[2] = "".intern();

        labels = strs;
    }

    /**
     * Reads a uint32 request id, then the link path, then the target path; swapping the two
     * strings would reverse the link direction.
     */
    public static SftpPacket readFrom(InputStream stream) throws IOException {
        long packetId = SshUint32.readLongFrom(stream);
        String linkPath = SshString.readStringFrom(stream);
        String targetPath = SshString.readStringFrom(stream);
        SftpPacket packet = new SshFxpSymlink(linkPath, targetPath);
        packet.setId(packetId);

        return packet;
    }

    /**
     * Both paths must be non-null, and the argument order is the order in which they are written.
     */
    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        Checks.checkNotNull(linkPath);
        Checks.checkNotNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * The link path goes out before the target path, after the superclass output.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeStringTo(linkPath, os);
        SshString.writeStringTo(targetPath, os);
    }

    /**
     * Casts to PacketDispatcher3, so a plain PacketDispatcher throws ClassCastException.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return ((PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
    }

    /**
     * Builds the text as a label, then a label with the link path, then a label with the target
     * path.
     */
    public String toString() {
        int count = toStringCount;

        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(labels[0]).append(linkPath);
        sb.append(labels[2]).append(targetPath);

        String sbString = sb.toString();

        if (Checks.flag) {
            count++;
            toStringCount = count;
        }

        return sbString;
    }
}
