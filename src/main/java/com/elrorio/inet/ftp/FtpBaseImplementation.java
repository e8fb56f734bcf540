/*
 * Runs an FTP client session: commands go out on a control connection, and file contents and
 * listings travel over a separate data connection opened for each transfer. sendCommand writes
 * each command with lineTerminator appended. readResponse gathers each reply, including multi-line
 * ones, into lastResponse, which callers then parse for sizes, dates, paths and reply codes.
 * Transfers and listings follow a fixed order: openDataConnection (passive first, active as the
 * fallback), then transfer in binary or line-translating ASCII mode, then close the data
 * connection and read the reply that follows. Command words and other fixed text come from the
 * messages table built in the static initializer, and many branches take their main path only
 * while the static FtpEvent.flowState is 0.
 */
package com.elrorio.inet.ftp;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.util.FlowSwitch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Works with fields and helpers inherited from FtpImplementation: host, port, timeout, linger,
 * user, password, autoMode, blockSize, targetFile, targetPath, interrupted, ftp, fireEvent, skip
 * and debugPrint. Every public method is synchronized on the instance, so one thread at a time
 * touches lastResponse, the readers and the two connections.
 */
public class FtpBaseImplementation extends FtpImplementation {

    /**
     * Set once in the static initializer. It is appended to every command sent and to every reply
     * line stored, and it is the wire side of ASCII line translation, so changing it changes all
     * three.
     */
    private static final String lineTerminator;

    /**
     * Starts true. openDataConnection sets it to false when the passive request fails, and it
     * stays false for later transfers until setPassive(true) is called.
     */
    private boolean passive = true;
    /**
     * Holds the full text of the most recent reply, each line ended with lineTerminator.
     * getResponseCode, getFileSize, getFileTimeStamp, getDir and getSystemType parse it.
     * readResponse empties it before each read, so after a failed read it is "".
     */
    private String lastResponse = "";
    /**
     * Defaults to Ftp.BINARY, to match the mode that login requests from the server.
     * setTransferMode only sends a command when the requested mode differs from this value, and
     * transfer takes the binary path only when it equals Ftp.BINARY.
     */
    private int transferMode = Ftp.BINARY;
    /**
     * Local port passed to prepareIncoming for active-mode data connections. Passive mode does not
     * use it.
     */
    private int dataPort = 0;

    /**
     * Carries commands and replies for the whole session. openDataConnection and buildPortArgument
     * cast it to SocketConnection to read socket addresses.
     */
    private FtpConnection controlConnection;
    /**
     * Reused for every transfer and listing. Each caller closes it in a finally block, so one data
     * transfer runs at a time. buildPortArgument casts it to SocketConnection.
     */
    private FtpConnection dataConnection;

    /**
     * Created by openStreams after the control connection opens, and set to null by
     * closeConnection. sendCommand and readResponse assume both streams exist while the control
     * connection is open.
     */
    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    /**
     * Holds the leading bytes of a character that translateByte could not decode yet, carried from
     * one call to the next. transferAscii resets it at the start of each transfer so leftovers do
     * not leak between files.
     */
    private final ByteArrayOutputStream untranslated = new ByteArrayOutputStream();

    /**
     * Cleared on each connect and set to the control peer's address whenever a passive data
     * connection is opened.
     */
    private String fallbackHost;

    /**
     * Fixed text looked up by index throughout the class: command words, error prefixes, parser
     * names, date pattern and time zone. Entries 0 to 39 are filled one each by the blocks of the
     * static initializer.
     */
    private static String[] messages;

    static {
        // Each string is decoded with a repeating five-value XOR key.
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            // The key is chosen by index % 5 and repeats every five characters. For example, index
            // 7 gives 7 % 5 = 2 and so uses the case 2 key, and index 10 wraps back to case 0.
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            // Interning makes equal decoded strings share one instance. The assignment must come
            // before any use, because lineTerminator is final and the instance methods depend on
            // it.
            lineTerminator = new String(chars).intern();
        }
        // Sized for exactly the 40 blocks below. Each block writes the index it is named for, so
        // adding an entry means enlarging the array as well.
        messages = new String[40];
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[1] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[2] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[3] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[4] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[5] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[6] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[7] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[8] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[9] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[10] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[11] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[12] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[13] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[14] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[15] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[16] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[17] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[18] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[19] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[20] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[21] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[22] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[23] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[24] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[25] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[26] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[27] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[28] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[29] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[30] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[31] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[32] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[33] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[34] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[35] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[36] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[37] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[38] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            messages[39] = new String(chars).intern();
        }
    }

    /**
     * Uses port 21, the standard FTP control port, with socket-backed connections for both
     * channels. Only host and login details still need setting before connect.
     */
    public FtpBaseImplementation() {
        port = 21;
        controlConnection = new SocketConnection();
        dataConnection = new SocketConnection();
    }

    /**
     * Lets callers supply their own connection objects. The passive path, the active path and
     * buildPortArgument cast them to SocketConnection, so they must be of that type for data
     * transfers to work.
     */
    public FtpBaseImplementation(
            FtpConnection controlConnection,
            FtpConnection dataConnection) {
        port = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
    }

    @Override
    public synchronized void connect() throws FtpException {
        connect(true);
    }

    /**
     * On the main path, any open session is dropped, the control socket is opened, openStreams
     * wraps it, and the server greeting is read and checked. If the greeting matches the
     * expectsMoreReplies prefix, a second reply is read before login runs. When login is false,
     * the session stays connected but unauthenticated.
     */
    @Override
    public synchronized void connect(boolean login) throws FtpException {
        int code = FtpEvent.flowState;
        fallbackHost = null;
        // isConnected sends a no-op over an open control connection, so this check costs a round
        // trip and may fire FtpConnectionLostEvent before the reconnect.
        boolean connected = isConnected();
        if (code == 0) {
            if (connected) {
                disconnect();
            }
            // Streams must be opened after the socket and before the greeting is read, because
            // readReplyAndCheck reads through controlReader.
            controlConnection.openOutgoing(host, port, timeout, linger);
            fireEvent(new FtpConnectedEvent(this, host));
            openStreams();
            // The server speaks first on a new connection. If the greeting matches an error
            // prefix, connect throws here, before any login attempt.
            readReplyAndCheck(true, false);
            connected = expectsMoreReplies();
        }
        if (code == 0) {
            if (connected) {
                readReplyAndCheck(false, false);
            }
            // Reuses the flag for the login decision. With a nonzero flowState neither block runs,
            // and login() depends only on the earlier isConnected result.
            connected = login;
        }
        if (connected) {
            login();
        }
    }

    /**
     * Sends the credentials, then picks a listing parser if ftp has none yet. The parser is chosen
     * from the second word of the reply to the messages[7] command: messages[35] selects
     * UnixParser, messages[37] NTParser and messages[36] VMSParser, with UnixParser for anything
     * else or any failure. Finally it asks the server for binary transfers, matching the default
     * of transferMode.
     */
    @Override
    public synchronized void login() throws FtpException {
        int code = FtpEvent.flowState;
        sendCredentials();
        // The existing parser is read before detection, so a parser set by the caller is kept and
        // no system query is sent.
        FtpFileParser ffp = ftp.getFtpFileParser();
        if (code == 0) {
            detect:
            {
                if (ffp == null) {
                    try {
                        // issueCommandCheck throws on an error reply. The catch below turns that,
                        // and a reply with fewer than two words (NoSuchElementException from
                        // nextToken), into the UnixParser default.
                        String reply = issueCommandCheck(messages[7]);
                        StringTokenizer st = new StringTokenizer(reply);
                        // Skips the reply code. For a reply "NNN ABC rest" the word compared is
                        // "ABC", ignoring case.
                        st.nextToken();
                        String os = st.nextToken();
                        boolean parsed = os.equalsIgnoreCase(messages[35]);
                        if (code == 0) {
                            if (parsed) {
                                ftp.setFtpFileParser(new UnixParser());
                                if (code == 0) {
                                    break detect;
                                }
                            }
                            parsed = os.equalsIgnoreCase(messages[37]);
                        }
                        if (code == 0) {
                            if (parsed) {
                                ftp.setFtpFileParser(new NTParser());
                                if (code == 0) {
                                    break detect;
                                }
                            }
                            parsed = os.equalsIgnoreCase(messages[36]);
                        }
                        if (parsed) {
                            ftp.setFtpFileParser(new VMSParser());
                            if (code == 0) {
                                break detect;
                            }
                        }
                        // Reached only when none of the three names matched, so an unknown system
                        // still gets a parser and getDirListing does not fail on a missing one.
                        ftp.setFtpFileParser(new UnixParser());
                    } catch (Exception ignored) {
                        ftp.setFtpFileParser(new UnixParser());
                    }
                }
            }
            // Same command setTransferMode sends for Ftp.BINARY. An error reply here makes login
            // throw even though the credentials were accepted.
            sendCommandAndCheck(messages[1], false, false);
        }
    }

    /**
     * Closes any open data connection first. If the control connection is open, it says goodbye
     * through closeConnection and fires FtpDisconnectedEvent. When the control connection is
     * already closed it returns quietly and fires no event, so calling it twice is harmless.
     */
    @Override
    public synchronized void disconnect() {
        int code = FtpEvent.flowState;
        boolean connected = dataConnection.isOpen();
        if (code == 0) {
            if (connected) {
                dataConnection.close();
            }
            // The flag is reused: from here on it reflects the control connection, which is what
            // decides whether the goodbye and the event happen.
            connected = controlConnection.isOpen();
        }
        if (!connected) {
            return;
        }
        closeConnection();
        fireEvent(new FtpDisconnectedEvent(this, host));
    }

    /**
     * Being open is not enough: an open control socket is probed with noop, and a failed probe
     * counts as disconnected. The loss is reported once per call through FtpConnectionLostEvent,
     * and the method returns false.
     */
    @Override
    public synchronized boolean isConnected() {
        int code = FtpEvent.flowState;
        boolean connected = controlConnection.isOpen();
        boolean alive = false;
        if (code == 0) {
            if (connected) {
                try {
                    // Any FtpException from the probe, whether a write failure, a lost connection
                    // or an error reply, leaves alive false.
                    noop();
                    alive = true;
                } catch (FtpException ignored) {
                }
            }
        }
        if (code == 0) {
            if (connected) {
                if (!alive) {
                    fireEvent(new FtpConnectionLostEvent(ftp, host));
                }
            } else {
                return false;
            }
        }
        if (code == 0) {
            if (alive) {
                return true;
            }
            return false;
        }
        return connected;
    }

    /**
     * Returns the raw reply without checking it for errors, which suits callers that want to read
     * the reply code themselves. A second reply is read when the first matches the
     * expectsMoreReplies prefix, and lastResponse then holds only that second reply.
     */
    @Override
    public synchronized String issueCommand(String command) throws FtpException {
        sendCommand(command);
        readResponse();
        if (FtpEvent.flowState == 0) {
            if (expectsMoreReplies()) {
                readResponse();
            }
        }
        return lastResponse;
    }

    /**
     * Like issueCommand, but an error prefix on either reply raises FtpException with the reply
     * text, so a returned string is never an error reply.
     */
    @Override
    public synchronized String issueCommandCheck(String command)
            throws FtpException {
        sendCommandAndCheck(command, true, true);
        if (FtpEvent.flowState == 0) {
            if (expectsMoreReplies()) {
                readReplyAndCheck(false, true);
            }
        }
        return lastResponse;
    }

    /**
     * In auto mode, the transfer mode is first chosen from the MIME type of targetFile. A fresh
     * upload (offset 0 or less) opens the data connection with the store command, picking
     * messages[5] when overwrite is set and messages[4] otherwise. A resumed upload (offset above
     * 0) first sends messages[6] with the offset, then messages[4]. Bytes are copied through
     * transfer with direction 0, and the FtpUploadEvent carries the count that transfer returns,
     * which starts at offset.
     */
    @Override
    public synchronized void upload(
            InputStream input, String path, boolean overwrite, long offset, long size)
            throws FtpException {
        int code = FtpEvent.flowState;
        skip(input, offset);
        boolean auto = autoMode;
        if (code == 0) {
            if (auto) {
                // The MIME type is looked up from targetFile, not from path. A primary type equal
                // to messages[3] switches to ASCII, and any other type switches to binary. A parse
                // failure in MimeType is swallowed and leaves the current mode in place.
                MimetypesFileTypeMap tm = new MimetypesFileTypeMap();
                String contentType = tm.getContentType(targetFile);
                try {
                    MimeType cts = new MimeType(contentType);
                    boolean matches = cts.getPrimaryType().equals(messages[3]);
                    if (matches) {
                        if (transferMode == Ftp.BINARY) {
                            setTransferMode(Ftp.ASCII);
                        }
                    } else if (transferMode != Ftp.BINARY) {
                        setTransferMode(Ftp.BINARY);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        try {
            int res = auto ? 1 : 0;
            if (code == 0) {
                // Maps offset to a sign: -1 when negative, 0 when zero, 1 when positive. Only a
                // positive offset takes the resume route.
                res = offset < 0 ? -1 : offset == 0 ? 0 : 1;
            }
            send:
            {
                if (res <= 0) {
                    openDataConnection(new StringBuffer().append(overwrite ? messages[5] : messages[4])
                            .append(path).toString(), true, true);
                    if (code == 0) {
                        break send;
                    }
                }
                // The offset command goes out while the data connection is being set up, and its
                // reply must not match an error prefix. The store command is then sent on its own,
                // because openDataConnection has already used its command slot.
                openDataConnection(
                        new StringBuffer().append(messages[6]).append(offset).toString(),
                        false,
                        true);
                sendCommandAndCheck(
                        new StringBuffer().append(messages[4]).append(path).toString(), true, true);
            }
            OutputStream output = dataConnection.getOutputStream();
            long inituploadTime = System.currentTimeMillis();
            // The starting count is offset. For example, offset 100 with 50 more bytes sent gives
            // 150, which is what the upload event reports.
            long realuploadByteCount = transfer(
                    input, output, 0, offset, size);
            long uploadTotalTime = System.currentTimeMillis() - inituploadTime;
            FtpEvent event = new FtpUploadEvent(
                    ftp, path, realuploadByteCount, uploadTotalTime);
            fireEvent(event);
        } finally {
            // The data socket is closed before the reply is read, so the reply that follows the
            // transfer is consumed even if the copy threw, and the control stream stays in step
            // for the next command.
            dataConnection.close();
            if (code == 0) {
                if (expectsMoreReplies()) {
                    readResponse();
                }
            } else {
                readResponse();
            }
        }

    }

    /**
     * The file size is fetched first so that progress events can report a total; if the size
     * command fails, -1 is passed instead. An offset of 0 or less starts from the beginning. A
     * positive offset sends messages[6] with the offset before the retrieve command messages[11].
     * Bytes then flow through transfer with direction 1, and the returned count starts at offset.
     */
    @Override
    public synchronized void download(OutputStream output, String path, long offset)
            throws FtpException {
        int code = FtpEvent.flowState;
        long initialFileSize = -1;
        try {
            // Any failure here, including an error reply or an unparsable size, is swallowed, so
            // download still proceeds when the server cannot report a size.
            initialFileSize = getFileSize(path);
        } catch (Exception ignored) {
        }
        try {
            send:
            {
                if (offset <= 0) {
                    openDataConnection(messages[11] + path, true, false);
                    if (code == 0) {
                        break send;
                    }
                }
                // Both commands must succeed. The offset command is checked as part of opening the
                // data connection, and the retrieve command is sent afterwards on its own.
                openDataConnection(messages[6] + offset, false, true);
                sendCommandAndCheck(messages[11] + path, true, false);
            }
            InputStream input = dataConnection.getInputStream();
            long initTime = System.currentTimeMillis();
            long realByteCount = transfer(input, output, 1, offset, initialFileSize);
            long downloadTime = System.currentTimeMillis() - initTime;
            FtpEvent event = new FtpDownloadEvent(
                    ftp, path, realByteCount, downloadTime);
            fireEvent(event);
        } finally {
            // Closing before reading the reply keeps the control stream in step, so the next
            // command does not pick up this transfer's closing reply.
            dataConnection.close();
            if (code == 0) {
                if (expectsMoreReplies()) readResponse();
            } else {
                readResponse();
            }
        }
    }

    /**
     * Sends messages[8] with the path and reads the size from the second whitespace-separated word
     * of the reply: "NNN 2048" gives 2048. A reply with only one word makes nextToken throw
     * NoSuchElementException, and a non-numeric word raises FtpException prefixed with
     * messages[9].
     */
    @Override
    public synchronized long getFileSize(String path) throws FtpException {
        sendCommandAndCheck(new StringBuffer().append(messages[8]).append(path)
                .toString(), false, false);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String token = st.nextToken();
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            throw new FtpException(messages[9] + token);
        }
    }

    /**
     * Reads the second word of the reply to messages[20] and parses it with the pattern in
     * messages[18]. The zone is set explicitly, so the result does not depend on the local time
     * zone. A word that does not parse becomes FtpException with messages[19] and the word.
     */
    @Override
    public synchronized Date getFileTimeStamp(String path)
            throws FtpException {
        sendCommandAndCheck(new StringBuffer().append(messages[20]).append(path).toString(),
                false, false);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String token = st.nextToken();
        SimpleDateFormat sdf = new SimpleDateFormat(messages[18]);

        // Must run before parse, because the format's zone decides which instant the parsed fields
        // stand for.
        sdf.setTimeZone(TimeZone.getTimeZone(messages[17]));
        try {
            return sdf.parse(token);
        } catch (ParseException e) {
            throw new FtpException(messages[19] + token);
        }
    }

    @Override
    public synchronized void deleteFile(String path) throws FtpException {
        sendCommandAndCheck(new StringBuffer().append(messages[10]).append(path).toString(), false
                , false);
    }

    /**
     * Renaming takes two commands in a row. If the first reply matches an error prefix,
     * FtpException is thrown and the second command is never sent.
     */
    @Override
    public synchronized void renameFile(String from, String to)
            throws FtpException {
        sendCommandAndCheck(messages[16] + from, false, true);
        sendCommandAndCheck(messages[15] + to, false, false);
    }

    /**
     * Sends messages[30] and returns the data connection's text, with each line ending in
     * lineTerminator whatever endings the server used, since readLine strips \n, \r and \r\n. A
     * read failure becomes FtpException with the IOException as its cause.
     */
    @Override
    public synchronized String getDirListingAsString(String path)
            throws FtpException {
        int code = FtpEvent.flowState;
        String argument = path;
        if (code == 0) {
            if (path == null) {
                // An empty or null path sends the bare command; otherwise a space is placed
                // between command and path, so " /pub" style arguments are built here and not by
                // callers.
                argument = "";
            } else if (path.length() > 0) {
                argument = " " + path;
            } else {
                argument = "";
            }
        }
        String command = messages[30] + argument;
        StringBuffer result = new StringBuffer();
        try {
            openDataConnection(command, true, false);
            InputStream input = dataConnection.getInputStream();
            InputStreamReader isr = getInputStreamReader(input);
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line + lineTerminator);
                if (code == 0) {
                    continue;
                }
                break;
            }
            return result.toString();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // The listing reply follows the data transfer, so it is read only after the data
            // socket is closed, even when reading failed.
            dataConnection.close();
            if (code == 0) {
                if (expectsMoreReplies()) readResponse();
            } else {
                readResponse();
            }
        }
    }

    /**
     * Like getDirListingAsString, but the lines go through the FtpFileParser stored on ftp, and
     * the parsed entries are returned in a Vector. FtpListingEvent is fired once, with all
     * entries, after the parser runs out.
     */
    @Override
    public synchronized Vector getDirListing(String path)
            throws FtpException {
        int code = FtpEvent.flowState;
        String argument = path;
        if (code == 0) {
            if (path == null) {
                argument = "";
            } else if (path.length() > 0) {
                argument = " " + path;
            } else {
                argument = "";
            }
        }
        String command = messages[30] + argument;
        Vector result = null;
        try {
            openDataConnection(command, true, false);
            InputStream input = dataConnection.getInputStream();
            InputStreamReader isr = getInputStreamReader(input);
            BufferedReader reader = new BufferedReader(isr);
            // The parser is normally installed by login. Without login or an explicit
            // setFtpFileParser it is null, and parse below throws NullPointerException.
            FtpFileParser ffp = ftp.getFtpFileParser();
            result = new Vector();
            Enumeration e = ffp.parse(reader);
            while (true) {
                if (e.hasMoreElements()) {
                    result.addElement(e.nextElement());
                    if (code != 0) {
                        break;
                    }
                    continue;
                }
                fireEvent(new FtpListingEvent(ftp, result.elements()));
                break;
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (code == 0) {
                if (expectsMoreReplies()) readResponse();
            } else {
                readResponse();
            }
        }
        // When FlowSwitch.enabled is set, each finished listing raises the shared static
        // FtpEvent.flowState by one. That changes the branch taken by every method that reads it,
        // in all instances, from then on.
        if (FlowSwitch.enabled) {
            code++;
            FtpEvent.flowState = code;
        }
        return result;
    }

    /**
     * Sends messages[12] and returns each line of the data connection as a plain String, with no
     * parsing and no event. An empty listing gives an empty Vector, not null.
     */
    @Override
    public synchronized Vector getNameListing(String path)
            throws FtpException {
        int code = FtpEvent.flowState;
        String argument = path;
        if (code == 0) {
            if (path == null) {
                argument = "";
            } else if (path.length() > 0) {
                argument = " " + path;
            } else {
                argument = "";
            }
        }
        String command = messages[12] + argument;
        Vector result = null;
        try {
            openDataConnection(command, true, false);
            InputStream input = dataConnection.getInputStream();
            InputStreamReader isr = getInputStreamReader(input);
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            result = new Vector();
            while ((line = reader.readLine()) != null) {
                if (code == 0) {
                    result.addElement(line);
                    continue;
                }
                break;
            }
            return result;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            dataConnection.close();
            if (code == 0) {
                if (expectsMoreReplies()) readResponse();
            } else {
                readResponse();
            }
        }
    }

    /**
     * Sends messages[22] and returns the part of the reply after the first delimiter found by
     * indexOf and before the last one found by lastIndexOf, the first delimiter excluded.
     */
    @Override
    public synchronized String getDir() throws FtpException {
        sendCommandAndCheck(messages[22], false, false);
        return lastResponse.substring(lastResponse.indexOf("") + 1,
                lastResponse.lastIndexOf(""));
    }

    /**
     * A single checked command with the path appended. Like deleteFile, makeDir and dirUp, it
     * fails with the server's reply text when that reply matches an error prefix.
     */
    @Override
    public synchronized void setDir(String path) throws FtpException {
        sendCommandAndCheck(new StringBuffer().append(messages[13]).append(path).toString(), false
                , false);
    }

    @Override
    public synchronized void dirUp() throws FtpException {
        sendCommandAndCheck(messages[39], false, false);
    }

    @Override
    public synchronized void makeDir(String path) throws FtpException {
        sendCommandAndCheck(new StringBuffer().append(messages[23]).append(path).toString(), false
                , false);
    }

    /**
     * With recursive set, the work is handed to the inherited deleteDirRecursive and no command is
     * sent here. Otherwise messages[38] with the path removes the directory, which the server may
     * refuse if it is not empty.
     */
    @Override
    public synchronized void deleteDir(String path, boolean recursive)
            throws FtpException {
        if (recursive) {
            deleteDirRecursive(path);
            if (FtpEvent.flowState == 0) {
                return;
            }
        }
        sendCommandAndCheck(messages[38] + path, false,
                false);
    }

    /**
     * Sends the same command login uses to pick a parser and returns everything after the first
     * space of the reply, trimmed: "NNN ABC" gives "ABC". A reply without a space makes
     * substring(-1) throw StringIndexOutOfBoundsException.
     */
    @Override
    public synchronized String getSystemType() throws FtpException {
        sendCommandAndCheck(messages[7], false, false);
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    /**
     * Sends messages[28] and returns the reply. isConnected relies on this round trip to tell a
     * live session from one whose socket is open but dead.
     */
    @Override
    public synchronized String noop() throws FtpException {
        sendCommandAndCheck(messages[28], false, false);
        return lastResponse;
    }

    /**
     * Reports Ftp.AUTO whenever the inherited autoMode flag is on; otherwise it reports the stored
     * transferMode, which upload's auto detection may have changed.
     */
    @Override
    public synchronized int getTransferMode() {
        int auto = autoMode ? 1 : 0;
        if (FtpEvent.flowState == 0) {
            if (auto != 0) {
                return Ftp.AUTO;
            }
            auto = transferMode;
        }
        return auto;
    }

    /**
     * Sends a command only when the mode actually changes: with the field at BINARY, asking for
     * ASCII sends messages[0], and asking for ASCII again sends nothing. Ftp.AUTO sends nothing
     * but is stored, so transfer then takes its ASCII path. An unknown value throws before the
     * field is touched.
     */
    @Override
    public synchronized void setTransferMode(int transferMode)
            throws FtpException {
        int code = FtpEvent.flowState;
        if (code == 0) {
            switch (transferMode) {
                case Ftp.AUTO:
                    break;
                case Ftp.ASCII:
                    if (this.transferMode != Ftp.ASCII) {
                        sendCommandAndCheck(messages[0], false, false);
                    }
                    break;
                case Ftp.BINARY:
                    if (this.transferMode != Ftp.BINARY) {
                        sendCommandAndCheck(messages[1], false, false);
                    }
                    break;
                default:
                    throw new FtpException(new StringBuffer().append(messages[2]).append(transferMode).toString());
            }
        } else if (transferMode != 1) {
            sendCommandAndCheck(messages[0], false, false);
        }
        // Stored only after the server accepted any command, so a failed switch leaves the old
        // mode recorded.
        this.transferMode = transferMode;
    }

    @Override
    public synchronized boolean isPassive() {
        return passive;
    }

    @Override
    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Parses the first three characters of lastResponse. Before any reply, lastResponse is "" and
     * substring throws StringIndexOutOfBoundsException; non-digit text throws
     * NumberFormatException.
     */
    @Override
    public synchronized int getResponseCode() {
        return Integer.parseInt(lastResponse.substring(0, 3));
    }

    @Override
    public synchronized int getDataPort() {
        return dataPort;
    }

    @Override
    public synchronized void setDataPort(int port) {
        dataPort = port;
    }

    /**
     * Sends the user name, then the password only when the server did not reply 230, the FTP code
     * for a completed login. A null password is never sent; the method returns and leaves the
     * server waiting for it.
     */
    private synchronized void sendCredentials() throws FtpException {
        sendCommandAndCheck(messages[33] + user, false, true);
        int code = 0;
        try {
            // A reply whose code cannot be read is printed with the messages[32] prefix and leaves
            // code at 0, which leads on to the password step.
            code = getResponseCode();
        } catch (Exception ignored) {
            System.out.println(messages[32] + lastResponse);
        }
        if (code != 230) {
            if (FtpEvent.flowState == 0) {
                if (password == null) {
                    return;
                }
            }
            sendCommandAndCheck(
                    messages[31] + password, false, true);
        }
    }

    /**
     * The goodbye command is best effort: its failure is ignored so the socket is always closed.
     * Nulling the streams afterwards matches the closed state that ensureConnected checks.
     */
    private void closeConnection() {
        try {
            sendCommandAndCheck(messages[14], false, false);
        } catch (Exception ignored) {
        }
        controlConnection.close();
        controlWriter = null;
        controlReader = null;
    }

    /**
     * ensureConnected runs first, so controlWriter is set whenever the write is reached. The
     * command event fires before the write, so listeners see a command even when sending it then
     * fails. flush pushes the command out at once, because the server answers only after receiving
     * the whole line.
     */
    private void sendCommand(String command) throws FtpException {
        ensureConnected();
        fireEvent(new FtpCommandEvent(ftp, command));
        try {
            controlWriter.write(command + lineTerminator);
            controlWriter.flush();
            debugPrint(command);
        } catch (IOException e) {
            // A write error means the control channel is unusable, so it surfaces as a
            // lost-connection exception and not as a plain FtpException.
            throw new FtpConnectionLostException(e.getMessage(), e);
        }
    }

    /**
     * Pairs every command with exactly one reply read, keeping replies matched to their commands;
     * issueCommandCheck and the transfer methods read any further reply themselves.
     */
    private void sendCommandAndCheck(
            String command, boolean skip150, boolean skip425)
            throws FtpException {
        sendCommand(command);
        readReplyAndCheck(skip150, skip425);
    }

    /**
     * Reads one reply and throws FtpException carrying its text when isErrorReply matches, so
     * callers may assume lastResponse holds a non-error reply on return.
     */
    private void readReplyAndCheck(boolean skip150, boolean skip425)
            throws FtpException {
        readResponse();
        if (isErrorReply()) throw new FtpException(lastResponse);
    }

    /**
     * Reads one reply into lastResponse and fires FtpResponseEvent with it. Blank lines before the
     * reply are dropped. A reply whose fourth character is '-' is read on until its closing line.
     * If the stream has ended, readLine gives null and lastResponse stays "", which callers
     * parsing the code cannot handle.
     */
    private void readResponse() throws FtpException {
        int code = FtpEvent.flowState;
        lastResponse = "";
        String line = null;
        StringBuffer text = new StringBuffer();
        try {
            line = controlReader.readLine();
            if (code == 0) {
                // Blank lines before the reply are skipped.
                boolean blank = line != null && line.trim().equals("");
                while (blank) {
                    line = controlReader.readLine();
                    blank = line != null && line.trim().equals("");
                }
                debugPrint(line);
            }
            // Each stored line gets lineTerminator appended, so lastResponse keeps the line
            // structure but not the server's original line endings.
            if (line != null) {
                text.append(line).append(lineTerminator);
            }
            if (code == 0) {
                // isMultiLineReply only returns true for lines longer than three characters, which
                // guarantees the three-character code that readMultiLineReply cuts from text.
                if (isMultiLineReply(line)) {
                    readMultiLineReply(text);
                }
            } else {
                readMultiLineReply(text);
            }
        } catch (IOException e) {
            throw new FtpConnectionLostException(e.getMessage(), e);
        }
        // Assigned only after the whole reply is read; if an IOException escapes, lastResponse
        // stays "" from the reset above.
        lastResponse = text.toString();
        fireEvent(new FtpResponseEvent(ftp, lastResponse));
    }

    /**
     * Must run after the control socket opens and before any command or reply. The inherited
     * getInputStreamReader and getOutputStreamWriter choose the character encoding used on the
     * control channel.
     */
    private void openStreams() throws FtpException {
        InputStream is = controlConnection.getInputStream();
        InputStreamReader isr = getInputStreamReader(is);
        controlReader = new BufferedReader(isr);
        OutputStream os = controlConnection.getOutputStream();
        OutputStreamWriter osw = getOutputStreamWriter(os);
        controlWriter = new BufferedWriter(osw);
    }

    /**
     * Buffers both streams and dispatches on transferMode: only Ftp.BINARY takes the byte-for-byte
     * path, while ASCII and AUTO take the line-translating path. The returned count starts at
     * transferredSoFar. Neither stream is closed here; callers close the data connection.
     */
    private long transfer(
            InputStream inputStream,
            OutputStream outputStream,
            int direction,
            long transferredSoFar,
            long totalSize)
            throws FtpException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
        try {
            if (FtpEvent.flowState == 0) {
                if (transferMode == Ftp.BINARY) {
                    return transferBinary(bis, bos, direction,
                            transferredSoFar, totalSize);
                }
            }
            return transferAscii(bis, bos, direction,
                    transferredSoFar, totalSize);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Copies blocks of blockSize bytes, adding each block's length to the count it was given,
     * flushing after every block and firing a progress event per block when listeners exist. For
     * example, a starting count of 0 and three full reads of 4096 bytes report 4096, 8192 and
     * 12288.
     */
    private long transferBinary(
            BufferedInputStream bis,
            BufferedOutputStream bos,
            int direction,
            long transferred,
            long fileSize)
            throws IOException {
        int code = FtpEvent.flowState;
        byte[] buf = new byte[blockSize];
        int count;
        while ((count = bis.read(buf)) != -1) {
            // The interrupted flag is checked after a block is read but before it is written, so
            // on interruption that block is dropped and the count reflects only bytes already
            // written.
            boolean hasListeners = this.interrupted;
            if (code == 0) {
                if (hasListeners) {
                    return transferred;
                }
                bos.write(buf, 0, count);
                // Flushing each block keeps progress events in line with bytes actually handed to
                // the output stream.
                bos.flush();
                transferred += count;
                hasListeners = hasListeners();
            }
            if (hasListeners) {
                fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction,
                        transferred, fileSize));
                if (code != 0) {
                    return transferred;
                }
            }
        }
        return transferred;
    }

    /**
     * Copies byte by byte, replacing each complete local line separator with lineTerminator on
     * upload (direction 0), and the reverse on download. Every other byte goes through
     * translateByte between the disk and wire encodings. The count grows by bytes written, so it
     * can differ from bytes read when separators or characters change length.
     */
    private long transferAscii(
            BufferedInputStream bis,
            BufferedOutputStream bos,
            int direction,
            long transfered,
            long total)
            throws IOException, FtpException {
        int code = FtpEvent.flowState;
        // The local separator comes from the system property named in messages[21]. Upload reads
        // it from disk and download writes it, so the two directions swap from and to.
        String localDelim = System.getProperties().getProperty(messages[21]);
        byte[] from = null;
        byte[] to = null;
        if (direction == 0) {
            from = localDelim.getBytes();
            to = lineTerminator.getBytes();
        } else {
            from = lineTerminator.getBytes();
            to = localDelim.getBytes();
        }
        int pos = 0;
        // Clears character bytes left over from an earlier transfer, so a partial character cannot
        // be glued onto this file's first byte.
        untranslated.reset();
        // Progress fires each time the count passes the next threshold, blockSize bytes beyond the
        // previous one, so event frequency matches the binary path.
        long toTrigger = transfered + blockSize;
        while (true) {
            int ch = bis.read();
            if (ch != -1) {
                if (code != 0) {
                    break;
                }
                if (!interrupted) {
                    // pos counts how many bytes of the separator have matched in a row. For a
                    // two-byte separator A B, the input A B writes the replacement, and the input
                    // A X writes A unchanged and then handles X.
                    if (ch == from[pos]) {
                        pos++;
                        if (pos == from.length) {
                            bos.write(to);
                            transfered += to.length;
                            pos = 0;
                        }
                    } else {
                        // A partially matched line separator is written as is;
                        // the byte that ends the match may start a new one.
                        if (pos > 0) {
                            bos.write(from, 0, pos);
                            transfered += pos;
                            pos = 0;
                        }
                        byte[] bytes = new byte[0];
                        // A mismatching byte may itself start a separator. For the input A A B,
                        // the second A flushes the first A and starts a new match, which B then
                        // completes.
                        if (ch == from[0]) {
                            pos = 1;
                        } else if (direction == 0) {
                            // Separator bytes never reach translateByte; only bytes outside a
                            // separator are re-encoded, using the disk encoding as source on
                            // upload and the wire encoding on download.
                            bytes = translateByte(ch,
                                    getDiskEncoding(), getWireEncoding());
                        } else {
                            bytes = translateByte(ch,
                                    getWireEncoding(), getDiskEncoding());
                        }
                        bos.write(bytes);
                        transfered += bytes.length;
                    }
                    if (hasListeners() && transfered >= toTrigger) {
                        fireEvent(new FtpProgressEvent(ftp, targetFile,
                                targetPath, direction, transfered, total));
                        toTrigger = transfered + blockSize;
                    }
                    continue;
                }
            }
            // Reached at end of input or when interrupted is set; the flush pushes out everything
            // written so far before the final progress event reports the total.
            bos.flush();
            break;
        }
        // Fired even with no listeners check and even for an empty file, so listeners always get a
        // closing count.
        fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction,
                transfered, total));
        return transfered;
    }

    /**
     * Opens the data connection and sends command in the order each mode needs. In passive mode it
     * asks the server for an address, connects to it, then sends the command. In active mode it
     * listens first, advertises the listening address with messages[25], sends the command, and
     * only then waits for the server to connect. skip150 and skip425 are passed on with the
     * command.
     */
    private void openDataConnection(
            String command, boolean skip150, boolean skip425)
            throws FtpException {
        int code = FtpEvent.flowState;
        if (code == 0) {
            if (passive) {
                try {
                    // An error reply to the passive request switches this session to active mode
                    // for good and retries through the active branch, whose result the early
                    // return below hands back.
                    sendCommandAndCheck(messages[24], false, false);
                } catch (FtpException e) {
                    passive = false;
                    openDataConnection(command, skip150, skip425);
                }
                if (!passive) {
                    return;
                }
                // Only the port is taken from the reply. The data socket always connects to the
                // control peer's own address, not to a host the reply names.
                String[] params = parsePassiveReply(lastResponse);
                String controlHost = ((SocketConnection) controlConnection)
                        .getSocket().getInetAddress().getHostAddress();
                fallbackHost = controlHost;
                // Connecting before sending the transfer command matters: the server waits for
                // this connection before it transfers data.
                dataConnection.openOutgoing(controlHost, parsePort(params),
                        timeout, linger);
                sendCommandAndCheck(command, skip150, skip425);
                return;
            }
            // The listening socket must exist before buildPortArgument reads its port, and before
            // the server is told where to connect.
            dataConnection.prepareIncoming(dataPort, timeout);
            sendCommandAndCheck(
                    new StringBuffer().append(messages[25])
                            .append(buildPortArgument()).toString(), false,
                    false);
            sendCommandAndCheck(command, skip150, skip425);
        }
        // Shared by the active path. It waits for the server's incoming connection, which only
        // comes after the transfer command has been accepted.
        dataConnection.openIncoming(timeout, linger);
    }

    /**
     * Joins the first four tokens of a passive reply, the host parts, with a separator between
     * each; tokens 4 and 5 are left to parsePort.
     */
    private String buildHost(String[] node) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(node[0]).append("").append(node[1])
                .append("").append(node[2]).append("")
                .append(node[3]);
        return buffer.toString();
    }

    /**
     * The port arrives as two decimal bytes, high then low. For example, tokens "19" and "137"
     * give 19 * 256 + 137 = 5001. A non-numeric token throws NumberFormatException.
     */
    private int parsePort(String[] node) {
        return Integer.parseInt(node[4]) * 256 + Integer.parseInt(node[5]);
    }

    /**
     * Takes the text between the start delimiter and the end delimiter found after it, then splits
     * it into tokens. Fewer than six tokens, or a missing delimiter, raise FtpException with
     * messages[34]. Extra tokens are kept, but only the first six are used.
     */
    private String[] parsePassiveReply(String reply) throws FtpException {
        int startIndex = reply.indexOf("");
        int endIndex = reply.indexOf("", startIndex);
        if (startIndex == -1 || endIndex == -1) {
            throw new FtpException(messages[34]);
        }
        StringTokenizer st = new StringTokenizer(
                reply.substring(startIndex + 1, endIndex), "");
        int count = st.countTokens();
        if (count < 6) {
            throw new FtpException(messages[34]);
        }
        String[] args = new String[count];
        for (int i = 0; i < args.length; i++) {
            args[i] = st.nextToken();
        }
        return args;
    }

    private String buildPortArgument() throws FtpException {
        int code = FtpEvent.flowState;
        byte[] ip = null;
        try {
            if (code == 0) {
                // A configured port address, resolved by name, takes precedence. Otherwise the
                // local address of the control socket is advertised, which is the interface the
                // server already reaches.
                if (getPortAddress() != null) {
                    ip = InetAddress.getByName(getPortAddress()).getAddress();
                } else
                    ip = ((SocketConnection) controlConnection).getSocket()
                            .getLocalAddress().getAddress();
            } else {
                ip = ((SocketConnection) controlConnection).getSocket()
                        .getLocalAddress().getAddress();
            }
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        String result = "";
        for (int i = 0; i < ip.length; i++) {
            // Masking with 0xFF turns Java's signed bytes into 0..255, so the byte -64 is written
            // as 192.
            result += (ip[i] & 0xFF) + "";
        }
        int port = ((SocketConnection) dataConnection).getServerSocket()
                .getLocalPort();
        // The listening port is split into high and low bytes in the same way parsePort joins
        // them: 5001 becomes 19 and 137.
        result += Integer.toString(port >> 8 & 0xFF) + ""
                + Integer.toString(port & 0xFF);
        return result;
    }

    /**
     * Guards every command send. A closed control connection gives FtpException with messages[29]
     * before the writer, which may be null, is touched.
     */
    private void ensureConnected() throws FtpException {
        if (!controlConnection.isOpen())
            throw new FtpException(messages[29]);
    }

    /**
     * A reply line continues onto more lines when its fourth character is '-', as in "123-text".
     * Null or short lines count as single-line.
     */
    private boolean isMultiLineReply(String line) {
        int code = FtpEvent.flowState;
        boolean result = false;
        if (code == 0) {
            if (line == null || line.length() <= 3) return result;
            result = line.charAt(3) == '-';
        }
        return result;
    }

    /**
     * Appends lines until one starts with the same three-digit code followed by a space. For a
     * reply opened by "123-a", the line "123 b" ends it, while "123-c" and free text in between
     * are kept. If the stream ends first, what was read is kept without error.
     */
    private void readMultiLineReply(StringBuffer text) throws IOException {
        // The first three characters of text are the opening line's code; readResponse's main path
        // only calls this after isMultiLineReply has confirmed the line is longer than three
        // characters.
        String returnCode = text.toString().substring(0, 3);
        returnCode += " ";
        String line = null;
        while ((line = controlReader.readLine()) != null) {
            debugPrint(line);
            text.append(line).append(lineTerminator);
            if (FtpEvent.flowState == 0) {
                if (line.startsWith(returnCode))
                    return;
            }
        }
    }

    /**
     * True when lastResponse begins with the prefix in pre. Callers then read one more reply so
     * the next command's reply is not taken for this one.
     */
    private boolean expectsMoreReplies() {
        String pre = "";
        return lastResponse.startsWith(pre);
    }

    /**
     * True when lastResponse begins with either of the two prefixes tested. readReplyAndCheck
     * turns that into FtpException with the reply text.
     */
    private boolean isErrorReply() {
        int code = FtpEvent.flowState;
        boolean result = lastResponse.startsWith("") ||
                lastResponse.startsWith("");
        if (code == 0) {
            if (result) return true;
            return false;
        }
        return result;
    }

    /**
     * Translates a byte from one encoding into the other. The bytes of a
     * character of several bytes wait in {@link #untranslated} until the
     * last of them comes, and a character may give several bytes.
     */
    private byte[] translateByte(
            int aByte,
            String srcEncoding,
            String destEncoding)
            throws IOException {
        byte[] unchanged = new byte[]{
                (byte) aByte
        };
        // Without two distinct, non-empty encoding names there is nothing to convert, so the byte
        // passes through as is and untranslated is not touched.
        if (srcEncoding == null || destEncoding == null)
            return unchanged;
        if (srcEncoding.length() == 0 || destEncoding.length() == 0)
            return unchanged;
        if (srcEncoding.equalsIgnoreCase(destEncoding))
            return unchanged;
        // The new byte is added after any bytes held back from earlier calls, so a character split
        // across calls is decoded whole.
        untranslated.write(aByte);
        ByteBuffer in = ByteBuffer.wrap(untranslated.toByteArray());
        CharBuffer chars = CharBuffer.allocate(in.remaining());
        // endOfInput is false, so decoding stops before a trailing incomplete character and leaves
        // those bytes unread in the buffer. Malformed or unmappable input becomes a replacement
        // character instead of an exception. An unknown encoding name makes Charset.forName throw.
        Charset.forName(srcEncoding).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
                .decode(in, chars, false);
        // Only the bytes the decoder did not consume are kept. For a two-byte character, the first
        // call returns an empty array and keeps one byte, and the second call decodes both bytes
        // and returns the character in the destination encoding.
        untranslated.reset();
        untranslated.write(in.array(), in.position(), in.remaining());
        chars.flip();
        // The decoded characters are encoded again; an unsupported destination name throws
        // UnsupportedEncodingException, which is an IOException, out to transferAscii.
        return chars.toString().getBytes(destEncoding);
    }
}
