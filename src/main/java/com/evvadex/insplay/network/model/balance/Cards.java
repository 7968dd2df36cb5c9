/*
 * A list of cards that is itself an ArrayList, so entries go straight into it; each card keeps
 * bill_num, limit and out as strings.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class Cards extends ArrayList<Cards.Card> {
    public static class Card {
        public int id;
        public String bill_num;
        public String limit;
        public String out;
    }
}
