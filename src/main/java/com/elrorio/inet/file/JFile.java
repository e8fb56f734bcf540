package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file or directory of a {@link JFileSystem}.
 */
public interface JFile {

    /**
     * Returns the last part of the path of this file.
     *
     * @return the name of this file
     */
    String getFilename();

    /**
     * Returns the path of this file.
     *
     * @return the path of this file
     */
    String getPath();

    boolean exists() throws IOException;

    boolean isDirectory() throws IOException;

    long getFilesize() throws IOException;

    String getOwner() throws IOException;

    void setOwner(String owner) throws IOException;

    String getGroup() throws IOException;

    void setGroup(String group) throws IOException;

    JFilePermissions getPermissions() throws IOException;

    void setPermissions(JFilePermissions permissions) throws IOException;

    /**
     * Returns the time of the last access, in seconds since the epoch.
     *
     * @return the time of the last access
     */
    long getAccessTime() throws IOException;

    /**
     * Returns the creation time, in seconds since the epoch.
     *
     * @return the creation time
     */
    long getCreationTime() throws IOException;

    /**
     * Returns the time of the last modification, in seconds since the epoch.
     *
     * @return the time of the last modification
     */
    long getModificationTime() throws IOException;

    void createNewDirectory() throws IOException;

    /**
     * Makes this file a link to the given target.
     */
    void createNewLink(JFile target) throws IOException;

    void renameTo(JFile file) throws IOException;

    void delete() throws IOException;

    /**
     * Deletes this file, and a directory with all it holds.
     */
    void deleteRecursive() throws IOException;

    /**
     * Returns the files this directory holds.
     *
     * @return the files this directory holds
     */
    JFile[] listFiles() throws IOException;

    /**
     * Returns the file this link points to.
     *
     * @return the target of this link
     */
    JFile getLinkTarget() throws IOException;

    /**
     * Opens this file for random access.
     *
     * @param flags how to open the file
     * @param mask the access asked for
     * @return the opened file
     */
    JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws IOException;
}
