package com.elrorio.inet.ftp;

/**
 * Sent when a file download has ended.
 */
public class FtpDownloadEvent extends FtpTransferEvent {

    public FtpDownloadEvent(Object source, String path, long bytes, long time) {
        super(source, path, bytes, time);
    }
}
