package com.elrorio.inet.ftp;

/**
 * Signals that the control connection to the server failed while a command was
 * sent or a reply was read.
 */
public class FtpConnectionLostException extends FtpException {

    public FtpConnectionLostException(String message, Throwable cause) {
        super(message, cause);
    }
}
