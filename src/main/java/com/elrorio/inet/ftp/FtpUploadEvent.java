package com.elrorio.inet.ftp;

/**
 * Sent when a file upload has ended.
 */
public class FtpUploadEvent extends FtpTransferEvent {

    public FtpUploadEvent(Object source, String path, long bytes, long time) {
        super(source, path, bytes, time);
    }
}
