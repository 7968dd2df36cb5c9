package com.evvadex.insplay.events;

/**
 * A friend was tapped in the friend list.
 */
public class FriendsFragmentAdapterClickEvent {

    private int mId;

    public FriendsFragmentAdapterClickEvent(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
