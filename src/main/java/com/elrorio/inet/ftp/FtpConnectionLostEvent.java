/*
 * An FtpEvent holding a host string, fixed at construction; FtpEvent keeps the source.
 */
package com.elrorio.inet.ftp;

public class FtpConnectionLostEvent extends FtpEvent {

    private final String host;

    public FtpConnectionLostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
