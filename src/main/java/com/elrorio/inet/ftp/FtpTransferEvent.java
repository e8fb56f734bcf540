package com.elrorio.inet.ftp;

/**
 * A file transfer that has ended.
 */
public abstract class FtpTransferEvent extends FtpEvent {

    private final String path;
    private final long bytes;
    private final long time;

    protected FtpTransferEvent(Object source, String path, long bytes, long time) {
        super(source);
        this.path = path;
        this.bytes = bytes;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the number of bytes transferred.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * @return the time the transfer took, in milliseconds.
     */
    public long getTime() {
        return time;
    }
}
