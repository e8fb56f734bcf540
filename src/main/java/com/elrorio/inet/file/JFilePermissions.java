package com.elrorio.inet.file;

/**
 * The Unix mode of a file: its type bits and its read, write and execute
 * rights for owner, group and others.
 */
public class JFilePermissions {

    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_DIRECTORY = 0040000;
    private static final int TYPE_REGULAR = 0100000;
    private static final int TYPE_SYMLINK = 0120000;

    private final int mode;

    public JFilePermissions(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the mode as a number.
     *
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the type the mode tells.
     *
     * @return the type of the file
     */
    public JFileType getType() {
        switch (mode & TYPE_MASK) {
            case 0:
                return JFileType.UNKNOWN;
            case TYPE_DIRECTORY:
                return JFileType.DIRECTORY;
            case TYPE_REGULAR:
                return JFileType.REGULAR;
            case TYPE_SYMLINK:
                return JFileType.SYMLINK;
            default:
                return JFileType.SPECIAL;
        }
    }

    /**
     * Returns the mode as a listing shows it, such as <code>drwxr-x---</code>.
     *
     * @return the mode as a listing shows it
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        JFileType type = getType();
        buffer.append(type == JFileType.DIRECTORY ? 'd' : type == JFileType.SYMLINK ? 'l' : '-');
        for (int shift = 6; shift >= 0; shift -= 3) {
            buffer.append((mode & (04 << shift)) != 0 ? 'r' : '-');
            buffer.append((mode & (02 << shift)) != 0 ? 'w' : '-');
            buffer.append((mode & (01 << shift)) != 0 ? 'x' : '-');
        }
        return buffer.toString();
    }
}
