/*
 * An FtpEvent with a final host string; its source object is kept by FtpEvent.
 */
package com.elrorio.inet.ftp;

public class FtpDisconnectedEvent extends FtpEvent {

    private final String host;

    public FtpDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
