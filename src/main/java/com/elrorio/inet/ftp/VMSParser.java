package com.elrorio.inet.ftp;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses listings in the format of VMS servers, such as
 * <pre>
 * Directory DISK$USER:[SMITH]
 *
 * DOCS.DIR;1            1/3       7-MAR-2021 12:30:00  [SMITH]  (RWE,RWE,RE,E)
 * README.TXT;2          2/3      14-DEC-2019 09:05:12  [SMITH]  (RWED,RWED,RE,)
 *
 * Total of 2 files, 3/6 blocks.
 * </pre>
 * An entry is named without its version; a directory file (type
 * <code>DIR</code>) is named without its type. A name too long for its column
 * stands alone on its line and the rest of the entry follows on the next line,
 * which is skipped like every line that is no entry.
 */
public class VMSParser extends FtpFileParser {

    private static final Pattern ENTRY = Pattern.compile("([^\\s;]+);\\d+(?:\\s.*)?");

    private static final String DIR_TYPE = ".DIR";

    @Override
    protected FtpFile parseLine(String line) {
        Matcher m = ENTRY.matcher(line);
        if (!m.matches()) {
            return null;
        }
        String name = m.group(1);
        boolean directory = name.toUpperCase(Locale.ROOT).endsWith(DIR_TYPE);
        if (directory) {
            name = name.substring(0, name.length() - DIR_TYPE.length());
        }
        return new FtpFile(name, directory);
    }
}
