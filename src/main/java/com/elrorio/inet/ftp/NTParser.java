package com.elrorio.inet.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses listings in the format of Windows servers, such as
 * <pre>
 * 03-07-21  12:30PM       &lt;DIR&gt;          docs
 * 12-14-2019  09:05            812 read me.txt
 * </pre>
 * Lines that are no entry are skipped.
 */
public class NTParser extends FtpFileParser {

    private static final Pattern ENTRY = Pattern.compile(
            "\\d{2}[-/]\\d{2}[-/]\\d{2,4}\\s+\\d{1,2}:\\d{2}(?:[AaPp][Mm])?\\s+(<DIR>|\\d+)\\s+(.+)");

    private static final String DIR_MARK = "<DIR>";

    @Override
    protected FtpFile parseLine(String line) {
        Matcher m = ENTRY.matcher(line);
        if (!m.matches()) {
            return null;
        }
        return new FtpFile(m.group(2), m.group(1).equals(DIR_MARK));
    }
}
