package com.evvadex.insplay.events;

/**
 * An order chat was tapped in the chat list.
 */
public class OrderChatListFragmentAdapterClickEvent {

    private int mOrderId;
    private int mProductId;

    public OrderChatListFragmentAdapterClickEvent(int orderId, int productId) {
        mOrderId = orderId;
        mProductId = productId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getProductId() {
        return mProductId;
    }
}
