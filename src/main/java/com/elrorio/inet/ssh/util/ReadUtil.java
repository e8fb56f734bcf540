/*
 * Blocking stream helpers that read exact byte counts or text lines. End of stream becomes
 * EOFException for the exact reads and a null or partial line for the line readers. Bytes map
 * one-to-one onto chars 0 to 255 with no charset decoding.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil
{
    public static int read(InputStream in) throws IOException
    {
        Assert.notNull(in);
        int val = in.read();
        if (val == -1) throw new EOFException();
        return val;
    }

    public static void read(byte[] b, int off, int len, InputStream in) throws IOException
    {
        Assert.notNull(in);

        int pos = 0;
        while (pos < len)
        {
            // InputStream.read may return fewer bytes than asked, so the loop continues from pos
            // until len bytes are filled.
            int read = in.read(b, off + pos, len - pos);
            if (read < 0) throw new EOFException();
            pos = pos + read;
        }
    }

    public static void read(byte[] b, InputStream in) throws IOException
    {
        read(b, 0, b.length, in);
    }

    public static byte[] read(int length, InputStream in) throws IOException
    {
        Assert.notNull(in);
        if (length < 0) throw new IOException("Invalid data length: " + length);

        // grow the buffer only as data actually arrives
        byte[] chunk = new byte[Math.min(length, 8192)];
        // Chunks are at most 8192 bytes, so a length of 20000 is read as 8192, 8192 and 3616. A
        // length of 0 gives an empty chunk, skips the loop and returns an empty array.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            read(chunk, 0, n, in);
            buf.write(chunk, 0, n);
            remaining = remaining - n;
        }
        return buf.toByteArray();
    }

    public static String readLine(InputStream in, String newline) throws IOException
    {
        Assert.notNull(in);
        Assert.notNull(newline);

        StringBuffer lineBuf = new StringBuffer();
        do
        {
            try
            {
                lineBuf.append((char)(read(in) & 0xff));

                // The whole buffer is searched after every byte, so a multi-character newline is
                // found once its last character arrives.
                int pos = lineBuf.toString().indexOf(newline);
                // A match at position 0 means the newline came before any text, so leading
                // newlines are discarded. With "\r\n" and input "\r\nab\r\n", the buffer clears at
                // the first "\n", then "ab" is returned when the second newline completes at
                // position 2.
                if (pos == 0)
                {
                    lineBuf.delete(pos, lineBuf.length());
                }

                if (pos > 0)
                {
                    lineBuf.delete(pos, lineBuf.length());
                    break;
                }
            }
            catch (EOFException e)
            {
                // At end of stream a partial line without a newline is returned; an empty buffer
                // yields null.
                break;
            }
        }
        while (true);

        return lineBuf.length() > 0 ? lineBuf.toString() : null;
    }

    public static String readLine(InputStream in) throws IOException
    {
        Assert.notNull(in);

        StringBuffer lineBuf = new StringBuffer();
        do
        {
            try
            {
                char c = (char)(read(in) & 0xff);
                // Carriage returns are dropped anywhere in the line, not only before a line feed.
                if (c == '\r') continue;
                if (c == '\n')
                {
                    // empty lines are skipped
                    if (lineBuf.length() > 0) break;
                    continue;
                }
                lineBuf.append(c);
            }
            catch (EOFException e)
            {
                break;
            }
        }
        while (true);

        return lineBuf.length() > 0 ? lineBuf.toString() : null;
    }

    protected ReadUtil()
    {
    }
}
