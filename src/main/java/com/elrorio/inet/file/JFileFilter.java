package com.elrorio.inet.file;

/**
 * Chooses files, e.g. of a directory listing.
 */
public interface JFileFilter {

    /**
     * Returns <code>true</code> if the file is chosen.
     *
     * @return <code>true</code> if the file is chosen
     */
    boolean accept(JFile file);
}
