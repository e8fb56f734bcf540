/*
 * Models the client's opening packet, whose body is only a version number.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The client's first packet. Unlike the requests it carries no request id:
 * the version follows the type byte.
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;
    private final int version;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        // No id is read, so the packet keeps whatever id the base class starts with.
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Does not call super.writeTo, so no id is written. The body is only the type byte then the
     * uint32 version, five bytes in all.
     */
    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    /**
     * Routes the packet to onSshFxpInit, which returns the packet to answer with.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }
}
