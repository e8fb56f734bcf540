package com.elrorio.inet.ftp;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The protocol side of an {@link Ftp} client. It holds the settings of the
 * session, the listeners and the interrupt flag; a subclass carries out the
 * remote operations.
 */
public abstract class FtpImplementation {

    protected Ftp ftp;

    protected String host;
    protected int port;
    protected String user;
    protected String password;

    /** Connect and read timeout in milliseconds, 0 for none. */
    protected int timeout;

    /** Linger time on close in seconds, 0 for the system default. */
    protected int linger;

    protected boolean autoMode;

    /** The remote name of the file being transferred, for progress events. */
    protected String targetFile;

    /** The local path of the file being transferred, for progress events. */
    protected String targetPath;

    protected int blockSize = 4096;

    protected volatile boolean interrupted;

    private String encoding;
    private String portAddress;
    private boolean debug;
    private PrintStream debugStream = System.out;

    private final Vector<FtpListener> listeners = new Vector<FtpListener>();

    public void setFtp(Ftp ftp) {
        this.ftp = ftp;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getLinger() {
        return linger;
    }

    public void setLinger(int linger) {
        this.linger = linger;
    }

    public void setAuto(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getBlockTransferSize() {
        return blockSize;
    }

    /**
     * @param size
     *            the number of bytes moved per step of a transfer and between
     *            progress events; more than 0.
     */
    public void setBlockTransferSize(int size) {
        Checks.isTrue(size > 0, "The block size must be more than 0: " + size);
        blockSize = size;
    }

    /**
     * @return the character encoding of the server's names and text, or
     *         <code>null</code> for the platform default.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return the local address announced to the server for active-mode data
     *         connections, or <code>null</code> for the address of the control
     *         connection.
     */
    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(FtpListener listener) {
        listeners.removeElement(listener);
    }

    protected boolean hasListeners() {
        return !listeners.isEmpty();
    }

    protected void fireEvent(FtpEvent event) {
        FtpListener[] current = listeners.toArray(new FtpListener[0]);
        for (int i = 0; i < current.length; i++) {
            current[i].ftpEvent(event);
        }
    }

    /**
     * @return whether {@link #interrupt()} was called since the last
     *         {@link #reset()}.
     */
    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Stops the running transfer and the remaining files of a multiple
     * transfer; may be called from another thread.
     */
    public void interrupt() {
        interrupted = true;
    }

    public void reset() {
        interrupted = false;
    }

    protected void debugPrint(String text) {
        if (debug && debugStream != null) {
            debugStream.println(text);
        }
    }

    /**
     * Skips <code>count</code> bytes of <code>input</code>, the part of a file
     * that a resumed upload does not send again.
     */
    protected void skip(InputStream input, long count) throws FtpException {
        try {
            while (count > 0) {
                long skipped = input.skip(count);
                if (skipped <= 0) {
                    if (input.read() == -1) {
                        throw new FtpException("The input ends before the offset to resume from");
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    protected InputStreamReader getInputStreamReader(InputStream input) {
        if (encoding == null) {
            return new InputStreamReader(input);
        }
        return new InputStreamReader(input, Charset.forName(encoding));
    }

    protected OutputStreamWriter getOutputStreamWriter(OutputStream output) {
        if (encoding == null) {
            return new OutputStreamWriter(output);
        }
        return new OutputStreamWriter(output, Charset.forName(encoding));
    }

    /**
     * @return the encoding of local text files.
     */
    protected String getDiskEncoding() {
        return Charset.defaultCharset().name();
    }

    /**
     * @return the encoding of text sent to or read from the server, or
     *         <code>null</code> if none is set.
     */
    protected String getWireEncoding() {
        return encoding;
    }

    /**
     * Deletes the remote directory <code>path</code> with all it holds.
     */
    protected void deleteDirRecursive(String path) throws FtpException {
        String prefix = path.endsWith("/") ? path : path + "/";
        Enumeration entries = getDirListing(path).elements();
        while (entries.hasMoreElements()) {
            FtpFile entry = (FtpFile) entries.nextElement();
            String name = entry.getFilename();
            if (name.equals(Ftp.CURRENT_DIR) || name.equals(Ftp.UP_DIR)) {
                continue;
            }
            if (entry.isDirectory()) {
                deleteDirRecursive(prefix + name);
            } else {
                deleteFile(prefix + name);
            }
        }
        deleteDir(path, false);
    }

    public abstract void connect() throws FtpException;

    /**
     * @param login
     *            whether to log in once connected.
     */
    public abstract void connect(boolean login) throws FtpException;

    public abstract void login() throws FtpException;

    public abstract void disconnect() throws FtpException;

    public abstract boolean isConnected();

    public abstract String issueCommand(String command) throws FtpException;

    /**
     * Like {@link #issueCommand(String)}, but an error reply throws.
     */
    public abstract String issueCommandCheck(String command) throws FtpException;

    /**
     * Stores <code>input</code> on the server as <code>path</code>, from
     * <code>offset</code> on; <code>size</code> is the full length, for
     * progress events.
     */
    public abstract void upload(InputStream input, String path, boolean overwrite, long offset, long size)
            throws FtpException;

    /**
     * Writes the remote file <code>path</code> from <code>offset</code> on to
     * <code>output</code>.
     */
    public abstract void download(OutputStream output, String path, long offset) throws FtpException;

    public abstract long getFileSize(String path) throws FtpException;

    public abstract Date getFileTimeStamp(String path) throws FtpException;

    public abstract void deleteFile(String path) throws FtpException;

    public abstract void renameFile(String from, String to) throws FtpException;

    public abstract String getDirListingAsString(String path) throws FtpException;

    /**
     * @return the {@link FtpFile}s of the listing of <code>path</code>.
     */
    public abstract Vector getDirListing(String path) throws FtpException;

    /**
     * @return the names in <code>path</code>, as Strings.
     */
    public abstract Vector getNameListing(String path) throws FtpException;

    public abstract String getDir() throws FtpException;

    public abstract void setDir(String path) throws FtpException;

    public abstract void dirUp() throws FtpException;

    public abstract void makeDir(String path) throws FtpException;

    public abstract void deleteDir(String path, boolean recursive) throws FtpException;

    public abstract String getSystemType() throws FtpException;

    public abstract String noop() throws FtpException;

    /**
     * @return {@link Ftp#AUTO}, {@link Ftp#ASCII} or {@link Ftp#BINARY}.
     */
    public abstract int getTransferMode();

    public abstract void setTransferMode(int transferMode) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean passive);

    /**
     * @return the code of the last reply.
     */
    public abstract int getResponseCode();

    /**
     * @return the local port for active-mode data connections, 0 for any.
     */
    public abstract int getDataPort();

    public abstract void setDataPort(int port);
}
