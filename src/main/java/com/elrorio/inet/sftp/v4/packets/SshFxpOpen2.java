/*
 * Reads a version 4 open request: an id, the file name, one open-flags field and version 4
 * attributes. The flags field is split into the open flags and the access mask, which the base
 * request takes as separate arguments.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl.Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Open request of version 4, with version 4 attributes.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readStringFrom(in);
        // Read once and used twice: asOpenFlags and asAccessType both derive from this one value,
        // which lies between the file name and the attributes.
        SftpFileOpenFlags openFlags = SftpFileOpenFlags.readFrom(in);
        SshFxpOpen2 packet = new SshFxpOpen2(fileName, openFlags.asOpenFlags(), openFlags.asAccessType(),
                                             SftpFileAttributes2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen2(String fileName, JFileOpenFlags flags, Mask accessType, SftpFileAttributes2 attrs) {
        super(fileName, flags, accessType, attrs);
    }
}
