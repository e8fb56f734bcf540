package com.elrorio.inet.file;

import com.elrorio.util.Checks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A {@link JRandomAccessFile} over a {@link RandomAccessFile} of the local disk.
 */
public class JavaRandomAccessFile implements JRandomAccessFile {

    protected final JFile file;
    protected final RandomAccessFile randomAccessFile;

    /**
     * Object constructor.
     *
     * @param file the file this is opened for
     * @param localFile the file on the local disk
     * @param mode the mode of {@link RandomAccessFile}: "r", "rw", "rws" or "rwd"
     * @exception IOException if the file cannot be opened
     */
    public JavaRandomAccessFile(JFile file, File localFile, String mode) throws IOException {
        Checks.notNull(file);
        this.file = file;
        this.randomAccessFile = new RandomAccessFile(localFile, mode);
    }

    public void close() throws IOException {
        randomAccessFile.close();
    }

    public void setFilePointer(long filePointer) throws IOException {
        randomAccessFile.seek(filePointer);
    }

    public int read(byte[] buffer) throws IOException {
        return randomAccessFile.read(buffer);
    }

    public void write(int value) throws IOException {
        randomAccessFile.write(value);
    }

    public void write(byte[] buffer) throws IOException {
        randomAccessFile.write(buffer);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        randomAccessFile.write(buffer, offset, length);
    }

    public JFile getFile() {
        return file;
    }
}
