package com.evvadex.insplay.events;

/**
 * A top-up amount was tapped.
 */
public class GetPriceAdapterClickEvent {

    private int mPrice;

    public GetPriceAdapterClickEvent(int price) {
        mPrice = price;
    }

    public int getPrice() {
        return mPrice;
    }
}
