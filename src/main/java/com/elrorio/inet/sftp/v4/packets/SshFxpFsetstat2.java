/*
 * Reads an fsetstat request that carries version 4 attributes. The request holds an id, then the
 * handle as SSH string bytes, then the attributes; the base request keeps the attributes together
 * with the handle.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fsetstat request of version 4, with version 4 attributes.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    /**
     * The three reads follow the packet layout, and the id is set on the packet once it is built.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        SshFxpFsetstat2 packet = new SshFxpFsetstat2(handle, SftpFileAttributes2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
