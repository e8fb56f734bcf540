/*
 * Models the request that closes a handle: a request id and an opaque handle. readFrom starts at
 * the id, past the type byte, and reads the fields in the order writeTo emits them after the base
 * header. accept passes the packet to the dispatcher's close handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpClose extends SftpPacket implements Dispatchable {

    public static final int TYPE = 4;
    protected final byte[] handle;

    /**
     * Stream must sit at the request id. A malformed handle length fails inside SshString, before
     * any packet exists.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        SshFxpClose packet = new SshFxpClose(handle);
        packet.setId(id);
        return packet;
    }

    /**
     * The handle array is kept as given, not copied, so later changes by the caller show through
     * getHandle.
     */
    public SshFxpClose(byte[] handle) {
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

    /**
     * Double dispatch: returns whatever packet onSshFxpClose returns for this request.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpClose(this);
    }
}
