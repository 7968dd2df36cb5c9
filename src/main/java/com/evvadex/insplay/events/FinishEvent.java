package com.evvadex.insplay.events;

/**
 * Closes the sign-in screens once the user is through.
 */
public class FinishEvent {
}
