package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshInt64;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * The attributes of a file as SFTP version 4 carries them: a flags word
 * ({@link AttributePresenceFlags2}), the file type, then each attribute whose
 * flag is set. Owner and group are names; times are 64 bit. Sub-second
 * times, the ACL and extended attributes are read past and dropped.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    private static final JFileType[] TYPES = {
        JFileType.REGULAR, JFileType.DIRECTORY, JFileType.SYMLINK, JFileType.SPECIAL, JFileType.UNKNOWN
    };

    protected JFileType type = JFileType.UNKNOWN;
    protected String owner;
    protected String group;
    protected long createTime;

    /**
     * Reads attributes from an {@link InputStream}.
     *
     * @return the attributes read
     * @exception IOException if an I/O error occurs
     */
    public static SftpFileAttributes2 readFrom(InputStream in) throws IOException {
        Checks.notNull(in);
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        int flags = SshUint32.readIntFrom(in);
        int type = ReadUtil.read(in);
        attrs.type = type >= 1 && type <= TYPES.length ? TYPES[type - 1] : JFileType.UNKNOWN;
        if ((flags & AttributePresenceFlags2.SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            attrs.owner = SshString.readStringFrom(in);
            attrs.group = SshString.readStringFrom(in);
        }
        if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            attrs.permissions = new JFilePermissions(SshUint32.readIntFrom(in));
        }
        boolean subsecond = (flags & AttributePresenceFlags2.SUBSECOND_TIMES) != 0;
        if ((flags & AttributePresenceFlags2.ACCESSTIME) != 0) {
            attrs.atime = readTime(in, subsecond);
        }
        if ((flags & AttributePresenceFlags2.CREATETIME) != 0) {
            attrs.createTime = readTime(in, subsecond);
        }
        if ((flags & AttributePresenceFlags2.MODIFYTIME) != 0) {
            attrs.mtime = readTime(in, subsecond);
        }
        if ((flags & AttributePresenceFlags2.ACL) != 0) {
            SshString.readByteArrayFrom(in);
        }
        if ((flags & AttributePresenceFlags2.EXTENDED) != 0) {
            for (long count = SshUint32.readLongFrom(in); count > 0; count--) {
                SshString.readByteArrayFrom(in);
                SshString.readByteArrayFrom(in);
            }
        }
        attrs.flags = flags & ~(AttributePresenceFlags2.SUBSECOND_TIMES | AttributePresenceFlags2.ACL
                | AttributePresenceFlags2.EXTENDED);
        return attrs;
    }

    // Reads an int64 time, and past its nanoseconds if they are present
    private static long readTime(InputStream in, boolean subsecond) throws IOException {
        long time = SshInt64.readLongFrom(in);
        if (subsecond) {
            SshUint32.readLongFrom(in);
        }
        return time;
    }

    /**
     * Returns the attributes of a file; those the file cannot tell are left out.
     *
     * @return the attributes of the file
     */
    public static SftpFileAttributes2 forFile(JFile file) {
        Checks.notNull(file);
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        try {
            attrs.size = file.getFilesize();
            attrs.flags |= AttributePresenceFlags2.SIZE;
        } catch (IOException e) {
        }
        try {
            String fileOwner = file.getOwner();
            attrs.group = file.getGroup();
            attrs.owner = fileOwner;
            attrs.flags |= AttributePresenceFlags2.OWNERGROUP;
        } catch (IOException e) {
        }
        try {
            attrs.permissions = file.getPermissions();
            attrs.type = attrs.permissions.getType();
            attrs.flags |= AttributePresenceFlags2.PERMISSIONS;
        } catch (IOException e) {
        }
        try {
            if (attrs.type == JFileType.UNKNOWN && file.isDirectory()) {
                attrs.type = JFileType.DIRECTORY;
            }
        } catch (IOException e) {
        }
        try {
            attrs.atime = file.getAccessTime();
            attrs.flags |= AttributePresenceFlags2.ACCESSTIME;
        } catch (IOException e) {
        }
        try {
            attrs.createTime = file.getCreationTime();
            attrs.flags |= AttributePresenceFlags2.CREATETIME;
        } catch (IOException e) {
        }
        try {
            attrs.mtime = file.getModificationTime();
            attrs.flags |= AttributePresenceFlags2.MODIFYTIME;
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
            if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
                file.setOwner(owner);
                file.setGroup(group);
            }
            if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
                file.setPermissions(permissions);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JFileType getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Sets owner and group, which version 4 sends together.
     */
    public void setOwnerGroup(String owner, String group) {
        Checks.notNull(owner);
        Checks.notNull(group);
        this.owner = owner;
        this.group = group;
        flags |= AttributePresenceFlags2.OWNERGROUP;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Writes these attributes to an {@link OutputStream}.
     *
     * @exception IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
        SshUint32.writeIntTo(flags, out);
        SshByte.writeIntTo(Arrays.asList(TYPES).indexOf(type) + 1, out);
        if ((flags & AttributePresenceFlags2.SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            SshString.writeStringTo(owner, out);
            SshString.writeStringTo(group, out);
        }
        if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions.getMode(), out);
        }
        if ((flags & AttributePresenceFlags2.ACCESSTIME) != 0) {
            SshInt64.writeLongTo(atime, out);
        }
        if ((flags & AttributePresenceFlags2.CREATETIME) != 0) {
            SshInt64.writeLongTo(createTime, out);
        }
        if ((flags & AttributePresenceFlags2.MODIFYTIME) != 0) {
            SshInt64.writeLongTo(mtime, out);
        }
    }
}
