package com.evvadex.insplay.events;

/**
 * A row of a calculation option list was tapped.
 */
public class CountActivityAdapterClickEvent {

    private int mPosition;

    public CountActivityAdapterClickEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
