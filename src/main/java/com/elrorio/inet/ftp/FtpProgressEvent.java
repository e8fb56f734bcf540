package com.elrorio.inet.ftp;

/**
 * Sent while a file is transferred.
 */
public class FtpProgressEvent extends FtpEvent {

    private final String file;
    private final String path;
    private final int direction;
    private final long transferred;
    private final long total;

    /**
     * @param direction
     *            0 for an upload, 1 for a download.
     * @param total
     *            the size of the file, or -1 if it is not known.
     */
    public FtpProgressEvent(Object source, String file, String path, int direction, long transferred,
            long total) {
        super(source);
        this.file = file;
        this.path = path;
        this.direction = direction;
        this.transferred = transferred;
        this.total = total;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public int getDirection() {
        return direction;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
