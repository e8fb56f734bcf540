/*
 * Client side of protocol version 2: it creates SftpFile2 handles for paths and sends rename
 * requests to the server. The public constructor passes version 2 to the base class and then calls
 * setupReader before initProtocol. The protected constructor makes neither call, leaving both
 * steps to a subclass that supplies its own version. Every file handle keeps a reference to its
 * client, which SftpFile2.renameTo uses to send the request.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;

public class SftpClient2 extends SftpClient {

    public static final int VERSION = 2;
    /**
     * Mutable static switch shared across the whole class loader: PacketHandler2 reads it when
     * registering and handling renames, and SftpFile2.renameTo both reads and rewrites it.
     */
    public static boolean dispatchToggle = false;

    public SftpClient2(SessionClient sessionClient, SftpConfiguration sftpConfiguration) throws SftpException {
        super(VERSION, sessionClient, sftpConfiguration);
        setupReader();
        initProtocol();
    }

    /**
     * Skips setupReader and initProtocol, so the subclass calling this must run them itself after
     * its own setup.
     */
    protected SftpClient2(int version, SessionClient sessionClient, SftpConfiguration sftpConfiguration) {
        super(version, sessionClient, sftpConfiguration);
    }

    public JFile getFile(String path) {
        Assert.notNull(path);
        return new SftpFile2(path, this);
    }

    /**
     * The parent must be an SftpFile2 because the child constructor takes that type; any other
     * JFile fails the Assert.isTrue check with typeErrorMessage before a handle is made.
     */
    public JFile getFile(JFile parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile2, typeErrorMessage);

        return new SftpFile2((SftpFile2) parent, path, this);
    }

    public JFile getFile(JFile parent, String path, SftpFileAttributes attrs) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile2, typeErrorMessage);

        return new SftpFile2((SftpFile2) parent, path, attrs, this);
    }

    /**
     * The paths are sent exactly as given, with no resolution against a working directory, through
     * the inherited sendStatusRequest.
     */
    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    private static String typeErrorMessage;
    // XOR-decoded at class load
    static {
        char ac[];
        int j = (ac = "".toCharArray()).length;
        // Same scheme as the other handlers: each char is XOR-ed with the key char at index i mod
        // 5.
        for (int i = 0; j > i; i++)
            ac[i] ^= "(~\017_}".charAt(i % 5);

        typeErrorMessage = (new String(ac)).intern();
    }
}
