/*
 * Event carrying one reply line or text received from the FTP server.
 */
package com.elrorio.inet.ftp;

public class FtpResponseEvent extends FtpEvent {

    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
