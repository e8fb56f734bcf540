package com.elrorio.inet.ftp;

/**
 * Signals that an FTP operation failed: the server refused a command, or the
 * connection or a local stream failed.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
