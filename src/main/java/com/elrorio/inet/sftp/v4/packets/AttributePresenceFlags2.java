/*
 * Builds and reads the 32-bit word that marks which attribute fields follow it.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attribute flags of SFTP version 4: which attributes an ATTRS block
 * holds, or which ones a stat request asks for.
 */
public class AttributePresenceFlags2 {

    public static final int SIZE = 0x00000001;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    public static final int SUBSECOND_TIMES = 0x00000100;
    /**
     * This is the sign bit of an int, so a word with it set is negative in Java but still goes out
     * as the same four bytes.
     */
    public static final int EXTENDED = 0x80000000;

    /**
     * Only these fields' setters and readFrom change it. No setter exists for access or modify
     * time, ACL, subsecond times or extended.
     */
    private int flags;

    /**
     * Takes the word exactly as read, unknown bits included.
     */
    public static AttributePresenceFlags2 readFrom(InputStream in) throws IOException {
        AttributePresenceFlags2 presenceFlags = new AttributePresenceFlags2();
        presenceFlags.flags = SshUint32.readIntFrom(in);
        return presenceFlags;
    }

    public AttributePresenceFlags2() {
        flags = 0;
    }

    /**
     * Setters OR in one bit, so calling one twice has no further effect. Example: setSizePresent
     * then setOwnerGroupPresent gives 0x00000081.
     */
    public void setSizePresent() {
        flags |= SIZE;
    }

    public void setPermissionsPresent() {
        flags |= PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= OWNERGROUP;
    }

    /**
     * The whole word goes out as one uint32. There is no getter, so writing is the only way to
     * read it back.
     */
    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
        SshUint32.writeIntTo(flags, out);
    }
}
