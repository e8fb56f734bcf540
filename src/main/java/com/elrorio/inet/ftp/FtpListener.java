package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Receives the events of an FTP client: connection changes, commands, replies,
 * listings and transfer progress.
 */
public interface FtpListener extends EventListener {

    void ftpEvent(FtpEvent event);
}
