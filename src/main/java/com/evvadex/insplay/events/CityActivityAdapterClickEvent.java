package com.evvadex.insplay.events;

/**
 * A city row was tapped in the city list.
 */
public class CityActivityAdapterClickEvent {

    private long mId;
    private String mTitle;

    public CityActivityAdapterClickEvent(long id, String title) {
        mId = id;
        mTitle = title;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
