/*
 * SSH_FXP_READLINK request packet carrying the path of a link whose target is wanted. It can be
 * parsed from a stream, written back, and dispatched to a PacketDispatcher3.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 19;
    private static String label;
    private final String path;

    static {

        label = "".intern();

    }

    /**
     * Reads the request id as a uint32 and then the path as an SSH string; the packet type is not
     * read here.
     */
    public static SftpPacket readFrom(InputStream is) throws IOException {
        long id = SshUint32.readLongFrom(is);
        String path = SshString.readStringFrom(is);
        SftpPacket packet = new SshFxpReadlink(path);
        packet.setId(id);

        return packet;
    }

    public SshFxpReadlink(String path) {
        super(TYPE);
        Checks.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Appends only the path; everything before it comes from SftpPacket.writeTo.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeStringTo(path, os);
    }

    /**
     * The dispatcher must be a PacketDispatcher3; any other PacketDispatcher fails the cast with
     * ClassCastException.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return ((PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
    }

    public String toString() {
        return label + path;
    }
}
