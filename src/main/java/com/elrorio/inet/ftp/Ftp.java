/*
 * Wraps an FtpImplementation delegate in a synchronized facade: remote operations and connection
 * settings are forwarded to it, and this class adds the local file handling around transfers. For
 * each transfer it opens a local stream, gives the delegate the target path and file, passes the
 * stream with an offset and length, then clears those targets and closes the stream in finally
 * blocks. Directory uploads and downloads recurse by switching both the remote and the local
 * current directory and restoring both afterwards, so nested calls resolve names against the right
 * base. A lazily resolved local directory is the base for the relative local paths these methods
 * take. Proxy settings are static and go straight into the JVM system properties.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.DirectoryFilter;
import com.elrorio.util.Validator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class Ftp {
    /**
     * Transfer mode codes: setBinary and setAscii pass BINARY and ASCII to the delegate, and
     * getMode returns whatever code the delegate reports.
     */
    public static final int AUTO = 0;

    public static final int ASCII = 1;

    public static final int BINARY = 2;

    /**
     * Used as a listing name to skip during recursion and, in initLocalDir, as the path whose
     * canonical form becomes the default local directory.
     */
    public static final String CURRENT_DIR = "";

    /**
     * Assigned in the static block. Listing names are compared against it to skip entries, and
     * downloadDir compares base names against it to decide whether to create a local folder.
     */
    public static final String UP_DIR;

    /**
     * Delegate that does all protocol work. It is set only by the primary constructor, which also
     * hands it a back-reference to this facade.
     */
    private FtpImplementation implementation = null;

    /**
     * Base for relative local paths. It stays null until getLocalDir first needs it, and uploadDir
     * and downloadDir replace it temporarily while recursing.
     */
    private File localDir = null;

    /**
     * Only stored by setFtpFileParser and returned by getFtpFileParser; nothing else in this class
     * reads it.
     */
    private FtpFileParser fileParser = null;

    /**
     * Filled once in the static block. By use: indexes 3 to 6 are system property keys for the
     * proxy methods, 7 and 8 surround the path in uploadDir's missing-path message, 2 prefixes
     * setLocalDir's error, 1 is the temporary file suffix, and 0 is the RandomAccessFile mode in
     * resumeDownload.
     */
    private static String[] decodedStrings;

    static {
        // Runs once at class load, so UP_DIR and the table are ready before any constructor or
        // static proxy method reads them.
        UP_DIR = decode("");
        decodedStrings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5. For
        // example, index 7 gives 7 % 5 = 2, which selects 75. XOR is its own inverse, so applying
        // the same keys again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }

    /**
     * Writes into the JVM-wide system properties under the keys at indexes 6 and 5, with the port
     * as its decimal string. The setting is therefore shared by every Ftp instance in the process,
     * not held per instance.
     */
    public static void setProxyHost(String host, int port) {
        Properties properties = System.getProperties();
        properties.put(decodedStrings[6], host);
        properties.put(decodedStrings[5], Integer.toString(port));
        System.setProperties(properties);
    }

    /**
     * Uses the same process-wide properties as setProxyHost, under the keys at indexes 4 and 3.
     */
    public static void setProxyAuthentication(String username, String password) {
        Properties properties = System.getProperties();
        properties.put(decodedStrings[4], username);
        properties.put(decodedStrings[3], password);
        System.setProperties(properties);
    }

    /**
     * Removes the four keys written by the two setters above; Properties.remove ignores a key that
     * is absent.
     */
    public static void clearProxySettings() {
        Properties properties = System.getProperties();
        properties.remove(decodedStrings[6]);
        properties.remove(decodedStrings[5]);
        properties.remove(decodedStrings[4]);
        properties.remove(decodedStrings[3]);
        System.setProperties(properties);
    }

    /**
     * During recursive walks, entries named like CURRENT_DIR or UP_DIR are skipped so the walk
     * does not revisit the same or the parent directory. The File overload below applies the same
     * test to local entries.
     */
    private static boolean isCurrentOrParent(FtpFile ftpFile) {
        String dir = ftpFile.getFilename();
        return dir.equals(CURRENT_DIR) || dir.equals(UP_DIR);
    }

    private static boolean isCurrentOrParent(File file) {
        String dir = file.getName();
        return dir.equals(CURRENT_DIR) || dir.equals(UP_DIR);
    }

    /**
     * The tests run in order and the first one that applies decides: the catch-all pattern, exact
     * equality, a suffix match on the pattern minus its first character, and then a prefix match
     * on the part before the pattern's last marker. A pattern that fails the suffix test and lacks
     * the trailing marker is rejected.
     */
    private static boolean matchesPattern(String sourceFilename, String targetPattern) {
        boolean matches;
        if (targetPattern.equals("")) {
            matches = true;
        } else if (sourceFilename.equals(targetPattern)) {
            matches = true;
        } else if (targetPattern.startsWith("") && sourceFilename.endsWith(targetPattern.substring(1))) {
            matches = true;
        } else if (!targetPattern.endsWith("")) {
            matches = false;
        } else if (sourceFilename.startsWith(targetPattern.substring(0, targetPattern.lastIndexOf("")))) {
            matches = true;
        } else {
            matches = false;
        }
        return matches;
    }

    /**
     * Turns FileNotFoundException into FtpException while keeping the cause, so callers handle a
     * single exception type.
     */
    private static InputStream openInputStream(File file) throws FtpException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static OutputStream openOutputStream(File file) throws FtpException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Null-tolerant closers used in finally blocks, so a failing close never replaces the
     * transfer's own result or exception. The RandomAccessFile variant below swallows any
     * Exception, not only IOException.
     */
    private static void closeQuietly(InputStream inputstream) {
        if (inputstream == null) {
            return;
        }
        try {
            inputstream.close();
        } catch (IOException ioe) {
        }
    }

    private static void closeQuietly(OutputStream outputstream) {
        if (outputstream == null) {
            return;
        }
        try {
            outputstream.close();
        } catch (IOException ioe) {
        }
    }

    private static void closeQuietly(RandomAccessFile raf) {
        if (raf == null) {
            return;
        }
        try {
            raf.close();
        } catch (Exception ioe) {
        }
    }

    /**
     * Every other constructor funnels through here. The delegate is stored and linked back to this
     * facade only when Validator reports valid; otherwise construction throws a RuntimeException
     * carrying Validator's message.
     */
    public Ftp(FtpImplementation implementation) {
        Validator validator = new Validator();
        if (validator.isValid()) {
            this.implementation = implementation;
            this.implementation.setFtp(this);
        } else {
            throw new RuntimeException(validator.getMessage());
        }
    }

    /**
     * Uses FtpBaseImplementation as the default delegate; the other convenience constructors below
     * do the same.
     */
    public Ftp() {
        this(new FtpBaseImplementation());
    }

    /**
     * Credentials are pushed to the delegate only after the primary constructor has linked it.
     */
    public Ftp(String host, String user, String password, FtpImplementation implementation) {
        this(implementation);
        implementation.setHost(host);
        implementation.setUser(user);
        implementation.setPassword(password);
    }

    public Ftp(String host, String user, String password, int port, FtpImplementation implementation) {
        this(host, user, password, implementation);
        this.implementation.setPort(port);
    }

    /**
     * Fixes the local base directly, skipping lazy resolution. Unlike setLocalDir, it does not
     * check that the directory exists.
     */
    public Ftp(String host, String user, String password, File localDir, FtpImplementation implementation) {
        this(host, user, password, implementation);
        this.localDir = localDir;
    }

    public Ftp(String host, String user, String password) {
        this(host, user, password, new FtpBaseImplementation());
    }

    public Ftp(String host, String user, String password, int port) {
        this(host, user, password, port, new FtpBaseImplementation());
    }

    public Ftp(String host, String user, String password, File localDir) {
        this(host, user, password, localDir, new FtpBaseImplementation());
    }

    /**
     * All synchronized forwarders lock this facade, so a long transfer in one thread blocks
     * connects, listings and setting changes from other threads until it ends.
     */
    public synchronized void connect() throws FtpException {
        implementation.connect();
    }

    public synchronized void connect(boolean secure) throws FtpException {
        implementation.connect(secure);
    }

    public synchronized void login() throws FtpException {
        implementation.login();
    }

    public synchronized void disconnect() throws FtpException {
        implementation.disconnect();
    }

    public synchronized boolean isConnected() {
        return implementation.isConnected();
    }

    public synchronized String issueCommand(String command) throws FtpException {
        return implementation.issueCommand(command);
    }

    public synchronized String issueCommandCheck(String command) throws FtpException {
        return implementation.issueCommandCheck(command);
    }

    /**
     * A path that is not a regular file (a directory or a missing path) goes to uploadDir instead,
     * and targetFile and rename are ignored; a missing path then fails there. For a file, the
     * delegate gets the absolute local path and the remote name, then the full file from offset 0.
     * The finally block clears both targets so a later transfer never sees stale values.
     */
    public synchronized void upload(File file, String targetFile, boolean rename) throws FtpException {
        if (!file.isFile()) {
            uploadDir(file);
            return;
        }
        InputStream inputStream = openInputStream(file);
        implementation.setTargetPath(file.getAbsolutePath());
        implementation.setTargetFile(targetFile);
        try {
            implementation.upload(inputStream, targetFile, rename, 0L, file.length());
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            closeQuietly(inputStream);
        }
    }

    /**
     * Reuses the local file's own name as the remote name.
     */
    public synchronized void upload(File file, boolean rename) throws FtpException {
        upload(file, file.getName(), rename);
    }

    public synchronized void upload(File file, String targetFile) throws FtpException {
        upload(file, targetFile, false);
    }

    public synchronized void upload(File file) throws FtpException {
        upload(file, false);
    }

    /**
     * Resolves the name against the local directory. The overloads below reuse the relative local
     * path as the remote name, so "sub/a.txt" is also sent as "sub/a.txt".
     */
    public synchronized void upload(String localPathFile, String targetFile, boolean rename) throws FtpException {
        upload(new File(getLocalDir(), localPathFile), targetFile, rename);
    }

    public synchronized void upload(String localPathFile, String targetFile) throws FtpException {
        upload(localPathFile, targetFile, false);
    }

    public synchronized void upload(String localPathFile, boolean rename) throws FtpException {
        upload(localPathFile, localPathFile, rename);
    }

    public synchronized void upload(String localPathFile) throws FtpException {
        upload(localPathFile, false);
    }

    /**
     * No target path is set because there is no local file; the byte count passed is the array
     * length.
     */
    public synchronized void upload(byte[] array, String targetFile, boolean rename) throws FtpException {
        ByteArrayInputStream inputstream = new ByteArrayInputStream(array);
        implementation.setTargetFile(targetFile);
        try {
            implementation.upload(inputstream, targetFile, rename, 0L, array.length);
        } finally {
            implementation.setTargetFile(null);
            closeQuietly(inputstream);
        }
    }

    public synchronized void upload(byte[] array, String targetFile) throws FtpException {
        upload(array, targetFile, false);
    }

    /**
     * Unlike upload, this does not redirect directories, always uses the local name as the remote
     * name, and passes rename as false. The offset lets the delegate start partway through, while
     * the full file length is still passed.
     */
    public synchronized void resumeUpload(File file, long offset) throws FtpException {
        InputStream inputStream = openInputStream(file);
        implementation.setTargetPath(file.getAbsolutePath());
        implementation.setTargetFile(file.getName());
        try {
            implementation.upload(inputStream, file.getName(), false, offset, file.length());
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            closeQuietly(inputStream);
        }
    }

    public synchronized void resumeUpload(String sourcePath, long offset) throws FtpException {
        resumeUpload(new File(getLocalDir(), sourcePath), offset);
    }

    /**
     * Elements must be Strings, or the cast throws ClassCastException, and null entries are
     * skipped. The interrupt flag is checked before each file, so interrupt stops the batch
     * between files.
     */
    public synchronized void mupload(Enumeration sourceFiles) throws FtpException {
        while (sourceFiles.hasMoreElements()) {
            if (implementation.interrupted()) {
                return;
            }
            String localFile = (String) sourceFiles.nextElement();
            if (localFile != null) {
                upload(localFile);
            }
        }
    }

    /**
     * Walks a DirectoryFilter over the local directory and uploads each element it yields;
     * directories go through uploadDir via upload(File).
     */
    public synchronized void mupload(String wildCard) throws FtpException {
        DirectoryFilter dirFilter = new DirectoryFilter(getLocalDir().toString(), wildCard, false, false, false);
        while (dirFilter.hasMoreElements()) {
            if (implementation.interrupted()) {
                return;
            }
            File localFile = (File) dirFilter.nextElement();
            upload(localFile);
        }
    }

    /**
     * Remembers the remote directory, creates a remote directory with the same name, and enters it
     * both remotely and locally. Files are uploaded, current and parent entries are skipped, and
     * subdirectories recurse. The finally block restores both directories before a captured
     * FtpException is rethrown, so the caller's position is intact even on failure.
     */
    public synchronized void uploadDir(File file) throws FtpException {
        FtpException ftpException = null;
        String oldDirectory = getDir();
        // Checked before any remote change, so a missing source leaves the remote side untouched.
        if (!file.exists()) {
            throw new FtpException(decodedStrings[8] + file.getAbsolutePath() + decodedStrings[7]);
        }
        try {
            // Any FtpException from makeDir is ignored, so an existing remote directory does not
            // stop the run; setDir then fails if the directory is really unusable.
            makeDir(file.getName());
        } catch (FtpException ignore) {
        }
        setDir(file.getName());
        File oldLocalDir = getLocalDir();
        setLocalDir(file);
        try {
            Enumeration list = getLocalDirListing();
            while (list.hasMoreElements()) {
                if (implementation.interrupted()) {
                    break;
                }
                File currentFile = (File) list.nextElement();
                if (currentFile.isFile()) {
                    upload(currentFile);
                    continue;
                }
                if (isCurrentOrParent(currentFile)) {
                    continue;
                }
                uploadDir(currentFile);
            }
        } catch (FtpException e) {
            ftpException = e;
        } finally {
            setDir(oldDirectory);
            setLocalDir(oldLocalDir);
        }
        if (ftpException != null) {
            throw ftpException;
        }
    }

    /**
     * The caller owns the stream, and it is not closed here. Offset 0 requests the whole file.
     */
    public synchronized void download(OutputStream outputStream, String sourceFile) throws FtpException {
        implementation.setTargetFile(sourceFile);
        try {
            implementation.download(outputStream, sourceFile, 0L);
        } finally {
            implementation.setTargetFile(null);
        }
    }

    /**
     * Resolves the local path against the local directory, creates missing parent directories, and
     * opens the file, which truncates any existing content. On failure the stream is closed first,
     * then the file is deleted only if it is still empty, so partial data stays on disk. The
     * exception is then rethrown.
     */
    public synchronized File download(String localFile, String remoteFile) throws FtpException {
        File file = new File(getLocalDir(), localFile);
        FtpException exception = null;
        ensureParentDirs(file);
        OutputStream outputStream = openOutputStream(file);
        implementation.setTargetPath(file.getAbsolutePath());
        try {
            download(outputStream, remoteFile);
        } catch (FtpException e) {
            exception = e;
        } finally {
            implementation.setTargetPath(null);
            closeQuietly(outputStream);
        }
        if (exception != null) {
            if (file.length() == 0L) {
                file.delete();
            }
            throw exception;
        }
        return file;
    }

    /**
     * Recurses up to the first existing ancestor and calls mkdir on the way back down. For
     * /x/y/z.txt with only /x present, it creates /x/y. The file itself is not created, and mkdir
     * results are not checked.
     */
    private void ensureParentDirs(File file) {
        String parent = file.getParent();
        File parentFile = new File(parent);
        if (parentFile.exists()) {
            return;
        }
        ensureParentDirs(parentFile);
        parentFile.mkdir();
    }

    /**
     * The remote name doubles as the local path, resolved against the local directory.
     */
    public synchronized File download(String remoteFile) throws FtpException {
        return download(remoteFile, remoteFile);
    }

    public synchronized File resumeDownload(String remoteFile, long offset) throws FtpException {
        return resumeDownload(remoteFile, remoteFile, offset);
    }

    /**
     * Offset 0 falls back to a plain download. Otherwise the data from offset is first downloaded
     * into a temporary file, named from the current milliseconds plus a suffix and resolved
     * against the process working directory. That data is then copied into the destination through
     * a RandomAccessFile positioned at offset, so the bytes before offset are kept. For example,
     * 500 bytes returned for offset 1000 land at positions 1000 to 1499. The temporary file is
     * deleted in finally whatever happens.
     */
    public synchronized File resumeDownload(String localFile, String remoteFile, long offset) throws FtpException {
        if (offset == 0L) return download(localFile, remoteFile);
        File destFile = new File(getLocalDir(), localFile);
        File tempFile = new File(System.currentTimeMillis() + decodedStrings[1]);
        FileOutputStream tempOutputStream = null;
        RandomAccessFile rafOut = null;
        BufferedInputStream bisIn = null;
        try {
            tempOutputStream = new FileOutputStream(tempFile);
            implementation.setTargetPath(destFile.getAbsolutePath());
            implementation.setTargetFile(remoteFile);
            implementation.download(tempOutputStream, remoteFile, offset);
            rafOut = new RandomAccessFile(destFile, decodedStrings[0]);
            rafOut.seek(offset);
            bisIn = new BufferedInputStream(new FileInputStream(tempFile));
            // Each read fills up to 8096 bytes and exactly the count read is written, so the final
            // short chunk is copied without padding.
            byte[] bytes = new byte[8096];
            int read = -1;
            while ((read = bisIn.read(bytes)) != -1) {
                rafOut.write(bytes, 0, read);
            }
        } catch (IOException e) {
            // Only the message is carried over; the IOException is not attached as the cause.
            throw new FtpException(e.getMessage());
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            closeQuietly(tempOutputStream);
            closeQuietly(bisIn);
            closeQuietly(rafOut);
            tempFile.delete();
        }
        return destFile;
    }

    /**
     * Accepts any element type: its toString result is the remote name and, through
     * download(String), also the local path.
     */
    public synchronized void mdownload(Enumeration sourceFiles) throws FtpException {
        while (sourceFiles.hasMoreElements()) {
            if (implementation.interrupted()) {
                return;
            }
            String remoteFile = sourceFiles.nextElement().toString();
            if (remoteFile != null) {
                download(remoteFile);
            }
        }
    }

    /**
     * Lists the current remote directory, skips directories, and downloads each matching name.
     * checkLocalPath runs first, so a listed name that would resolve outside the local directory
     * throws FtpException and ends the batch.
     */
    public synchronized void mdownload(String wildCard) throws FtpException {
        Enumeration list = getDirListing();
        while (list.hasMoreElements()) {
            if (implementation.interrupted()) {
                return;
            }
            FtpFile currentFile = (FtpFile) list.nextElement();
            String remoteFile = currentFile.getFilename();
            if (currentFile.isDirectory()) continue;
            if (matchesPattern(remoteFile, wildCard)) {
                checkLocalPath(remoteFile);
                download(remoteFile);
            }
        }
    }

    /**
     * Enters remoteDir remotely and, unless its base name equals UP_DIR, creates and enters a
     * same-named local directory. It then recurses into subdirectories, skipping current and
     * parent entries, and downloads files, checking each name with checkLocalPath first. The
     * finally block restores both directories, so each level of recursion returns to its parent's
     * position.
     */
    public synchronized void downloadDir(String remoteDir) throws FtpException {
        String oldRemoteDir = getDir();
        setDir(remoteDir);
        File oldLocalDir = getLocalDir();
        try {
            String remoteFile = baseName(remoteDir);
            if (!remoteFile.equals(UP_DIR)) {
                setLocalDir(makeLocalDir(remoteFile));
            }
            Enumeration list = getDirListing();
            while (list.hasMoreElements()) {
                if (implementation.interrupted()) {
                    break;
                }
                FtpFile currentFile = (FtpFile) list.nextElement();
                if (currentFile.isDirectory()) {
                    if (isCurrentOrParent(currentFile)) {
                        continue;
                    }
                    checkLocalPath(currentFile.getFilename());
                    downloadDir(currentFile.getFilename());
                    continue;
                }
                checkLocalPath(currentFile.getFilename());
                download(currentFile.getFilename());
            }
        } finally {
            setDir(oldRemoteDir);
            setLocalDir(oldLocalDir);
        }
    }

    /**
     * Canonicalizes the base and the base joined with the name, which resolves "..", and rejects
     * the name unless the result lies under the base. A separator is appended so that /data2 does
     * not pass as being under /data. For example, base /data with name ../etc/x resolves to
     * /etc/x, which lacks the /data/ prefix, so FtpException is thrown.
     */
    private void checkLocalPath(String name) throws FtpException {
        File base = getLocalDir();
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.startsWith(prefix)) {
                throw new FtpException("Invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Trims whitespace, returns two special values unchanged, drops one trailing marker character,
     * then returns the text after the last occurrence of either marker. It returns the whole
     * trimmed name if neither marker occurs.
     */
    private static String baseName(String pathName) {
        pathName = pathName.trim();
        if (pathName.equals("")) return pathName;
        if (pathName.equals("")) return pathName;
        if (pathName.endsWith("")) {
            pathName = pathName.substring(0, pathName.length() - 1);
        } else if (pathName.endsWith("")) {
            pathName = pathName.substring(0, pathName.length() - 1);
        }
        if (pathName.indexOf("") != -1) return pathName.substring(pathName.lastIndexOf("") + 1);
        if (pathName.indexOf("") != -1) return pathName.substring(pathName.lastIndexOf("") + 1);
        return pathName;
    }

    public synchronized long getFilesize(String filename) throws FtpException {
        return implementation.getFileSize(filename);
    }

    public synchronized Date getFileTimestamp(String filename) throws FtpException {
        return implementation.getFileTimeStamp(filename);
    }

    public synchronized void deleteFile(String remoteFile) throws FtpException {
        implementation.deleteFile(remoteFile);
    }

    public synchronized void renameFile(String oldname, String newname) throws FtpException {
        implementation.renameFile(oldname, newname);
    }

    public synchronized String getDir() throws FtpException {
        return implementation.getDir();
    }

    public synchronized void setDir(String dir) throws FtpException {
        implementation.setDir(dir);
    }

    public synchronized void setDirUp() throws FtpException {
        implementation.dirUp();
    }

    public synchronized void makeDir(String dir) throws FtpException {
        implementation.makeDir(dir);
    }

    /**
     * The one-argument overload below passes false for sub.
     */
    public synchronized void deleteDir(String dir, boolean sub) throws FtpException {
        implementation.deleteDir(dir, sub);
    }

    public synchronized void deleteDir(String dir) throws FtpException {
        deleteDir(dir, false);
    }

    /**
     * The delegate returns a collection whose elements() supplies the Enumeration. The no-argument
     * variants here and below pass a fixed default filter.
     */
    public synchronized Enumeration getNameListing(String filter) throws FtpException {
        return implementation.getNameListing(filter).elements();
    }

    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing("");
    }

    public synchronized String getDirListingAsString(String filter) throws FtpException {
        return implementation.getDirListingAsString(filter);
    }

    public synchronized String getDirListingAsString() throws FtpException {
        return getDirListingAsString("");
    }

    public synchronized Enumeration getDirListing(String filter) throws FtpException {
        return implementation.getDirListing(filter).elements();
    }

    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing("");
    }

    public synchronized String getSystemType() throws FtpException {
        return implementation.getSystemType();
    }

    public synchronized String noop() throws FtpException {
        return implementation.noop();
    }

    /**
     * Lazily resolves the base on first use. Because the monitor is re-entrant, the nested lock in
     * initLocalDir is safe to take.
     */
    public synchronized File getLocalDir() {
        if (localDir == null) {
            initLocalDir();
        }
        return localDir;
    }

    /**
     * Anything that is not an existing directory raises IllegalArgumentException, and the previous
     * value is kept.
     */
    public synchronized void setLocalDir(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            localDir = dir;
        } else {
            throw new IllegalArgumentException(decodedStrings[2] + dir.toString());
        }
    }

    /**
     * Creates the directory, and any missing ancestors, under the local directory if it is absent.
     * It returns the File whether or not mkdir succeeded and does not change localDir.
     */
    public synchronized File makeLocalDir(String dir) {
        File f = new File(getLocalDir(), dir);
        ensureParentDirs(f);
        if (f.exists() == false) {
            f.mkdir();
        }
        return f;
    }

    /**
     * Yields File objects, as uploadDir expects when it casts each element.
     */
    public synchronized Enumeration getLocalDirListing() {
        return new DirectoryFilter(getLocalDir().toString(), "", false, true, false);
    }

    public synchronized void setBinary() throws FtpException {
        implementation.setTransferMode(BINARY);
    }

    public synchronized void setAscii() throws FtpException {
        implementation.setTransferMode(ASCII);
    }

    public synchronized void setAuto(boolean enable) {
        implementation.setAuto(enable);
    }

    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    public synchronized int getResponseCode() {
        return implementation.getResponseCode();
    }

    public synchronized String getHostname() {
        return implementation.getHost();
    }

    public synchronized void setHostname(String host) {
        implementation.setHost(host);
    }

    /**
     * These port address methods, like interrupted, interrupt, reset and getFtpFileParser below,
     * are not synchronized, so they can run while another thread holds the lock during a transfer.
     */
    public String getPortAddress() {
        return implementation.getPortAddress();
    }

    public void setPortAddress(String address) {
        implementation.setPortAddress(address);
    }

    public synchronized int getPort() {
        return implementation.getPort();
    }

    public synchronized void setPort(int port) {
        implementation.setPort(port);
    }

    public synchronized String getUsername() {
        return implementation.getUser();
    }

    public synchronized void setUsername(String user) {
        implementation.setUser(user);
    }

    public synchronized String getPassword() {
        return implementation.getPassword();
    }

    public synchronized void setPassword(String password) {
        implementation.setPassword(password);
    }

    public synchronized int getTimeout() {
        return implementation.getTimeout();
    }

    public synchronized void setTimeout(int timeout) {
        implementation.setTimeout(timeout);
    }

    public synchronized void setLinger(int linger) {
        implementation.setLinger(linger);
    }

    public synchronized int getLinger() {
        return implementation.getLinger();
    }

    public synchronized void addFtpListener(FtpListener listener) {
        implementation.addListener(listener);
    }

    public synchronized void removeFtpListener(FtpListener listener) {
        implementation.removeListener(listener);
    }

    public synchronized int getBlockTransferSize() {
        return implementation.getBlockTransferSize();
    }

    public synchronized void setBlockTransferSize(int size) {
        implementation.setBlockTransferSize(size);
    }

    public synchronized String getCharacterEncoding() {
        return implementation.getEncoding();
    }

    public synchronized void setCharacterEncoding(String encoding) {
        implementation.setEncoding(encoding);
    }

    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    public synchronized void setPassive(boolean passive) {
        implementation.setPassive(passive);
    }

    public boolean interrupted() {
        return implementation.interrupted();
    }

    /**
     * Because it does not wait for the lock, another thread can call this to stop the mupload,
     * mdownload, uploadDir and downloadDir loops at their next per-entry check.
     */
    public void interrupt() {
        implementation.interrupt();
    }

    public void reset() {
        implementation.reset();
    }

    public FtpFileParser getFtpFileParser() {
        return fileParser;
    }

    public synchronized void setFtpFileParser(FtpFileParser fileParser) {
        this.fileParser = fileParser;
    }

    public synchronized boolean getDebug() {
        return implementation.getDebug();
    }

    public synchronized void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    public synchronized PrintStream getDebugStream() {
        return implementation.getDebugStream();
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        implementation.setDebugStream(debugStream);
    }

    /**
     * Stores the canonical path of CURRENT_DIR with backslashes turned into forward slashes. If
     * canonicalization fails, CURRENT_DIR is kept as the path.
     */
    private void initLocalDir() {
        synchronized (this) {
            File f = new File(CURRENT_DIR);
            String absolute = CURRENT_DIR;
            try {
                absolute = f.getCanonicalPath();
                absolute = absolute.replace('\\', '/');
            } catch (IOException e) {
            }
            localDir = new File(absolute);
        }
    }
}
