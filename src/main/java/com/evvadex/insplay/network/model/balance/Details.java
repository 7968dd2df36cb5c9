/*
 * A list that is itself an ArrayList of Detail entries, each with an id, a type name, an event
 * code, a type id, an amount, a comment and a creation time kept as a string.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class Details extends ArrayList<Details.Detail> {

    public static class Detail {
        public int id;
        public String type;
        public int event;
        public int type_id;
        public double amount;
        public String comment;
        public String created_at;
    }
}
