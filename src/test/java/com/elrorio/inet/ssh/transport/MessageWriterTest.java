/*
 * Checks that writeLine sends the text's bytes followed by CR LF.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MessageWriterTest {

    @Test
    public void writesALineAsItsBytesEndedByCrLf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the stream is given; the other three arguments are null.
        new MessageWriter(out, null, null, null).writeLine("SSH-2.0-test");
        assertEquals("SSH-2.0-test\r\n", out.toString("US-ASCII"));
    }
}
