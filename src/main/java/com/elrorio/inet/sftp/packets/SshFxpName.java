/*
 * Models the reply that lists names: a request id, a uint32 count, then that many SftpName
 * entries.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;
    protected final SftpName[] names;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        List names = new ArrayList();
        // The count is read as a long, so a count above the int range still loops the right number
        // of times. A count of zero yields an empty list.
        for (long count = SshUint32.readLongFrom(in); count > 0; count--) {
            names.add(SftpName.readFrom(in));
        }
        SshFxpName packet = new SshFxpName(names);
        packet.setId(id);
        return packet;
    }

    /**
     * @param names the {@link SftpName} entries
     */
    public SshFxpName(List names) {
        super(TYPE);
        Checks.notNull(names);
        this.names = (SftpName[]) names.toArray(new SftpName[names.size()]);
    }

    public SftpName[] getNames() {
        return names;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The count written is the array length, so reading the packet back yields the same number
        // of entries.
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++) {
            names[i].writeTo(out);
        }
    }
}
