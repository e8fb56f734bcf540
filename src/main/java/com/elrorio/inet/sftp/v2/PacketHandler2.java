/*
 * Server-side handling for protocol version 2: it adds the rename request to the inherited packet
 * set and answers it against the file system. registerKnownPackets runs the base registrations
 * first and then maps type 18 to the rename packet class. That class is looked up by name and kept
 * in a static field, so it is shared by every handler instance. Dispatch then reaches
 * onSshFxpRename, which resolves both paths against workingDir, tries the rename, and returns a
 * status packet.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.PacketHandler;
import com.elrorio.inet.sftp.PacketReader;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Map;

public class PacketHandler2 extends PacketHandler implements PacketDispatcher2 {

    public static final int VERSION = 2;

    public PacketHandler2(JFileSystem fileSystem, String workingDir, Map sftpEvents) {
        super(fileSystem, workingDir, sftpEvents);
    }

    public int getVersion() {
        return VERSION;
    }

    public void registerKnownPackets(PacketReader reader) {
        super.registerKnownPackets(reader);
        // Class.forName runs only while renameClass is still null and dispatchToggle is false; the
        // result is stored, so later registrations reuse it without another lookup.
        reader.registerPacket(SshFxpRename.TYPE, renameClass != null || SftpClient2.dispatchToggle ? renameClass : (renameClass = loadClass(renameClassName)));
    }

    /**
     * Both paths are resolved relative to workingDir. With dispatchToggle false, a missing source
     * gives status 2 and an existing destination gives status 4, so the rename is attempted only
     * when the source exists and the target name is free.
     */
    public SftpPacket onSshFxpRename(SshFxpRename sshFxpRenameRequest) throws IOException {
        boolean toggle = SftpClient2.dispatchToggle;
        JFile oldFile = fileSystem.getFile(workingDir, sshFxpRenameRequest.getOldPath().toString());
        JFile newFile = fileSystem.getFile(workingDir, sshFxpRenameRequest.getNewPath().toString());

        if (!toggle) {
            if (!oldFile.exists()) {
                // no such file
                return getStatus(2);
            }
            if (newFile.exists()) {
                // failure
                return getStatus(4);
            }
        } else if (oldFile.exists()) {
            return getStatus(4);
        }

        // An exception thrown here propagates out of the method rather than becoming a status
        // packet, so status 0 is built only after this call returns normally.
        oldFile.renameTo(newFile);
        SshFxpStatus status = getStatus(0);
        if (toggle) {
            Assert.flag = !Assert.flag;
        }
        return status;
    }

    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError with the same
     * message, so the lookup can sit inside the conditional expression in registerKnownPackets.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class renameClass;
    private static String renameClassName;
    // XOR-decoded at class load
    static {
        char ac[];
        // Each char is XOR-ed with the key char at index i mod 5, so the five-char key repeats
        // along the array, and the result is interned.
        int j = (ac = "".toCharArray()).length;
        for (int i = 0; j > i; i++)
            ac[i] ^= "iF Lw".charAt(i % 5);

        renameClassName = (new String(ac)).intern();
    }
}
