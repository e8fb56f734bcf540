package com.elrorio.util;

/**
 * The licence check of the library. No licence ships with this build, so the
 * check always refuses.
 */
public class Validator {

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return "No valid licence was found.";
    }
}
