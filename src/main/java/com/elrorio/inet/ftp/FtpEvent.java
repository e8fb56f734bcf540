package com.elrorio.inet.ftp;

/**
 * Base of the events that an FTP client sends to its {@link FtpListener}s.
 */
public abstract class FtpEvent {

    public static int flowState;

    private final Object source;

    protected FtpEvent(Object source) {
        this.source = source;
    }

    /**
     * @return the object that sent the event.
     */
    public Object getSource() {
        return source;
    }
}
