package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Checks;

import java.io.IOException;

/**
 * A random access file for SFTP.
 *
 */
public class SftpRandomAccessFile implements JRandomAccessFile {

    private static byte[] openHandle(SftpFile file, JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        Checks.notNull(file);
        Checks.notNull(flags);
        Checks.notNull(mask);
        return ((SftpClient)file.getFileSystem()).open(file.getPath(), flags, mask, new SftpFileAttributes());
    }

    /**
     * Object constructor.
     *
     * @param file SFTP file
     * @param flags open flags
     * @param mask access mask
     * @throws SftpException if the file cannot be opened
     */
    public SftpRandomAccessFile(SftpFile file, JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        this(openHandle(file, flags, mask), (SftpClient)file.getFileSystem());
        this.file = file;
    }

    /**
     * Object constructor.
     *
     * @param handle file handle
     * @param client SFTP client
     */
    protected SftpRandomAccessFile(byte handle[], SftpClient client) {
        this.handle = null;
        filePointer = 0L;
        file = null;
        Checks.notNull(handle);
        Checks.notNull(client);
        this.handle = handle;
        this.client = client;
    }

    /**
     * {@link RandomAccessFile#close}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized void close() throws IOException {
        ensureNotClosed();
        try {
            client.close(handle);
            handle = null;
        } catch(SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * {@link RandomAccessFile#getFilePointer}
     *
     */
    public synchronized long getFilePointer() {
        return filePointer;
    }

    /**
     * {@link RandomAccessFile#seek}
     *
     */
    public synchronized void setFilePointer(long filePointer) {
        Checks.notLessThan(filePointer, 0L, (new StringBuffer()).append(strings[0]).append(filePointer).toString());
        this.filePointer = filePointer;
    }

    /**
     * {@link RandomAccessFile#read()}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized int read() throws IOException {
        ensureNotClosed();
        byte buffer[] = new byte[1];
        int count = read(buffer);
        int value = count;
        int mask = -1;
        if(SftpPacket.mode == 0) {
            if(value <= mask)
                return count;
            value = buffer[0];
            mask = 0xff;
        }
        return value & mask;
    }

    /**
     * {@link RandomAccessFile#read(byte[])}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized int read(byte buffer[]) throws IOException {
        ensureNotClosed();
        return read(buffer, 0, buffer.length);
    }

    /**
     * {@link RandomAccessFile#read(byte[],int,int)}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized int read(byte buffer[], int offset, int length) throws IOException {
        ensureNotClosed();
        try {
            byte data[] = client.read(handle, filePointer, length);
            if(data == null)
                return -1;
            int count = length;
            if(SftpPacket.mode == 0) {
                count = (count <= data.length) ? length : data.length;
            }
            System.arraycopy(data, 0, buffer, offset, count);
            filePointer += count;
            return count;
        } catch(SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * {@link RandomAccessFile#write(int)}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized void write(int value) throws IOException {
        ensureNotClosed();
        byte buffer[] = new byte[1];
        buffer[0] = (byte)(value & 0xff);
        write(buffer);
    }

    /**
     * {@link RandomAccessFile#write(byte[])}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized void write(byte buffer[]) throws IOException {
        ensureNotClosed();
        write(buffer, 0, buffer.length);
    }

    /**
     * {@link RandomAccessFile#write(byte[],int,int)}
     *
     * @exception IOException if an I/O error occurs
     */
    public synchronized void write(byte buffer[], int offset, int length) throws IOException {
        ensureNotClosed();
        byte data[] = new byte[length];
        System.arraycopy(buffer, offset, data, 0, data.length);
        try {
            client.write(handle, filePointer, data);
            filePointer += length;
        } catch(SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the file this {@link SftpRandomAccessFile} was opened for.
     *
     * @return the file of this {@link SftpRandomAccessFile}
     *
     */
    public JFile getFile() {
        return file;
    }

    protected void ensureNotClosed() {
        if(handle == null)
            throw new IllegalStateException(strings[1]);
        else
            return;
    }

    protected final SftpClient client;
    protected byte handle[];
    protected long filePointer;
    protected JFile file;

    private static String strings[];

    // Decodes an encoded string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String first = decode("");
        String second = decode("");
        String values[] = {first, second};
        strings = values;
    }
}
