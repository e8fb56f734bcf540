/*
 * Holds these settings in volatile fields, so values set on one thread are seen by others.
 * Defaults are a 65535 window, 32767 packet size, the default log level and System.out.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Checks;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Settings of an {@link SftpClient}: the window and packet size of its session
 * channel and its logging.
 */
public class SftpConfiguration {

    private volatile long windowSize = 65535;
    private volatile long packetSize = 32767;
    private volatile LogLevel loggerLevel = LogLevel.DEFAULT;
    private volatile PrintStream loggerStream = System.out;

    public long getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(long windowSize) {
        // Values below 1 are rejected.
        Checks.notLessThan(windowSize, 1, "windowSize");
        this.windowSize = windowSize;
    }

    public long getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(long packetSize) {
        Checks.notLessThan(packetSize, 1, "packetSize");
        this.packetSize = packetSize;
    }

    public void setLoggerLevel(LogLevel loggerLevel) {
        Checks.notNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Checks.notNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    /**
     * Each call builds a new Logger from the current level and stream. Loggers made earlier keep
     * the values they were given.
     */
    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }
}
