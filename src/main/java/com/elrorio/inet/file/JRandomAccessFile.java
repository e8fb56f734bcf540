package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A {@link JFile} opened for reading and writing at any position.
 */
public interface JRandomAccessFile {

    void close() throws IOException;

    /**
     * Sets the position of the next read or write.
     */
    void setFilePointer(long filePointer) throws IOException;

    /**
     * Reads up to the length of the buffer.
     *
     * @return the number of bytes read, or -1 at the end of the file
     */
    int read(byte[] buffer) throws IOException;

    void write(int value) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Returns the file this was opened for.
     *
     * @return the file this was opened for
     */
    JFile getFile();
}
