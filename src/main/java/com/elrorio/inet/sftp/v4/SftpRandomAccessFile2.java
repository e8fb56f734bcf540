package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Checks;

/**
 * A random access file for SFTP version 4: it opens the file with version 4 attributes.
 */
public class SftpRandomAccessFile2 extends SftpRandomAccessFile {

    // Consulted by branches in this package; zero selects the normal path
    public static int controlState;

    private static byte[] openHandle(SftpFile4 file, JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        Checks.notNull(file);
        Checks.notNull(flags);
        Checks.notNull(mask);
        return ((SftpClient4) file.getFileSystem()).open(file.getPath(), flags, mask, new SftpFileAttributes2());
    }

    /**
     * Object constructor.
     *
     * @param file SFTP file
     * @param flags open flags
     * @param mask access mask
     * @throws SftpException if the file cannot be opened
     */
    public SftpRandomAccessFile2(SftpFile4 file, JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        super(openHandle(file, flags, mask), (SftpClient4) file.getFileSystem());
        this.file = file;
    }
}
