/*
 * Models an SSH version line together with any banner lines that arrive before it. The two
 * readFrom methods read lines from a stream or an SshReader and collect every line not starting
 * with prefix into the banner. They then cut the first matching line into version, software
 * version and comments. toString rebuilds that line, and the writeTo methods send the banner first
 * and the line after it. equals, hashCode and compareTo look only at the version field, and equals
 * also pairs compatVersion with altVersion.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements raw Comparable, so compareTo takes an Object and casts it; comparing with anything
 * that is not a ProtocolVersion throws ClassCastException.
 */
public class ProtocolVersion
        implements Comparable {
    private static final String prefix;
    private static final String emptyValue = "";
    private static final String separator = " ";
    private static final String lineEnd;
    private static final String compatVersion;
    private static final String altVersion;
    /**
     * Lines received before the version line, each followed by lineEnd; empty when the version
     * line came first or the object was built locally.
     */
    private final String banner;
    private final String version;
    private final String softVersion;
    /**
     * Text after the first space that follows the software version, or emptyValue when there is no
     * such space.
     */
    private final String comments;
    /**
     * Error messages: entry 0 for a failed checkIndex, entry 1 for input that ended before any
     * version line.
     */
    private static String[] strings;

    static {
        lineEnd = decode("");
        altVersion = decode("");
        prefix = decode("");
        compatVersion = decode("");
        strings = new String[] {decode(""), decode("")};
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the JVM's pooled instance, so decoding the same text twice yields the
        // same object.
        return new String(chars).intern();
    }

    /**
     * Banner lines are joined in arrival order, each with lineEnd after it. Two lines A and B
     * before the version line give the banner A, lineEnd, B, lineEnd.
     */
    public static ProtocolVersion readFrom(InputStream in)

            throws IOException {
        boolean bln = Message.parityFlag;
        Checks.notNull(in);
        String banner = emptyValue;
        String line = ReadUtil.readLine(in);
        while (line != null && !bln) {
            if (line.startsWith(prefix) || bln) {
                break;
            }
            banner += line;
            banner += lineEnd;
            line = ReadUtil.readLine(in);
            if (!bln)
                continue;
        }
        // The stream ended before any line started with prefix, so there is nothing to parse.
        if (!bln && (line == null)) {
            throw new EOFException(strings[1]);
        }
        // Version lies between nameEnd and versionEnd, and the software version runs from
        // versionEnd to the first space after it; a negative boundary is rejected by checkIndex.
        int nameEnd = line.indexOf(emptyValue);
        checkIndex(nameEnd);
        int versionEnd = line.indexOf(emptyValue, nameEnd + 1);
        checkIndex(versionEnd);
        int softEnd = line.indexOf(" ", versionEnd + 1);
        String version = line.substring(nameEnd + 1, versionEnd);
        // With the flag clear, the software version stops at that space, or at the end of the line
        // when there is none.
        String softVersion = line.substring(versionEnd + 1, !bln ? (softEnd > -1) ? softEnd : line.length() : softEnd);
        String comments = (softEnd > -1) ? line.substring(softEnd + 1) : emptyValue;
        return new ProtocolVersion(banner, version, softVersion, comments);
    }

    /**
     * Parses the same way as the stream variant but reads through an SshReader and has no
     * end-of-input check of its own.
     */
    public static ProtocolVersion readFrom(SshReader reader)

            throws IOException {
        boolean parityFlag = Message.parityFlag;
        Checks.notNull(reader);
        String banner = emptyValue;
        String line = reader.readLine();
        String current = line;
        while (!line.startsWith(prefix)) {
            banner += line;
            banner += lineEnd;
            // With the flag clear, current is copied into line on every pass, so both name the
            // same line when the loop exits.
            current = reader.readLine();
            if (parityFlag)
                break;
            line = current;
        }
        int nameEnd = current.indexOf(emptyValue);
        checkIndex(nameEnd);
        int versionEnd = line.indexOf(emptyValue, nameEnd + 1);
        checkIndex(versionEnd);
        int softEnd = line.indexOf(" ", versionEnd + 1);
        String version = line.substring(nameEnd + 1, versionEnd);
        String softVersion = line.substring(versionEnd + 1, !parityFlag ? (softEnd > -1) ? softEnd : line.length() : softEnd);
        String comments = (softEnd > -1) ? line.substring(softEnd + 1) : emptyValue;
        return new ProtocolVersion(banner, version, softVersion, comments);
    }

    /**
     * Turns a missing field boundary (a negative index) into an IOException carrying strings[0].
     */
    private static void checkIndex(int index)
            throws IOException {
        if (index < 0)
            throw new IOException(strings[0]);
    }

    public ProtocolVersion(String banner, String version,
                           String softVersion, String comments) {
        Checks.notNull(banner);
        Checks.notNull(version);
        Checks.notNull(softVersion);
        Checks.notNull(comments);
        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    /**
     * Fills in compatVersion as the protocol version, so only the software version and comments
     * vary.
     */
    public ProtocolVersion(String banner, String softVersion,
                           String comments) {
        this(banner, compatVersion, softVersion, comments);
    }

    /**
     * Empty banner, so writeTo sends only the version line.
     */
    public ProtocolVersion(String softVersion, String comments) {
        this("", softVersion, comments);
    }

    /**
     * Empty comments, so toString adds no separator.
     */
    public ProtocolVersion(String softVersion) {
        this(softVersion, "");
    }

    public String getBanner() {
        return banner;
    }

    public String getVersion() {
        return version;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Appends prefix, version, emptyValue and softVersion in that order, and adds separator plus
     * comments only when comments is not empty. With the flag clear, the built line is returned
     * rather than the bare comments.
     */
    public String toString() {
        boolean parityFlag = Message.parityFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(version);
        buffer.append(emptyValue);
        buffer.append(softVersion);
        String chainVar = comments;
        if (!parityFlag) {
            if (chainVar.length() > 0) {
                buffer.append(separator);
                buffer.append(comments);
            }
            chainVar = buffer.toString();
        }
        return chainVar;
    }

    public boolean equals(Object obj) {
        boolean parityFlag = Message.parityFlag;
        Object other = this;
        if (!parityFlag) {
            if (other == obj) {
                return true;
            }
            other = obj;
            if (!(other instanceof ProtocolVersion)) {
                return false;
            }
        }
        ProtocolVersion protocolVersion = (ProtocolVersion) other;
        // An exact version match decides at once; otherwise the cross-checks below accept the
        // compatVersion and altVersion pair in either order.
        boolean bl = this.version.equals(protocolVersion.version);
        if (parityFlag) {
            return bl;
        }
        if (bl) {
            return true;
        }
        // compatVersion and altVersion are treated as equal to each other
        if (this.version.equals(compatVersion) && protocolVersion.version.equals(altVersion)) {
            return true;
        }
        if (this.version.equals(altVersion) && protocolVersion.version.equals(compatVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Uses only version, the one field equals compares.
     */
    public int hashCode() {
        return version.hashCode();
    }

    /**
     * Double.valueOf throws NumberFormatException for text that is not numeric. Versions compare
     * as numbers, so "2.0" sorts after "1.99", and "1.10" compares equal to "1.1".
     */
    public int compareTo(Object obj) {
        ProtocolVersion other = (ProtocolVersion) obj;
        Double thisVersion = Double.valueOf(version);
        Double otherVersion = Double.valueOf(other.version);
        return thisVersion.compareTo(otherVersion);
    }

    /**
     * Each piece is encoded with getBytes in the platform default charset and written straight to
     * the stream.
     */
    public void writeTo(OutputStream out)

            throws IOException {
        boolean bln = Message.parityFlag;
        Checks.notNull(out);
        String chainVar = banner;
        if (!bln) {
            if (chainVar.length() > 0) {
                String strBanner;
                strBanner = banner;
                // A banner built by readFrom already ends with lineEnd, so this adds one more
                // after it.
                strBanner += lineEnd;
                chainVar = strBanner;
                {
                    byte[] bytes = chainVar.getBytes();
                    out.write(bytes);
                }
            }
            String strPV;
            strPV = toString();
            strPV += lineEnd;
            chainVar = strPV;
        }
        byte[] bytes = chainVar.getBytes();
        out.write(bytes);
    }

    /**
     * SshWriter.writeLine ends each line. The banner goes out as stored, including any lineEnd
     * that readFrom embedded in it.
     */
    public void writeTo(SshWriter writer)

            throws IOException {
        boolean bln = Message.parityFlag;
        Checks.notNull(writer);
        if (!bln) {
            if (banner.length() > 0) {
                writer.writeLine(banner);
            }
            writer.writeLine(toString());
        }
    }
}
