/*
 * Holds a single token string, the only field of this reply.
 */
package com.evvadex.insplay.network.model;

public class Token {
    public String token;
}
