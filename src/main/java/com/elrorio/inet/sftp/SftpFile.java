package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.SimpleFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Encapsulates a file resource on an SFTP server.
 *
 */
public class SftpFile implements JFile {

    protected static final String CURRENT_DIR = "";
    protected static final String PARENT_DIR = decode("");

    protected static final char PATH_SEPARATOR = '/';

    protected SftpFile parent;
    protected String path;
    protected SftpFileAttributes attrs;

    protected final SftpClient client;

    public SftpFile(String path, SftpClient client) {
        this.parent = null;
        this.path = null;
        this.attrs = null;
        Checks.notNull(path);
        Checks.notNull(client);
        this.path = path;
        this.client = client;
        initAbsolutePath();
    }

    public SftpFile(SftpFile parent, String name, SftpClient client) {
        this(parent, name, null, client);
        initAbsolutePath();
    }

    protected SftpFile(SftpFile parent, String name, SftpFileAttributes attrs, SftpClient client) {
        this.parent = null;
        this.path = null;
        this.attrs = null;
        Checks.notNull(parent);
        Checks.notNull(name);
        Checks.notNull(client);
        this.parent = parent;
        this.path = parent.getPath() + PATH_SEPARATOR + name;
        this.attrs = attrs;
        this.client = client;
    }

    protected void initAbsolutePath() {}

    /**
     * Returns the filename of this {@link JFile}.
     *
     * @return the filename of this {@link JFile}
     */
    public String getFilename() {
        String name = getPath();
        int index = name.lastIndexOf(PATH_SEPARATOR);
        if(index >= 0) {
            name = name.substring(index + 1);
        }
        return name;
    }

    /**
     * Returns the path of this {@link JFile}.
     *
     * @return the path of this {@link JFile}
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the parent file of this {@link JFile}. If no parent is known,
     * the parent path is parsed from the path of this file.
     *
     * @return the parent file of this {@link JFile}
     */
    public JFile getParentFile() {
        SftpFile file = parent;
        if(SftpPacket.mode == 0) {
            if(file != null)
                return parent;
            file = this;
        }
        String parentPath = file.getPath();
        int index = parentPath.lastIndexOf(PATH_SEPARATOR);
        if(index >= 0)
            parentPath = parentPath.substring(0, index);
        return client.getFile(parentPath);
    }

    /**
     * Returns the type of this {@link JFile}.
     *
     * @return the type of this {@link JFile}
     */
    public JFileType getType() throws SftpException {
        return getPermissions().getType();
    }

    /**
     * Returns <code>true</code> if this {@link JFile} is a
     * directory, <code>false</code> otherwise.
     *
     * @return <code>true</code> if this {@link JFile} is a
     * directory, <code>false</code> otherwise
     *
     */
    public boolean isDirectory() throws SftpException {
        return getType() == JFileType.DIRECTORY;
    }

    /**
     * Returns the size of this {@link JFile} in bytes.
     *
     * @return the size of this {@link JFile} in bytes
     *
     */
    public long getFilesize() throws SftpException {
        ensureAttributesInit();
        return attrs.getSize();
    }

    /**
     * Returns the owner of this {@link JFile}.
     *
     * @return the owner of this {@link JFile}
     *
     */
    public String getOwner() throws SftpException {
        ensureAttributesInit();
        return Integer.toString(attrs.getUid());
    }

    /**
     * Sets the owner of this {@link JFile}.
     *
     */
    public void setOwner(String owner) throws SftpException {
        Checks.notNull(owner);
        ensureAttributesInit();
        attrs.setUid(Integer.parseInt(owner));
        setAttributes();
    }

    /**
     * Returns the owning group of this {@link JFile}.
     *
     * @return the owning group of this {@link JFile}
     *
     */
    public String getGroup() throws SftpException {
        ensureAttributesInit();
        return Integer.toString(attrs.getGid());
    }

    /**
     * Sets the owning group of this {@link JFile}.
     *
     */
    public void setGroup(String group) throws SftpException {
        Checks.notNull(group);
        ensureAttributesInit();
        attrs.setGid(Integer.parseInt(group));
        setAttributes();
    }

    /**
     * Returns the access permissions associated with this {@link JFile}.
     *
     * @return the access permissions associated with this {@link JFile}
     *
     */
    public JFilePermissions getPermissions() throws SftpException {
        ensureAttributesInit();
        return attrs.getPermissions();
    }

    /**
     * Returns the access permissions of this {@link JFile} as a string.
     *
     * @return the access permissions of this {@link JFile} as a string
     *
     */
    public String getPermission() throws SftpException {
        return getPermissions().toString();
    }

    /**
     * Sets the access permissions on this {@link JFile}.
     *
     */
    public void setPermissions(JFilePermissions permissions) throws SftpException {
        Checks.notNull(permissions);
        ensureAttributesInit();
        attrs.setPermissions(permissions);
        setAttributes();
    }

    /**
     * Returns the time of the last access on this {@link JFile}.
     *
     * @return the time of the last access on this {@link JFile}
     *
     */
    public long getAccessTime() throws SftpException {
        ensureAttributesInit();
        return attrs.getAtime();
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public long getAccessTimeNsec() throws SftpException {
        throw new SftpException(strings[2]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public long getCreationTime() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public long getCreationTimeNsec() throws SftpException {
        throw new SftpException(strings[2]);
    }

    /**
     * Returns the time of the last modification of this {@link JFile}.
     *
     * @return the time of the last modification of this {@link JFile}
     *
     */
    public long getModificationTime() throws SftpException {
        ensureAttributesInit();
        return attrs.getMtime();
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public long getModificationTimeNsec() throws SftpException {
        throw new SftpException(strings[2]);
    }

    /**
     * Returns the last modification date of this {@link JFile}.
     *
     * @return the last modification date of this {@link JFile}
     *
     */
    public Date getDate() throws  SftpException {
        return new Date(getModificationTime() * 1000);
    }

    /**
     * Returns the last modification date of this {@link JFile} in
     * milliseconds as a string.
     *
     * @return the last modification date of this {@link JFile} as a string
     *
     */
    public String getTime() throws SftpException {
        return Long.toString(getDate().getTime());
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public JAcl[] getAcl() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void setAcl(JAcl[] acls) throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isReadOnly() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isSystem() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isHidden() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isCaseInsensitive() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isArchive() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void setArchive(boolean archive) throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isEncrypted() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isCompressed() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isSparse() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isAppendOnly() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isImmutable() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void setImmutable(boolean immutable) throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public boolean isSync() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void setSync(boolean sync) throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Returns <code>true</code> if this {@link JFile} exists,
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if this {@link JFile} exists,
     * <code>false</code> otherwise
     *
     */
    public boolean exists() throws SftpException {
        try {
            initAttributes();
        } catch(RequestException e) {
            return false;
        }
        return true;
    }

    protected void ensureAttributesInit() throws SftpException {
        SftpFile file = this;
        if(SftpPacket.mode == 0) {
            if(file.attrs != null)
                return;
            file = this;
        }
        file.initAttributes();
    }

    protected void initAttributes() throws SftpException {
        attrs = client.lstat(path);
    }

    protected void setAttributes() throws SftpException {
        client.setStat(path, attrs);
        initAttributes();
    }

    /**
     * Creates a new file. Does nothing if the file already exists.
     *
     * @throws SftpException if the file cannot be created
     */
    public void createNewFile() throws SftpException {
        if(exists()) {
            return;
        } else {
            try {
                (new JFileOutputStream(this)).close();
                initAbsolutePath();
                return;
            } catch(IOException e) {
                throw new SftpException(e.getMessage());
            }
        }
    }

    /**
     * Creates a new directory. Does nothing if the directory already exists.
     *
     * @throws SftpException if the directory cannot be created
     */
    public void createNewDirectory() throws SftpException {
        SftpFile file;
        file = this;
        if(SftpPacket.mode == 0) {
            if(file.exists())
                return;
            client.mkdir(path, new SftpFileAttributes());
            file = this;
        }
        file.initAbsolutePath();
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void createNewLink(JFile target) throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public void renameTo(JFile file) throws SftpException {
        Checks.notNull(file);
        throw new SftpException(strings[0]);
    }

    /**
     * Deletes this {@link JFile}.
     *
     * @throws SftpException if the operation cannot be completed
     */
    public void delete() throws SftpException {
        int flow = SftpPacket.mode;
        boolean exists = exists();
        SftpFile file;
        if(flow == 0) {
            if(!exists)
                return;
            file = this;
            if(flow != 0) {
                file.client.remove(path);
                return;
            }
            exists = file.isDirectory();
        }
        if(exists) {
            client.rmdir(path);
            if(flow == 0)
                return;
        }
        file = this;
        file.client.remove(path);
    }

    /**
     * Recursively deletes this {@link JFile}. This will delete directory contents as well.
     *
     * @throws SftpException if the operation cannot be completed
     */
    public void deleteRecursive() throws SftpException {
        int flow = SftpPacket.mode;
        SftpFile target = this;
        if(flow == 0) {
            if(!target.isDirectory()) {
                delete();
                if(flow == 0)
                    return;
            }
            target = this;
        }
        JFile children[] = target.listFiles();
        int i = 0;
        SftpFile child;
        while(true) {
            if(i < children.length) {
                child = (SftpFile)children[i];
                if(flow != 0)
                    break;
                if(child.isDirectory()) {
                    child.deleteRecursive();
                    if(flow != 0)
                        child.delete();
                } else {
                    child.delete();
                }
                i++;
                if(flow == 0)
                    continue;
            }
            child = this;
            break;
        }
        child.delete();
    }

    /**
     * Returns a sequence of {@link JFile}s that represents
     * the contents of this directory.
     *
     * @return a sequence of {@link JFile}s that represents
     * the contents of this directory
     *
     */
    public JFile[] listFiles() throws SftpException {
        return listFiles(new SimpleFileFilter(""));
    }

    /**
     * Returns a sequence of {@link JFile}s accepted by the given filter
     * that represents the contents of this directory.
     *
     * @return a sequence of {@link JFile}s accepted by the given filter
     * that represents the contents of this directory
     *
     */
    public JFile[] listFiles(JFileFilter filter) throws SftpException {
        int flow = SftpPacket.mode;
        Checks.notNull(filter);
        boolean directory = isDirectory();
        if(flow == 0) {
            if(!directory)
                directory = getLinkTarget() != null;
        }
        Checks.isTrue(directory, strings[3]);
        byte handle[] = client.opendir(path);
        try {
            List list = new ArrayList();
            SftpName names[] = client.readdir(handle);
            while(true) {
                if(names != null) {
                    list.addAll(Arrays.asList(names));
                    names = client.readdir(handle);
                    if(flow != 0)
                        break;
                    continue;
                }
                list = convertToFiles(list, filter);
                break;
            }
            return (JFile[])list.toArray(new JFile[list.size()]);
        } finally {
            client.close(handle);
        }
    }

    /**
     * Always throws {@link SftpException}.
     *
     */
    public JFile getLinkTarget() throws SftpException {
        throw new SftpException(strings[0]);
    }

    /**
     * Returns a random access file of this {@link JFile} opened with
     * the given flags.
     *
     * @return new random access file of this {@link JFile}
     *
     */
    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws SftpException {
        Checks.notNull(flags);
        Checks.notNull(mask);
        return new SftpRandomAccessFile(this, flags, mask);
    }

    /**
     * Returns {@link JFileSystem} this {@link JFile} belongs to.
     *
     * @return the {@link JFileSystem} this {@link JFile} belongs to
     *
     */
    public JFileSystem getFileSystem() {
        return client;
    }

    protected List convertToFiles(List names, JFileFilter filter) {
        int flow = SftpPacket.mode;
        List list = new ArrayList();
        for(SftpName name : (List<SftpName>)names) {
            JFile file = client.getFile(this, name.getFileName(), name.getAttrs());
            if(file.getFilename().equals(""))
                continue;
            boolean matches = file.getFilename().equals(PARENT_DIR);
            if(flow == 0) {
                if(matches)
                    continue;
                matches = filter.accept(file);
            }
            if(flow == 0) {
                if(!matches)
                    continue;
                list.add(file);
            }
            if(flow != 0)
                break;
        }
        return list;
    }

    /**
     * Returns attributes of this {@link SftpFile} formatted in a string.
     *
     * @return attributes of this {@link SftpFile} formatted in a string
     *
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(getPermission()).append(' ');
            buffer.append(getOwner()).append(' ');
            buffer.append(getGroup()).append(' ');
            buffer.append(getFilesize()).append(' ');
            buffer.append((new SimpleDateFormat(SftpFile.strings[1])).format(getDate())).append(' ');
        }catch(Exception exception) { }
        finally {
            buffer.append(getFilename());
        }
        return buffer.toString();
    }

    // Decodes an encoded string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static String strings[];

    static {
        strings = new String[] {decode(""), decode(""), decode(""), decode("")};
    }

}
