/*
 * Holds a single boolean success flag and nothing else.
 */
package com.evvadex.insplay.network.model;

public class Success {
    public boolean success;
}
