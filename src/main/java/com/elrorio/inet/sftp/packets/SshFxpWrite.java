/*
 * Models the request that writes bytes at a position of an open handle: a request id, the handle,
 * a uint64 offset, then the data as a length-prefixed string. readFrom reads the fields in the
 * order writeTo emits them. The order is handle, offset, data. accept routes the packet to
 * onSshFxpWrite.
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

public class SshFxpWrite extends SftpPacket implements Dispatchable {

    public static final int TYPE = 6;
    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        // The offset sits between the two strings as a fixed eight bytes, so it must be read
        // second.
        long offset = SshUint64.readLongFrom(in);
        byte[] data = SshString.readByteArrayFrom(in);
        SshFxpWrite packet = new SshFxpWrite(handle, offset, data);
        packet.setId(id);
        return packet;
    }

    /**
     * Unlike SshFxpData, neither array is copied. A caller reusing its buffer must wait until the
     * packet is written.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Checks.notNull(handle);
        Checks.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
        // Offset written as eight bytes, matching the read in readFrom.
        SshUint64.writeLongTo(offset, out);
        SshString.writeByteArrayTo(data, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }
}
