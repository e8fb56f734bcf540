package com.elrorio.inet.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses listings in the format of <code>ls -l</code>, such as
 * <pre>
 * drwxr-xr-x   2 user  group   4096 Mar  7 12:30 docs
 * -rw-r--r--   1 user  group    812 Dec 14  2019 read me.txt
 * </pre>
 * The group may be missing. A symbolic link is listed under its own name, and
 * lines such as <code>total 12</code> are skipped.
 */
public class UnixParser extends FtpFileParser {

    private static final Pattern ENTRY = Pattern.compile(
            "([-bcdlps])\\S{9,}\\s+\\d+\\s+(?:\\S+\\s+){1,2}\\d+\\s+"
                    + "\\S+\\s+\\d{1,2}\\s+(?:\\d{1,2}:\\d{2}|\\d{4})\\s+(.+)");

    private static final String LINK_ARROW = " -> ";

    @Override
    protected FtpFile parseLine(String line) {
        Matcher m = ENTRY.matcher(line);
        if (!m.matches()) {
            return null;
        }
        char type = m.group(1).charAt(0);
        String name = m.group(2);
        int arrow = name.indexOf(LINK_ARROW);
        if (type == 'l' && arrow > 0) {
            name = name.substring(0, arrow);
        }
        return new FtpFile(name, type == 'd');
    }
}
