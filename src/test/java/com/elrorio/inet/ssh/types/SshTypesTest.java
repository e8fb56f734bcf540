/*
 * Writes SSH wire types to a byte stream, compares the bytes with hand-built ones and reads them
 * back, covering uint32, uint64, int64, string, boolean, byte and mpint, plus EOF on short input.
 */
package com.elrorio.inet.ssh.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class SshTypesTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void uint32AndUint64RoundTripEdgeValuesBigEndian() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshUint32.writeLongTo(0L, out);
        SshUint32.writeLongTo(0xFFFFFFFFL, out);
        SshUint32.writeIntTo(0x01020304, out);
        SshUint64.writeLongTo(-1L, out);
        SshInt64.writeLongTo(Long.MIN_VALUE, out);
        byte[] wire = out.toByteArray();
        // Only the first 12 bytes are compared: three big-endian uint32 values; the two 8-byte
        // values follow them.
        assertArrayEquals(bytes(0, 0, 0, 0, 0xff, 0xff, 0xff, 0xff, 1, 2, 3, 4), Arrays.copyOf(wire, 12));

        ByteArrayInputStream in = new ByteArrayInputStream(wire);
        assertEquals(0L, SshUint32.readLongFrom(in));
        // Read as a long, 0xFFFFFFFF stays 4294967295 instead of turning negative.
        assertEquals(0xFFFFFFFFL, SshUint32.readLongFrom(in));
        assertEquals(0x01020304, SshUint32.readIntFrom(in));
        // A uint64 of all ones comes back as -1, since a Java long is signed.
        assertEquals(-1L, SshUint64.readLongFrom(in));
        assertEquals(Long.MIN_VALUE, SshInt64.readLongFrom(in));
        // 28 bytes written and 28 read: 4 + 4 + 4 + 8 + 8.
        assertEquals(-1, in.read());

        byte[] packet = new byte[6];
        // Stores the four bytes at offset 1 and leaves the bytes around them zero.
        SshUint32.store(0xCAFEBABE, packet, 1);
        assertArrayEquals(bytes(0, 0xca, 0xfe, 0xba, 0xbe, 0), packet);
    }

    @Test(expected = EOFException.class)
    public void truncatedUint32IsAnError() throws IOException {
        // Three of the four bytes a uint32 needs.
        SshUint32.readLongFrom(new ByteArrayInputStream(bytes(0, 0, 1)));
    }

    @Test
    public void stringAndBooleanRoundTrip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeStringTo("", out);
        SshString.writeStringTo("ssh-userauth", out);
        SshBoolean.writeBooleanTo(true, out);
        SshBoolean.writeBooleanTo(false, out);
        // Only the low byte, 0xff, is written, which the read near the end sees.
        SshByte.writeIntTo(0x1ff, out);
        byte[] wire = out.toByteArray();
        // An empty string is just a zero length; the next length is 12, for "ssh-userauth".
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0, 12), Arrays.copyOf(wire, 8));

        ByteArrayInputStream in = new ByteArrayInputStream(wire);
        assertEquals("", SshString.readStringFrom(in));
        assertEquals("ssh-userauth", SshString.readStringFrom(in));
        assertTrue(SshBoolean.readBooleanFrom(in));
        assertFalse(SshBoolean.readBooleanFrom(in));
        assertEquals(0xff, in.read());
        assertEquals(-1, in.read());
    }

    // The mpint examples of RFC 4251 section 5
    @Test
    public void mpintMatchesTheRfcExamplesBothWays() throws IOException {
        // Zero is written with no data bytes, 0x80 gains a leading zero so it stays positive, and
        // negative values use two's complement, such as -0x1234 as ed cc.
        BigInteger[] values = {
            BigInteger.ZERO, new BigInteger("9a378f9b2e332a7", 16), BigInteger.valueOf(0x80),
            new BigInteger("-1234", 16), new BigInteger("-deadbeef", 16)
        };
        byte[][] wires = {
            bytes(0, 0, 0, 0),
            bytes(0, 0, 0, 8, 0x09, 0xa3, 0x78, 0xf9, 0xb2, 0xe3, 0x32, 0xa7),
            bytes(0, 0, 0, 2, 0x00, 0x80),
            bytes(0, 0, 0, 2, 0xed, 0xcc),
            bytes(0, 0, 0, 5, 0xff, 0x21, 0x52, 0x41, 0x11)
        };
        for (int i = 0; i < values.length; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshMpint.writeBigIntegerTo(values[i], out);
            assertArrayEquals(values[i].toString(16), wires[i], out.toByteArray());
            assertEquals(values[i], SshMpint.readBigIntegerFrom(new ByteArrayInputStream(wires[i])));
        }
    }
}
