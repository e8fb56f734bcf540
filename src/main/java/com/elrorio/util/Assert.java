package com.elrorio.util;

/**
 * Assertions on arguments and state; failures are unchecked exceptions (see
 * {@link Checks}).
 */
public final class Assert {

    public static boolean flag;

    private Assert() {
    }

    /**
     * @throws NullPointerException
     *             if <code>object</code> is <code>null</code>.
     */
    public static void notNull(Object object) {
        Checks.notNull(object);
    }

    /**
     * @throws IllegalArgumentException
     *             with <code>message</code> if <code>condition</code> is false.
     */
    public static void isTrue(boolean condition, String message) {
        Checks.isTrue(condition, message);
    }
}
