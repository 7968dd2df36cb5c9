package com.evvadex.insplay.events;

/**
 * A signed contract was tapped to be paid.
 */
public class IpListAdapterClickEvent {

    private int mOrderId;

    public IpListAdapterClickEvent(int orderId) {
        mOrderId = orderId;
    }

    public int getOrderId() {
        return mOrderId;
    }
}
