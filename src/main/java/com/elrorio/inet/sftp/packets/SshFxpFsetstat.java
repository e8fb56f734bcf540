/*
 * Models the request that sets attributes on an open handle: a request id, the handle, then an
 * SftpFileAttributes block. readFrom and writeTo keep the same order, handle before attributes.
 * The two must change together. accept hands the packet to onSshFxpFsetstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;
    protected final byte[] handle;
    protected final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        // The attributes are parsed only after the handle, matching the order in which writeTo
        // emits them.
        SshFxpFsetstat packet = new SshFxpFsetstat(handle, SftpFileAttributes.readFrom(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Both references are stored without copying. Null for either fails in Checks before any field
     * is set.
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.notNull(handle);
        Checks.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
        // The attribute block decides its own layout and length. Nothing after it is written here.
        attrs.writeTo(out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }
}
