/*
 * Holds an auth reply: a success flag and an integer timer.
 */
package com.evvadex.insplay.network.model;

public class Auth {
    public boolean success;
    public int timer;
}
