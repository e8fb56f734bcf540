/*
 * Reads a version 4 name reply: an id, a uint32 entry count, then that many entries, each read by
 * SftpName2.readFrom.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Name reply of version 4; its entries are {@link SftpName2}s.
 */
public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        List names = new ArrayList();
        // Counts down from the uint32 read. A count of 0 gives an empty list, and a count of 3
        // reads three entries in stream order.
        for (long count = SshUint32.readLongFrom(in); count > 0; count--) {
            names.add(SftpName2.readFrom(in));
        }
        SshFxpName2 packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }

    /**
     * @param names the {@link SftpName2} entries
     */
    public SshFxpName2(List names) {
        super(names);
    }
}
