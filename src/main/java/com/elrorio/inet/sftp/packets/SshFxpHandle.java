/*
 * Models the reply that hands back a new handle: a request id and the opaque handle bytes. It has
 * no accept method, so dispatchers do not route it.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;
    protected final byte[] handle;

    /**
     * Stream must sit at the request id. The handle is a length-prefixed string.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        SshFxpHandle packet = new SshFxpHandle(handle);
        packet.setId(id);
        return packet;
    }

    public SshFxpHandle(byte[] handle) {
        super(TYPE);
        Checks.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    /**
     * Writes the base header first, then the handle, the same order readFrom expects.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
    }
}
