/*
 * An FtpEvent carrying a command string, with its source object kept by FtpEvent's constructor.
 */
package com.elrorio.inet.ftp;

public class FtpCommandEvent extends FtpEvent {

    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
