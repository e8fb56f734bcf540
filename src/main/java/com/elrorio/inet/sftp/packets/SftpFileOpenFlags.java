package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl.Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pflags word of an SFTP open request. It carries both the open flags
 * and the read and write access of the open.
 */
public class SftpFileOpenFlags {

    public static final int READ = 0x01;
    public static final int WRITE = 0x02;
    public static final int APPEND = 0x04;
    public static final int CREAT = 0x08;
    public static final int TRUNC = 0x10;
    public static final int EXCL = 0x20;

    // pflags bit, JFileOpenFlags flag
    private static final int[][] OPEN_FLAGS = {
        {APPEND, JFileOpenFlags.APPEND},
        {CREAT, JFileOpenFlags.CREATE},
        {TRUNC, JFileOpenFlags.TRUNCATE},
        {EXCL, JFileOpenFlags.EXCLUSIVE}
    };

    private final int pflags;

    public static SftpFileOpenFlags readFrom(InputStream in) throws IOException {
        return new SftpFileOpenFlags(SshUint32.readIntFrom(in));
    }

    /**
     * Writes the pflags word of the given open flags and access mask.
     *
     * @exception IOException if an I/O error occurs
     */
    public static void writeFlagsTo(JFileOpenFlags flags, Mask mask, OutputStream out) throws IOException {
        Checks.notNull(flags);
        Checks.notNull(mask);
        int pflags = 0;
        if (mask.isSet(Mask.READ_DATA)) {
            pflags |= READ;
        }
        if (mask.isSet(Mask.WRITE_DATA)) {
            pflags |= WRITE;
        }
        for (int i = 0; i < OPEN_FLAGS.length; i++) {
            if (flags.isSet(OPEN_FLAGS[i][1])) {
                pflags |= OPEN_FLAGS[i][0];
            }
        }
        SshUint32.writeIntTo(pflags, out);
    }

    public SftpFileOpenFlags(int pflags) {
        this.pflags = pflags;
    }

    public JFileOpenFlags asOpenFlags() {
        int flags = 0;
        for (int i = 0; i < OPEN_FLAGS.length; i++) {
            if ((pflags & OPEN_FLAGS[i][0]) != 0) {
                flags |= OPEN_FLAGS[i][1];
            }
        }
        return new JFileOpenFlags(flags);
    }

    public Mask asAccessType() {
        int bits = 0;
        if ((pflags & READ) != 0) {
            bits |= Mask.READ_DATA;
        }
        if ((pflags & WRITE) != 0) {
            bits |= Mask.WRITE_DATA;
        }
        return new Mask(bits);
    }
}
