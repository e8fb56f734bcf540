/*
 * Checks ReadUtil's line and fixed-length reads on in-memory streams: line endings dropped, empty
 * lines skipped, null at the end, and an exception on short or negative reads.
 */
package com.elrorio.inet.ssh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ReadUtilTest {

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void readsLinesWithoutTerminatorsAndSkipsEmptyOnes() throws IOException {
        InputStream in = stream("banner\r\n\r\nSSH-2.0-x\r\nrest");
        // The empty line between banner and version is skipped, and the last line is returned
        // though it has no terminator.
        assertEquals("banner", ReadUtil.readLine(in));
        assertEquals("SSH-2.0-x", ReadUtil.readLine(in));
        assertEquals("rest", ReadUtil.readLine(in));
        assertNull(ReadUtil.readLine(in));
    }

    @Test
    public void readsUpToTheGivenNewline() throws IOException {
        InputStream in = stream("a;b;;c");
        // With ";" as the newline, the empty piece between the two semicolons is skipped as well.
        assertEquals("a", ReadUtil.readLine(in, ";"));
        assertEquals("b", ReadUtil.readLine(in, ";"));
        assertEquals("c", ReadUtil.readLine(in, ";"));
        assertNull(ReadUtil.readLine(in, ";"));
    }

    @Test
    public void readsExactlyTheGivenLength() throws IOException {
        InputStream in = stream("abcdef");
        assertArrayEquals("abcd".getBytes(), ReadUtil.read(4, in));
        // The single-byte read returns the next byte as an int.
        assertEquals('e', ReadUtil.read(in));
        // A zero length gives an empty array.
        assertArrayEquals(new byte[0], ReadUtil.read(0, in));
    }

    @Test(expected = EOFException.class)
    public void shortDataIsAnEofError() throws IOException {
        ReadUtil.read(4, stream("abc"));
    }

    @Test(expected = EOFException.class)
    public void readingAByteAtTheEndIsAnEofError() throws IOException {
        ReadUtil.read(stream(""));
    }

    @Test(expected = IOException.class)
    public void negativeLengthIsAnError() throws IOException {
        // Any IOException passes this test.
        ReadUtil.read(-1, stream("abc"));
    }
}
