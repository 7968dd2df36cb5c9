/*
 * Holds a created order's int id, with its price and bonus as text.
 */
package com.evvadex.insplay.network.model;

public class OrderSuccess {
    public int order_id;
    public String price;
    public String bonus;
}
