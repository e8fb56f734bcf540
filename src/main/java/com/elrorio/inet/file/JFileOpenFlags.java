package com.elrorio.inet.file;

/**
 * How a file is opened: whether it is created, emptied, or written at its end.
 * Whether it is read or written is the {@link JAcl.Mask} of the open.
 */
public class JFileOpenFlags {

    /** Every write goes to the end of the file. */
    public static final int APPEND = 0x1;
    /** The file is created if it does not exist. */
    public static final int CREATE = 0x2;
    /** The file is emptied if it exists. */
    public static final int TRUNCATE = 0x4;
    /** With {@link #CREATE}: the open fails if the file exists. */
    public static final int EXCLUSIVE = 0x8;

    private final int flags;

    /**
     * Object constructor.
     *
     * @param flags the flags of this class ORed together
     */
    public JFileOpenFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns <code>true</code> if the given flag is set.
     *
     * @return <code>true</code> if the given flag is set
     */
    public boolean isSet(int flag) {
        return (flags & flag) != 0;
    }
}
