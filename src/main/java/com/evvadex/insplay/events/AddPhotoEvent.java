package com.evvadex.insplay.events;

/**
 * A photo slot was tapped: its order among the slots and the item count it was given (-1 if none).
 */
public class AddPhotoEvent {

    private int mImageOrder;
    private int mItemCount;

    public AddPhotoEvent(int imageOrder, int itemCount) {
        mImageOrder = imageOrder;
        mItemCount = itemCount;
    }

    public int getImageOrder() {
        return mImageOrder;
    }

    public int getItemCount() {
        return mItemCount;
    }
}
