package com.evvadex.insplay.events;

/**
 * A phone contact was tapped to be added as a friend.
 */
public class ContactActivityAdapterClickEvent {

    private String mPhoneNumber;
    private String mName;

    public ContactActivityAdapterClickEvent(String phoneNumber, String name) {
        mPhoneNumber = phoneNumber;
        mName = name;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getName() {
        return mName;
    }
}
