package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of an SFTP name reply: file name, long (listing) name and attributes.
 */
public class SftpName {

    protected final String filename;
    protected final String longname;
    protected final SftpFileAttributes attrs;

    public static SftpName readFrom(InputStream in) throws IOException {
        String filename = SshString.readStringFrom(in);
        String longname = SshString.readStringFrom(in);
        return new SftpName(filename, longname, SftpFileAttributes.readFrom(in));
    }

    /**
     * Returns the entry of a file, with its listing line as the long name.
     *
     * @return the entry of the file
     */
    public static SftpName forFile(JFile file) {
        Checks.notNull(file);
        return new SftpName(file.getFilename(), file.toString(), SftpFileAttributes.forFile(file));
    }

    public SftpName(String filename, String longname, SftpFileAttributes attrs) {
        Checks.notNull(filename);
        Checks.notNull(attrs);
        this.filename = filename;
        this.longname = longname;
        this.attrs = attrs;
    }

    public String getFileName() {
        return filename;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeStringTo(filename, out);
        SshString.writeStringTo(longname, out);
        attrs.writeTo(out);
    }
}
