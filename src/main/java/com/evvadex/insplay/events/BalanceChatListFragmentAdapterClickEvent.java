package com.evvadex.insplay.events;

/**
 * A buyer chat was tapped in the chat list. Only the thread is kept: the chat screen loads its
 * own title.
 */
public class BalanceChatListFragmentAdapterClickEvent {

    private int mThread;

    public BalanceChatListFragmentAdapterClickEvent(int thread, String title) {
        mThread = thread;
    }

    public int getThread() {
        return mThread;
    }
}
