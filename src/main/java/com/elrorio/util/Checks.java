package com.elrorio.util;

/**
 * Argument checks used throughout the library. Every failure is reported with
 * an unchecked exception: a <code>NullPointerException</code> for a
 * <code>null</code> reference and an <code>IllegalArgumentException</code> for
 * a condition that does not hold.
 */
public final class Checks {

    public static boolean enabled;
    public static boolean flag;
    public static boolean toggle;
    public static boolean controlFlag;

    private Checks() {
    }

    /**
     * @throws NullPointerException
     *             if <code>object</code> is <code>null</code>.
     */
    public static void notNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Same as {@link #notNull(Object)}.
     */
    public static void checkNotNull(Object object) {
        notNull(object);
    }

    /**
     * @throws IllegalArgumentException
     *             with <code>message</code> if <code>condition</code> is false.
     */
    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Same as {@link #isTrue(boolean, String)}.
     */
    public static void checkArgument(boolean condition, String message) {
        isTrue(condition, message);
    }

    /**
     * @throws IllegalArgumentException
     *             with <code>message</code> if <code>value</code> is less than
     *             <code>minimum</code>.
     */
    public static void notLessThan(long value, long minimum, String message) {
        isTrue(value >= minimum, message);
    }
}
