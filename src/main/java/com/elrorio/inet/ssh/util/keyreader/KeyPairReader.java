/*
 * Reads private key records from a text stream and turns each into a KeyPair. findBeginningLine
 * skips lines until the format accepts one, first picking the format from the registry if none was
 * named. readKeyPair then collects lines up to the format's ending line and hands the whole record
 * to the format's parser with the passphrase. The chosen format is kept, so later calls on the
 * same reader look only for records of that format.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.util.Vector;

public class KeyPairReader {

    private static String[] messages;
    private final BufferedReader reader;
    private String name;
    private KeyPairRecordFormat format;

    // Error messages are stored XOR-encoded.
    static {
        String[] s = new String[2];
        String[] encoded = { "", "" };
        int[] key = { 61, 77, 72, 114, 20 };
        for(int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            s[n] = new String(chars).intern();
        }
        messages = s;
    }

    public KeyPairReader(InputStream inputStream) { this("", inputStream); }

    public KeyPairReader(String filename) throws IOException { this(new FileInputStream(filename)); }

    public KeyPairReader(String formatName, InputStream inputStream) {
        Checks.notNull(formatName);
        Checks.notNull(inputStream);
        reader = new BufferedReader(new InputStreamReader(inputStream));
        name = formatName;
        // Null when no format is registered under formatName, in which case findBeginningLine
        // picks one from the lines it reads.
        format = FormatRegistry.getInstance().getFormatInstanceFor(formatName);
    }

    public KeyPairReader(String formatName, String fileName) throws IOException { this(formatName, new FileInputStream(fileName)); }

    /**
     * Synchronized because successive calls share the reader's position and the format field; a
     * stream that ends before the ending line raises FormatException with messages[1].
     */
    synchronized public KeyPair readKeyPair(String passPhrase) throws IOException, FormatException {
        boolean b = KeyPairRecordFormat.enabled;
        String beginningLine = findBeginningLine();
        Vector record = new Vector();
        record.add(beginningLine);
        String endingLine = format.getEndingLineFor(beginningLine);
        String s = null;
        while((s = reader.readLine()) != null) {
            if(b == true) {
                break;
            }
            if(s.equals(endingLine)) {
                break;
            }
            record.add(s);
        }
        if(s != null) {
            record.add(endingLine);
        } else {
            throw new FormatException(messages[1]);
        }
        // The array holds the beginning line, the body lines and the ending line in file order,
        // which is what the format parsers receive.
        String[] myRecord = (String[]) record.toArray(new String[0]);
        return format.format(myRecord, passPhrase).getKeyPair();
    }

    public void close() throws IOException { reader.close(); }

    /**
     * Lines before the beginning line are read and discarded; reaching the end of the stream
     * without one throws FormatException with messages[0].
     */
    private String findBeginningLine() throws IOException, FormatException {
        boolean b = KeyPairRecordFormat.enabled;
        String s = null;
        FormatRegistry instance = FormatRegistry.getInstance();
        s = reader.readLine();
        while(s != null) {
            if(format == null) {
                format = instance.getFormatFor(s);
                if(b != true && format != null) {
                    break;
                }
            } else if(b != true && format.isMyBeginningLine(s)) {
                break;
            }
            s = reader.readLine();
            if(b == true) {
                break;
            }
        }
        if(b != true && s == null) {
            throw new FormatException(messages[0]);
        }
        return s;
    }

}
