package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Turns the lines of a directory listing, in the format of one kind of
 * server, into {@link FtpFile}s.
 */
public abstract class FtpFileParser {

    /**
     * Reads the listing to its end.
     *
     * @return the {@link FtpFile}s of the entries, in listing order; lines that
     *         are no entry are skipped.
     */
    public Enumeration<FtpFile> parse(BufferedReader reader) throws IOException {
        Vector<FtpFile> files = new Vector<FtpFile>();
        String line;
        while ((line = reader.readLine()) != null) {
            FtpFile file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    /**
     * @return the entry the line describes, or <code>null</code> if the line
     *         is no entry.
     */
    protected abstract FtpFile parseLine(String line);
}
