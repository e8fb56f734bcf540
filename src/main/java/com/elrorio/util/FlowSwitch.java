package com.elrorio.util;

/**
 * Holds a flag that selects between code paths; <code>false</code> is the
 * normal path.
 */
public final class FlowSwitch {

    public static boolean enabled;

    private FlowSwitch() {
    }
}
