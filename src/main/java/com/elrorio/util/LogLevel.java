package com.elrorio.util;

/**
 * The levels of a {@link Logger}, from the most to the least detailed.
 */
public enum LogLevel {

    DEBUG, INFO, ERROR, NONE;

    /** The level a logger has unless another is set. */
    public static final LogLevel DEFAULT = ERROR;
}
