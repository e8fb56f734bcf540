package com.elrorio.util;

/**
 * Holds a flag that selects between code paths; <code>false</code> is the
 * normal path.
 */
public final class FlowFlag {

    public static boolean state;

    private FlowFlag() {
    }
}
