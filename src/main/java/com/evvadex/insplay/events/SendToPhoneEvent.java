package com.evvadex.insplay.events;

/**
 * An amount was tapped in the phone top-up grid.
 */
public class SendToPhoneEvent {

    public int count;

    public SendToPhoneEvent(int count) {
        this.count = count;
    }
}
