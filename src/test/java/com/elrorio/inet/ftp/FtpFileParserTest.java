/*
 * Runs each FTP listing parser over sample lines and checks, in order, the names it yields and
 * which of them are directories.
 */
package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;

public class FtpFileParserTest {

    // Each entry as "name/" for a directory and "name" for a file, one per line.
    private static String parse(FtpFileParser parser, String... lines) throws IOException {
        // Lines are joined with CR LF, as a server sends them, and handed to the parser as one
        // reader.
        Enumeration<FtpFile> files = parser.parse(new BufferedReader(new StringReader(String.join("\r\n", lines))));
        StringBuilder result = new StringBuilder();
        while (files.hasMoreElements()) {
            FtpFile file = files.nextElement();
            result.append(file.getFilename()).append(file.isDirectory() ? "/" : "").append('\n');
        }
        return result.toString();
    }

    @Test
    public void unixListing() throws IOException {
        // The Unix case expects the total line skipped, a space kept inside a name, a symlink
        // named without its " -> " target, and a line with a single owner column and no group
        // still parsed.
        assertEquals("docs/\nread me.txt\nlatest\nnotes.txt\n", parse(new UnixParser(),
                "total 24",
                "drwxr-xr-x   2 ftp      ftp          4096 Mar  7 12:30 docs",
                "-rw-r--r--   1 ftp      ftp           812 Dec 14  2019 read me.txt",
                "lrwxrwxrwx   1 ftp      ftp            10 Mar  7 12:31 latest -> docs/a.txt",
                "-rw-r--r--   1 1000          5 Jan  1 09:00 notes.txt"));
    }

    @Test
    public void ntListing() throws IOException {
        // NT lines here use two- and four-digit years and 12- and 24-hour times; the blank line
        // and the File(s) summary yield no entry.
        assertEquals("Old Files/\nreport 2020.xlsx\n", parse(new NTParser(),
                "03-07-21  12:30PM       <DIR>          Old Files",
                "12-14-2019  09:05            81234 report 2020.xlsx",
                "",
                "               2 File(s)         81234 bytes"));
    }

    @Test
    public void vmsListing() throws IOException {
        // VMS drops the header, blank and total lines and the ;version suffix, turns NAME.DIR into
        // directory NAME, and joins a long name with the details on the next line.
        assertEquals("DOCS/\nREADME.TXT\nA_VERY_LONG_FILE_NAME_INDEED.DAT\n", parse(new VMSParser(),
                "Directory DISK$USER:[SMITH]",
                "",
                "DOCS.DIR;1             1/3       7-MAR-2021 12:30:00  [SMITH]  (RWE,RWE,RE,E)",
                "README.TXT;2           2/3      14-DEC-2019 09:05:12  [SMITH]  (RWED,RWED,RE,)",
                "A_VERY_LONG_FILE_NAME_INDEED.DAT;1",
                "                       5/6      14-DEC-2019 09:06:00  [SMITH]  (RWED,RWED,RE,)",
                "",
                "Total of 3 files, 8/12 blocks."));
    }
}
