/*
 * Holds a success flag and a double result.
 */
package com.evvadex.insplay.network.model;

public class Kbm {
    public boolean success;
    public double result;
}
