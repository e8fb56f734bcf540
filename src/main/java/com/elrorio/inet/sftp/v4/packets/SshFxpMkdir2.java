/*
 * Reads a version 4 mkdir request, which holds an id, a path and then version 4 attributes for the
 * new directory; the path and attributes go to the base request.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mkdir request of version 4, with version 4 attributes.
 */
public class SshFxpMkdir2 extends SshFxpMkdir {

    /**
     * The id is read first but set on the packet only after construction.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SshFxpMkdir2 packet = new SshFxpMkdir2(path, SftpFileAttributes2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
