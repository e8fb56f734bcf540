/*
 * Extends IOException, so SFTP failures pass through IOException throws clauses.
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP operation failed.
 */
public class SftpException extends IOException {

    public SftpException(String message) {
        super(message);
    }
}
