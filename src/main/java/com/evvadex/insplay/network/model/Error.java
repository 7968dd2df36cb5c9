/*
 * Holds one error string. Importing this class makes the simple name Error refer to it rather than
 * java.lang.Error.
 */
package com.evvadex.insplay.network.model;

public class Error {
    public String error;
}
