package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Checks;

/**
 * A file on an SFTP version 4 server. Its attributes are
 * {@link SftpFileAttributes2}: type, owner and group names and creation time
 * come from them, and new directories and opened files are sent them.
 */
public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String name, SftpClient4 client) {
        super(parent, name, client);
    }

    protected SftpFile4(SftpFile4 parent, String name, SftpFileAttributes2 attrs, SftpClient4 client) {
        super(parent, name, attrs, client);
    }

    /**
     * Returns the type of this file, as its attributes give it.
     *
     * @return the type of this file
     */
    public JFileType getType() throws SftpException {
        return getAttributes().getType();
    }

    /**
     * Returns the name of the owner of this file.
     *
     * @return the owner of this file
     */
    public String getOwner() throws SftpException {
        return getAttributes().getOwner();
    }

    /**
     * Sets the owner of this file.
     */
    public void setOwner(String owner) throws SftpException {
        Checks.notNull(owner);
        SftpFileAttributes2 attributes = getAttributes();
        attributes.setOwnerGroup(owner, attributes.getGroup());
        setAttributes();
    }

    /**
     * Returns the name of the owning group of this file.
     *
     * @return the owning group of this file
     */
    public String getGroup() throws SftpException {
        return getAttributes().getGroup();
    }

    /**
     * Sets the owning group of this file.
     */
    public void setGroup(String group) throws SftpException {
        Checks.notNull(group);
        SftpFileAttributes2 attributes = getAttributes();
        attributes.setOwnerGroup(attributes.getOwner(), group);
        setAttributes();
    }

    /**
     * Returns the creation time of this file.
     *
     * @return the creation time of this file
     */
    public long getCreationTime() throws SftpException {
        return getAttributes().getCreateTime();
    }

    /**
     * Creates a new directory. Does nothing if the directory already exists.
     *
     * @throws SftpException if the directory cannot be created
     */
    public void createNewDirectory() throws SftpException {
        if (exists()) {
            return;
        }
        client.mkdir(path, new SftpFileAttributes2());
        initAbsolutePath();
    }

    /**
     * Returns a random access file of this file opened with the given flags.
     *
     * @return new random access file of this file
     */
    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        Checks.notNull(flags);
        Checks.notNull(mask);
        return new SftpRandomAccessFile2(this, flags, mask);
    }

    private SftpFileAttributes2 getAttributes() throws SftpException {
        ensureAttributesInit();
        return (SftpFileAttributes2) attrs;
    }
}
