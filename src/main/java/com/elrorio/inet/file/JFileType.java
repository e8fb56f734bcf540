package com.elrorio.inet.file;

/**
 * The kinds of {@link JFile}.
 */
public enum JFileType {

    REGULAR, DIRECTORY, SYMLINK, SPECIAL, UNKNOWN
}
