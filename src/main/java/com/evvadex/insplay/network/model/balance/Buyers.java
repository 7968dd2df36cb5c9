/*
 * Holds an is_buyer value stored as a double and a list of buyers, each with an id, a name and a
 * balance rate.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class Buyers {
    public double is_buyer;
    public ArrayList<Buyer> buyers;

    public static class Buyer {
        public int id;
        public String name;
        public double balance_rate;
    }
}
