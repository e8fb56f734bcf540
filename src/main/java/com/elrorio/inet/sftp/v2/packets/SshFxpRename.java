/*
 * Rename request packet of type 18 that carries an old path and a new path. writeTo emits the base
 * packet data and then both paths as SSH strings, old path first. readFrom reads a uint32 request
 * id followed by the two strings in the same order, so the two methods must stay in step. accept
 * passes the packet to the dispatcher's onSshFxpRename, which works only with dispatchers that
 * implement PacketDispatcher2.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket implements Dispatchable {

    /**
     * Both paths must be non-null; they are final, so a packet never changes after it is built.
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);

        Assert.notNull(oldPath);
        Assert.notNull(newPath);

        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    /**
     * The cast throws ClassCastException for a dispatcher that does not implement
     * PacketDispatcher2, such as a handler below PacketHandler2.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return ((PacketDispatcher2) dispatcher).onSshFxpRename(this);
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The old path is written before the new path, and readFrom depends on exactly this order.
        SshString.writeStringTo(oldPath, out);
        SshString.writeStringTo(newPath, out);
    }

    public String toString() {
        int count = packetCount;
        // The output takes the form labels[1], labels[2], the old path, labels[0], the new path.
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(labels[2]).append(oldPath);
        sb.append(labels[0]).append(newPath);
        String s = sb.toString();
        if (count != 0) {
            Assert.flag = !Assert.flag;
        }
        return s;
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        int count = packetCount;
        long id = SshUint32.readLongFrom(in);
        // Java evaluates constructor arguments left to right, so the first string read becomes the
        // old path and the second becomes the new path.
        SftpPacket sftpPacket = new SshFxpRename(SshString.readStringFrom(in), SshString.readStringFrom(in));
        sftpPacket.setId(id);
        if (Assert.flag) {
            count++;
            packetCount = count;
        }
        return sftpPacket;
    }

    public static final int TYPE = 18;
    private final String oldPath;
    private final String newPath;
    public static int packetCount = 0;
    private static String labels[];
    // XOR-decoded at class load
    static {
        String as[] = new String[3];
        char ac[];
        int j = (ac = "".toCharArray()).length;
        // All three labels use the same five-char key, with each char XOR-ed against the key char
        // at its index mod 5.
        for (int i = 0; j > i; i++)
            ac[i] ^= "DrH\026,".charAt(i % 5);

        as[0] = (new String(ac)).intern();
        char ac1[];
        int l = (ac1 = "".toCharArray()).length;
        for (int k = 0; l > k; k++)
            ac1[k] ^= "DrH\026,".charAt(k % 5);

        as[1] = (new String(ac1)).intern();
        char ac2[];
        int i1 = (ac2 = "".toCharArray()).length;
        for (int j1 = 0; i1 > j1; j1++)
            ac2[j1] ^= "DrH\026,".charAt(j1 % 5);

        as[2] = (new String(ac2)).intern();
        labels = as;
    }
}
