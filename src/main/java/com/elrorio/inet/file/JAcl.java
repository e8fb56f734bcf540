package com.elrorio.inet.file;

/**
 * An access control entry: the access a principal is granted on a file.
 */
public class JAcl {

    /**
     * A set of access rights, such as asked for when a file is opened.
     */
    public static class Mask {

        public static final int READ_DATA = 0x1;
        public static final int WRITE_DATA = 0x2;

        private final int bits;

        /**
         * Object constructor.
         *
         * @param bits the rights of this class ORed together
         */
        public Mask(int bits) {
            this.bits = bits;
        }

        /**
         * Returns <code>true</code> if the given right is in this mask.
         *
         * @return <code>true</code> if the given right is in this mask
         */
        public boolean isSet(int bit) {
            return (bits & bit) != 0;
        }
    }

    private final String who;
    private final Mask mask;

    public JAcl(String who, Mask mask) {
        this.who = who;
        this.mask = mask;
    }

    public String getWho() {
        return who;
    }

    public Mask getMask() {
        return mask;
    }
}
