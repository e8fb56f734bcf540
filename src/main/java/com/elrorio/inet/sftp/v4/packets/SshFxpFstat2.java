/*
 * Represents an fstat request that adds version 4 attribute presence flags after the handle;
 * readFrom and writeTo both handle the flags last, after the id and handle.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fstat request of version 4: it names the attributes wanted.
 */
public class SshFxpFstat2 extends SshFxpFstat {

    /**
     * Names the attributes the reply should carry; the constructor rejects null, so this is never
     * null.
     */
    protected final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        SshFxpFstat2 packet = new SshFxpFstat2(handle, AttributePresenceFlags2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        Checks.notNull(flags);
        this.flags = flags;
    }

    /**
     * The flags go after whatever the base request writes, which matches readFrom reading them
     * after the handle.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        flags.writeTo(out);
    }
}
