/*
 * Reads the version 4 attributes reply, which is a request id followed by version 4 attributes,
 * and returns an attributes packet whose id is set after it is built.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Attributes reply of version 4.
 */
public class SshFxpAttrs2 extends SshFxpAttrs {

    /**
     * The id is read before the attributes because readFrom reads the fields in packet order.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SshFxpAttrs2 packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }
}
