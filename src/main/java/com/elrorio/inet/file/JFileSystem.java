package com.elrorio.inet.file;

/**
 * A tree of {@link JFile}s.
 */
public interface JFileSystem {

    /**
     * Returns the file at the given path.
     *
     * @return the file at the given path
     */
    JFile getFile(String path);

    /**
     * Returns the file of the given name in the given directory.
     *
     * @return the file of the given name in the given directory
     */
    JFile getFile(JFile parent, String name);
}
