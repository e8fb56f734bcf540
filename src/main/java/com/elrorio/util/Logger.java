/*
 * Prints each message whose level is at or above the logger's own to one stream, as the level
 * name, a colon and the text; debug, info and error all pass through log.
 */
package com.elrorio.util;

import java.io.PrintStream;

/**
 * Prints messages at or above its level to a stream.
 */
public class Logger {

    private final LogLevel level;
    private final PrintStream out;

    public Logger(LogLevel level, PrintStream out) {
        Checks.notNull(level);
        Checks.notNull(out);
        this.level = level;
        this.out = out;
    }

    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void error(String message) {
        log(LogLevel.ERROR, message);
    }

    private void log(LogLevel messageLevel, String message) {
        // Compares by enum order, DEBUG, INFO, ERROR, NONE, so a logger at NONE prints nothing and
        // one at ERROR prints only error calls.
        if (messageLevel.compareTo(level) >= 0) {
            out.println(messageLevel + ": " + message);
        }
    }
}
