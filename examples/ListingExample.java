import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.UnixParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;

/**
 * Reads an FTP directory listing (in the format of "ls -l") from a file and
 * prints each entry's name and whether it is a directory. From the project
 * root, after the build:
 * java -cp target/classes examples/ListingExample.java examples/listing.txt
 */
public class ListingExample {

    public static void main(String[] args) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(args[0]))) {
            Enumeration<FtpFile> files = new UnixParser().parse(reader);
            while (files.hasMoreElements()) {
                FtpFile file = files.nextElement();
                System.out.println((file.isDirectory() ? "directory  " : "file       ") + file.getFilename());
            }
        }
    }
}
