package com.elrorio.inet.common;

/**
 * Something that runs on its own once started.
 */
public interface Startable {

    /**
     * Starts it.
     */
    void start();
}
