package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of an SFTP version 4 name reply: file name and attributes (no long name).
 */
public class SftpName2 extends SftpName {

    public static SftpName2 readFrom(InputStream in) throws IOException {
        String filename = SshString.readStringFrom(in);
        return new SftpName2(filename, SftpFileAttributes2.readFrom(in));
    }

    /**
     * Returns the entry of a file.
     *
     * @return the entry of the file
     */
    public static SftpName2 forFile(JFile file) {
        Checks.notNull(file);
        return new SftpName2(file.getFilename(), SftpFileAttributes2.forFile(file));
    }

    public SftpName2(String filename, SftpFileAttributes2 attrs) {
        super(filename, null, attrs);
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeStringTo(filename, out);
        attrs.writeTo(out);
    }
}
