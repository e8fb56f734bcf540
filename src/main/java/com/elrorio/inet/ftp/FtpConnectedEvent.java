/*
 * An FtpEvent carrying a host string; FtpEvent itself keeps the source object.
 */
package com.elrorio.inet.ftp;

public class FtpConnectedEvent extends FtpEvent {

    private final String host;

    public FtpConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
