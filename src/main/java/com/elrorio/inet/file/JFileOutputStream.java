package com.elrorio.inet.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a {@link JFile} from its start; the file is created, or emptied if it exists.
 */
public class JFileOutputStream extends OutputStream {

    private final JRandomAccessFile file;

    public JFileOutputStream(JFile file) throws IOException {
        this.file = file.getRandomAccessFile(new JFileOpenFlags(JFileOpenFlags.CREATE | JFileOpenFlags.TRUNCATE),
                                             new JAcl.Mask(JAcl.Mask.WRITE_DATA));
    }

    public void write(int value) throws IOException {
        file.write(value);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }

    public void close() throws IOException {
        file.close();
    }
}
