/*
 * Round-trips version 4 SFTP attributes, where a type byte follows the flags word and owner and
 * group are strings. The first test walks all 64 subsets of six fields while cycling the type; the
 * second adds subsecond times, an ACL and extended pairs, which must be read past and then left
 * out of the written form.
 */
package com.elrorio.inet.sftp.v4.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.file.JFileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SftpFileAttributes2Test {

    /**
     * Bit i of the loop mask selects FLAGS[i], so mask & 1 is size, & 2 owner and group, & 4
     * permissions, and & 8, 16 and 32 the three times.
     */
    private static final int[] FLAGS = {
        AttributePresenceFlags2.SIZE, AttributePresenceFlags2.OWNERGROUP, AttributePresenceFlags2.PERMISSIONS,
        AttributePresenceFlags2.ACCESSTIME, AttributePresenceFlags2.CREATETIME, AttributePresenceFlags2.MODIFYTIME
    };
    private static final JFileType[] TYPES = {
        JFileType.REGULAR, JFileType.DIRECTORY, JFileType.SYMLINK, JFileType.SPECIAL, JFileType.UNKNOWN
    };
    /**
     * Flags that readFrom reads past but writeTo does not write back.
     */
    private static final int DROPPED = AttributePresenceFlags2.SUBSECOND_TIMES | AttributePresenceFlags2.ACL
            | AttributePresenceFlags2.EXTENDED;

    private static void writeString(DataOutputStream out, String value) throws IOException {
        // A string is a 32-bit length followed by one byte per char.
        out.writeInt(value.length());
        out.writeBytes(value);
    }

    // The version 4 wire form of the attributes whose flags are set, as the SFTP drafts lay it out
    private static byte[] wire(int flags, int type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(flags);
        out.writeByte(type);
        if ((flags & AttributePresenceFlags2.SIZE) != 0) {
            out.writeLong(0x123456789L);
        }
        if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            writeString(out, "joe@example.org");
            writeString(out, "staff@example.org");
        }
        if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            out.writeInt(0100640);
        }
        // The three times go in the order of FLAGS[3] to FLAGS[5]; the values test a time beyond
        // 32 bits and a negative one, each followed by a nanosecond int when SUBSECOND_TIMES is
        // set.
        long[] times = {0x100000001L, -2L, 1700000000L};
        for (int i = 0; i < times.length; i++) {
            if ((flags & FLAGS[3 + i]) != 0) {
                out.writeLong(times[i]);
                if ((flags & AttributePresenceFlags2.SUBSECOND_TIMES) != 0) {
                    out.writeInt(999999999);
                }
            }
        }
        if ((flags & AttributePresenceFlags2.ACL) != 0) {
            writeString(out, "acl");
        }
        if ((flags & AttributePresenceFlags2.EXTENDED) != 0) {
            out.writeInt(1);
            writeString(out, "a@b");
            writeString(out, "xy");
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsAndWritesEachCombinationOfFlags() throws IOException {
        for (int mask = 0; mask < 1 << FLAGS.length; mask++) {
            int flags = 0;
            for (int i = 0; i < FLAGS.length; i++) {
                if ((mask & 1 << i) != 0) {
                    flags |= FLAGS[i];
                }
            }
            // The type cycles 1 to 5 with the mask; for mask 7 it is 1 + 7 % 5 = 3, a symlink.
            int type = 1 + mask % TYPES.length;
            ByteArrayInputStream in = new ByteArrayInputStream(wire(flags, type));
            SftpFileAttributes2 attrs = SftpFileAttributes2.readFrom(in);
            assertEquals(0, in.available());
            assertEquals(TYPES[type - 1], attrs.getType());
            assertEquals((mask & 1) != 0 ? 0x123456789L : 0, attrs.getSize());
            // Absent owner and group read as null, not as empty strings.
            assertEquals((mask & 2) != 0 ? "joe@example.org" : null, attrs.getOwner());
            assertEquals((mask & 2) != 0 ? "staff@example.org" : null, attrs.getGroup());
            // Octal 0100640 gives rw-r-----.
            assertEquals((mask & 4) != 0 ? "-rw-r-----" : "----------", String.valueOf(attrs.getPermissions()));
            assertEquals((mask & 8) != 0 ? 0x100000001L : 0, attrs.getAtime());
            assertEquals((mask & 16) != 0 ? -2L : 0, attrs.getCreateTime());
            assertEquals((mask & 32) != 0 ? 1700000000L : 0, attrs.getMtime());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            attrs.writeTo(out);
            assertArrayEquals("flags " + flags, wire(flags, type), out.toByteArray());
        }
    }

    @Test
    public void readsPastSubsecondTimesAclAndExtendedAndDropsTheirFlags() throws IOException {
        int flags = AttributePresenceFlags2.OWNERGROUP | AttributePresenceFlags2.ACCESSTIME
                | AttributePresenceFlags2.CREATETIME | AttributePresenceFlags2.MODIFYTIME;
        // Type 2 is a directory in TYPES.
        ByteArrayInputStream in = new ByteArrayInputStream(wire(flags | DROPPED, 2));
        SftpFileAttributes2 attrs = SftpFileAttributes2.readFrom(in);
        assertEquals(0, in.available());
        // Mtime comes after two other times and their nanoseconds, so reading it right shows each
        // subsecond int was skipped.
        assertEquals(1700000000L, attrs.getMtime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out);
        assertArrayEquals(wire(flags, 2), out.toByteArray());
    }
}
