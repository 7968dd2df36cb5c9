package com.evvadex.insplay.events;

/**
 * A buyer was tapped to open the chat with him.
 */
public class BuyerActivityAdapterEvent {

    private int mId;

    public BuyerActivityAdapterEvent(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
