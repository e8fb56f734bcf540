/*
 * Synchronized counter yielding 0 through MAX_VALUE in order, then starting again at 0.
 */
package com.elrorio.inet.ssh.util;

public class Sequence
{
    public static final long MIN_VALUE = 0L;
    public static final long MAX_VALUE = 4294967295L; //0xFFFFFFFFL

    private long currentValue = MIN_VALUE;

    public Sequence()
    {
    }

    public synchronized long nextValue()
    {
        long value = currentValue++;
        // After 4294967295 is returned the counter wraps to 0 instead of leaving the unsigned
        // 32-bit range.
        if (currentValue == 4294967296L) currentValue = MIN_VALUE;
        return value;
    }
}
