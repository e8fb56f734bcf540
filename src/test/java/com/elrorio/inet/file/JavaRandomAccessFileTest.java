/*
 * Checks that JavaRandomAccessFile writes through to a local file, reads back after a seek, writes
 * a single byte and a slice of an array, and returns -1 at the end.
 */
package com.elrorio.inet.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaRandomAccessFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A JFile proxy whose every method returns null; the test works only with the local file.
     */
    private final JFile file = (JFile) Proxy.newProxyInstance(JFile.class.getClassLoader(),
            new Class[] {JFile.class}, (proxy, method, args) -> null);

    @Test
    public void writesReadsAndSeeks() throws Exception {
        File local = folder.newFile("data");
        JavaRandomAccessFile raf = new JavaRandomAccessFile(file, local, "rw");
        raf.write("hello world".getBytes(StandardCharsets.US_ASCII));
        raf.setFilePointer(6);
        byte[] buffer = new byte[5];
        assertEquals(5, raf.read(buffer));
        assertEquals("world", new String(buffer, StandardCharsets.US_ASCII));
        raf.setFilePointer(0);
        raf.write('J');
        // Writes bytes 2 to 4 of the array, "ava", at offset 1 right after the 'J', so "hello"
        // becomes "Javao".
        raf.write("XXava".getBytes(StandardCharsets.US_ASCII), 2, 3);
        raf.setFilePointer(11);
        // Offset 11 is the file's length, so the read finds no data.
        assertEquals(-1, raf.read(buffer));
        raf.close();
        assertEquals("Javao world", new String(Files.readAllBytes(local.toPath()), StandardCharsets.US_ASCII));
    }
}
