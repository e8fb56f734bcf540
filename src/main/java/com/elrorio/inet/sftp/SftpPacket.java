package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class of SFTP packets.
 *
 */
public abstract class SftpPacket {

    private static final String readMethodName;
    static Class readerClass;
    private static final Class[] readParamTypes;
    private static String separator = decode(toChars(""));
    // Consulted by branches in this package; zero selects the normal path
    public static int mode;

    /**
     * Reads an {@link SftpPacket} from an {@link InputStream}.
     *
     * @return {@link SftpPacket} read from {@link InputStream}
     *
     */
    public static SftpPacket readFrom(InputStream stream, Class packetClass) throws SftpException {
        try {
            Method method = packetClass.getMethod(readMethodName, readParamTypes);
            SftpPacket packet = (SftpPacket)method.invoke(null, new Object[] {
                stream
            });
            return packet;
        } catch(InvocationTargetException e) {
            Throwable target = e.getTargetException();
            throw new SftpException((new StringBuffer()).append(target.getClass().getName()).append(separator).append(target.getMessage()).toString());
        } catch(Exception e) {
            throw new SftpException((new StringBuffer()).append(e.getClass().getName()).append(separator).append(e.getMessage()).toString());
        }
    }

    /**
     * Reads an {@link SftpPacket} from an {@link SshReader}.
     *
     * @return {@link SftpPacket} read from {@link SshReader}
     *
     */
    public static SftpPacket readFrom(SshReader reader, Class packetClass) throws SftpException {
        try {
            Method method = packetClass.getMethod(readMethodName, readParamTypes);
            SftpPacket packet = (SftpPacket)method.invoke(null, new Object[] {
                reader
            });
            return packet;
        } catch(InvocationTargetException e) {
            Throwable target = e.getTargetException();
            throw new SftpException((new StringBuffer()).append(target.getClass().getName()).append(separator).append(target.getMessage()).toString());
        } catch(Exception e) {
            throw new SftpException((new StringBuffer()).append(e.getClass().getName()).append(separator).append(e.getMessage()).toString());
        }
    }

    /**
     * Object constructor.
     *
     * @param type packet type
     */
    protected SftpPacket(int type) {
        id = 0L;
        this.type = type;
    }

    /**
     * Returns the type of this {@link SftpPacket}.
     *
     * @return SftpPacket type
     */
    public int getType() {
        return type;
    }

    protected final int type;

    /**
     * Sets the id of this {@link SftpPacket}.
     *
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
    }

    protected long id;

    /**
     * Returns this {@link SftpPacket} identifier.
     *
     * @return this {@link SftpPacket} identifier
     */
    public long getId() {
        return id;
    }

    /**
     * Writes this {@link SftpPacket} to an {@link OutputStream}.
     *
     * @param stream {@link OutputStream} for binary packet writing
     * @exception IOException if an I/O error occurs
     */
    public void writeTo(OutputStream stream) throws IOException {
        Checks.notNull(stream);
        SshByte.writeIntTo(type, stream);
        SshUint32.writeLongTo(id, stream);
    }

    /**
     * Writes this {@link SftpPacket} to an {@link SshWriter}.
     *
     * @param writer {@link SshWriter} for binary packet writing
     * @exception IOException if an I/O error occurs
     */
    public void writeTo(SshWriter writer) throws IOException {
        Checks.notNull(writer);
        writer.writeByte(type);
        writer.writeUint32(id);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Prepares an encoded string constant for decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Decodes an encoded string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        readMethodName = decode(toChars(""));
        readParamTypes = (new Class[] {
            readerClass == null ? (readerClass = loadClass(decode(toChars("")))) : readerClass
        });
    }

}
