/*
 * File handle for protocol version 2 whose rename is carried out by the owning SftpClient2.
 * renameTo sends the request with this handle's current path. After the request returns, the
 * handle adopts the destination's path as its own, so it then names the moved file.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

public class SftpFile2 extends SftpFile {

    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parent, String path, SftpClient2 client) {
        super(parent, path, client);
    }

    protected SftpFile2(SftpFile2 parent, String name, SftpFileAttributes attrs, SftpClient2 client) {
        super(parent, name, attrs, client);
    }

    /**
     * The destination supplies only its path string, and it must be an SftpFile, which is checked
     * before anything is sent; the cast of client holds because every constructor takes an
     * SftpClient2.
     */
    public void renameTo(JFile dest) throws SftpException {
        boolean toggle = SftpClient2.dispatchToggle;
        Assert.notNull(dest);
        Assert.isTrue(dest instanceof SftpFile, fileTypeMessage);

        String destPath = dest.getPath();
        ((SftpClient2) client).rename(path, destPath);
        // Assigned only after rename returns, so if the request throws an SftpException the handle
        // keeps its old path.
        path = destPath;
        if (Assert.flag) {
            SftpClient2.dispatchToggle = !toggle;
        }
    }

    private static String fileTypeMessage;
    // XOR-decoded at class load
    static {
        char ac[];
        int j = (ac = "".toCharArray()).length;
        for (int i = 0; j > i; i++)
            ac[i] ^= "ff\004n%".charAt(i % 5);

        fileTypeMessage = (new String(ac)).intern();
    }
}
