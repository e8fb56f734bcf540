/*
 * Reads a version 4 setstat request, which holds an id, a path and then version 4 attributes to
 * apply; the path and attributes go to the base request.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Setstat request of version 4, with version 4 attributes.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    /**
     * The id is read first but attached only after the packet is constructed.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SshFxpSetstat2 packet = new SshFxpSetstat2(path, SftpFileAttributes2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
