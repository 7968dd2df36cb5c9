package com.evvadex.insplay.events;

/**
 * The close button of an uploaded photo was tapped.
 */
public class RemovePhotoEvent {

    private int mPhotoId;

    public RemovePhotoEvent(int photoId) {
        mPhotoId = photoId;
    }

    public int getPhotoId() {
        return mPhotoId;
    }
}
