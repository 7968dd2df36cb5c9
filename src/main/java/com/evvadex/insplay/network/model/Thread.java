/*
 * Holds one int thread. Importing this class makes the name Thread refer to it rather than
 * java.lang.Thread.
 */
package com.evvadex.insplay.network.model;

public class Thread {
    public int thread;
}
