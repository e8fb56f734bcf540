package com.elrorio.inet.ftp;

/**
 * An entry of a remote directory listing.
 */
public class FtpFile {

    private final String filename;
    private final boolean directory;

    public FtpFile(String filename, boolean directory) {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * @return the file name, so that a listing can be handed to
     *         {@link Ftp#mdownload(java.util.Enumeration)}.
     */
    @Override
    public String toString() {
        return filename;
    }
}
