/*
 * Version 3 file handle that follows and creates symbolic links by delegating to its SftpClient3.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.Checks;

public class SftpFile3 extends SftpFile2 {

    public SftpFile3(String fullPath, SftpClient3 client) {
        super(fullPath, client);
    }

    public SftpFile3(SftpFile3 parent, String path, SftpClient3 client) {
        super(parent, path, client);
    }

    protected SftpFile3(SftpFile3 parent, String name, SftpFileAttributes attributes, SftpClient3 client) {
        super(parent, name, attributes, client);
    }

    /**
     * The returned file is built from the target string alone through client.getFile(String), with
     * no parent.
     */
    public JFile getLinkTarget() throws SftpException {
        String target = ((SftpClient3) client).readLink(path);

        return client.getFile(target);
    }

    /**
     * When this path already exists, nothing is sent and the absolute path is not refreshed.
     * Otherwise this file's path is sent as the link path and the argument as its target, and
     * initAbsolutePath runs afterwards.
     */
    public void createNewLink(String link) throws SftpException {
        Checks.checkNotNull(link);
        SftpFile3 file;

        file = this;
        boolean flag = checkFlag != 0;

        if (!flag) {
            if (file.exists()) {
                return;
            }

            ((SftpClient3) client).symlink(path, link);
            file = this;
        }
        file.initAbsolutePath();
    }

    public static int checkFlag = 0;

}
