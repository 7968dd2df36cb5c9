package com.evvadex.insplay.events;

/**
 * An order was saved or sent; the order lists reload.
 */
public class OrderStateChangeEvent {
}
