/*
 * Round-trips SFTP file attributes through readFrom and writeTo against bytes built by hand: a
 * flags word, then each present field in a fixed order. Each test checks that reading consumes the
 * whole input and that writing gives back the same bytes, minus any extended pairs.
 */
package com.elrorio.inet.sftp.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;

import org.junit.Test;

public class SftpFileAttributesTest {

    /**
     * The first test passes 0 to 15 straight in as flag words and tests them against these, so it
     * covers every combination only while the four constants are the low four bits.
     */
    private static final int[] FLAGS = {
        SftpFileAttributes.SIZE, SftpFileAttributes.UIDGID, SftpFileAttributes.PERMISSIONS, SftpFileAttributes.ACMODTIME
    };

    // The wire form of the attributes whose flags are set, as the SFTP drafts lay it out
    private static byte[] wire(int flags, boolean extended) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // EXTENDED is added to the word only here, so the flags parameter itself never carries it.
        out.writeInt(extended ? flags | SftpFileAttributes.EXTENDED : flags);
        if ((flags & SftpFileAttributes.SIZE) != 0) {
            // A size wider than 32 bits, so the check fails unless all 64 bits are read.
            out.writeLong(0x123456789L);
        }
        if ((flags & SftpFileAttributes.UIDGID) != 0) {
            out.writeInt(1000);
            out.writeInt(100);
        }
        if ((flags & SftpFileAttributes.PERMISSIONS) != 0) {
            // Octal 0100644: the regular-file type bits plus rw-r--r--.
            out.writeInt(0100644);
        }
        if ((flags & SftpFileAttributes.ACMODTIME) != 0) {
            // The top bit is set, so the test expects atime read as unsigned, 0xF0000000L, not a
            // negative number.
            out.writeInt(0xF0000000);
            out.writeInt(1700000000);
        }
        if (extended) {
            // One extended pair: a count of 1, then type "a@b" and data "xy", each as a length and
            // its bytes.
            out.writeInt(1);
            out.writeInt(3);
            out.writeBytes("a@b");
            out.writeInt(2);
            out.writeBytes("xy");
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsAndWritesEachCombinationOfFlags() throws IOException {
        for (int flags = 0; flags < 16; flags++) {
            ByteArrayInputStream in = new ByteArrayInputStream(wire(flags, false));
            SftpFileAttributes attrs = SftpFileAttributes.readFrom(in);
            // Nothing left over shows that every present field, and only those, was read.
            assertEquals(0, in.available());
            boolean size = (flags & FLAGS[0]) != 0;
            boolean ids = (flags & FLAGS[1]) != 0;
            boolean permissions = (flags & FLAGS[2]) != 0;
            boolean times = (flags & FLAGS[3]) != 0;
            assertEquals(size ? 0x123456789L : 0, attrs.getSize());
            assertEquals(ids ? 1000 : 0, attrs.getUid());
            assertEquals(ids ? 100 : 0, attrs.getGid());
            // Without the permissions field the attributes report ten dashes and an unknown type.
            assertEquals(permissions ? "-rw-r--r--" : "----------", String.valueOf(attrs.getPermissions()));
            assertEquals(permissions ? JFileType.REGULAR : JFileType.UNKNOWN, attrs.getPermissions().getType());
            assertEquals(times ? 0xF0000000L : 0, attrs.getAtime());
            assertEquals(times ? 1700000000L : 0, attrs.getMtime());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            attrs.writeTo(out);
            assertArrayEquals("flags " + flags, wire(flags, false), out.toByteArray());
        }
    }

    @Test
    public void skipsExtendedAttributesAndDropsTheirFlag() throws IOException {
        // The extended pairs are read and discarded, so the written form matches the wire without
        // them.
        int flags = SftpFileAttributes.SIZE | SftpFileAttributes.PERMISSIONS;
        ByteArrayInputStream in = new ByteArrayInputStream(wire(flags, true));
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in);
        assertEquals(0, in.available());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out);
        assertArrayEquals(wire(flags, false), out.toByteArray());
    }

    @Test
    public void settersAddTheirFlag() throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Gid is set before uid, yet the expected output still has uid first in wire order; no
        // size was set, so no SIZE field is expected.
        attrs.setGid(100);
        attrs.setUid(1000);
        attrs.setPermissions(new JFilePermissions(0100644));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out);
        assertArrayEquals(wire(SftpFileAttributes.UIDGID | SftpFileAttributes.PERMISSIONS, false), out.toByteArray());
    }
}
