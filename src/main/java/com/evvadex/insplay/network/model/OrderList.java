/*
 * Is a list of order summaries, each pairing an int id with an int product value.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class OrderList extends ArrayList<OrderList.Order> {
    public static class Order{
        public String company;
        public String name;
        public String date;
        public int id;
        public int product;
    }
}
