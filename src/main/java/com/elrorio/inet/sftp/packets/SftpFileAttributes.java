package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * The attributes of a file as SFTP versions 1 to 3 carry them: a flags word,
 * then each attribute whose flag is set.
 */
public class SftpFileAttributes {

    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;
    public static final int EXTENDED = 0x80000000;

    // Consulted by branches in this package; false selects the normal path
    public static boolean controlFlag;

    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    // Mode 0 (type unknown) while the PERMISSIONS flag is unset
    protected JFilePermissions permissions = new JFilePermissions(0);
    protected long atime;
    protected long mtime;

    /**
     * Reads attributes from an {@link InputStream}. Extended attributes are
     * read past and dropped.
     *
     * @return the attributes read
     * @exception IOException if an I/O error occurs
     */
    public static SftpFileAttributes readFrom(InputStream in) throws IOException {
        Checks.notNull(in);
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((attrs.flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & PERMISSIONS) != 0) {
            attrs.permissions = new JFilePermissions(SshUint32.readIntFrom(in));
        }
        if ((attrs.flags & ACMODTIME) != 0) {
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        if ((attrs.flags & EXTENDED) != 0) {
            for (long count = SshUint32.readLongFrom(in); count > 0; count--) {
                SshString.readByteArrayFrom(in);
                SshString.readByteArrayFrom(in);
            }
            attrs.flags &= ~EXTENDED;
        }
        return attrs;
    }

    /**
     * Returns the attributes of a file; those the file cannot tell are left out.
     *
     * @return the attributes of the file
     */
    public static SftpFileAttributes forFile(JFile file) {
        Checks.notNull(file);
        SftpFileAttributes attrs = new SftpFileAttributes();
        try {
            attrs.size = file.getFilesize();
            attrs.flags |= SIZE;
        } catch (IOException e) {
        }
        try {
            int owner = Integer.parseInt(file.getOwner());
            attrs.gid = Integer.parseInt(file.getGroup());
            attrs.uid = owner;
            attrs.flags |= UIDGID;
        } catch (IOException | NumberFormatException e) {
        }
        try {
            attrs.permissions = file.getPermissions();
            attrs.flags |= PERMISSIONS;
        } catch (IOException e) {
        }
        try {
            long accessTime = file.getAccessTime();
            attrs.mtime = file.getModificationTime();
            attrs.atime = accessTime;
            attrs.flags |= ACMODTIME;
        } catch (IOException e) {
        }
        return attrs;
    }

    /**
     * Sets the owner, group and permissions held here on a file. Size and
     * times cannot be set through {@link JFile} and are left as they are.
     *
     * @exception UncheckedIOException if the file refuses an attribute
     */
    public void setupFileAttributes(JFile file) {
        Checks.notNull(file);
        try {
            if ((flags & UIDGID) != 0) {
                file.setOwner(Integer.toString(uid));
                file.setGroup(Integer.toString(gid));
            }
            if ((flags & PERMISSIONS) != 0) {
                file.setPermissions(permissions);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public long getSize() {
        return size;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
        flags |= UIDGID;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
        flags |= UIDGID;
    }

    public JFilePermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(JFilePermissions permissions) {
        Checks.notNull(permissions);
        this.permissions = permissions;
        flags |= PERMISSIONS;
    }

    public long getAtime() {
        return atime;
    }

    public long getMtime() {
        return mtime;
    }

    /**
     * Writes these attributes to an {@link OutputStream}.
     *
     * @exception IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions.getMode(), out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
    }
}
