/*
 * A list that is itself an ArrayList of Fill entries, each made only of strings: logo, title,
 * comment, link, notice and bill number.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class Fills extends ArrayList<Fills.Fill> {

    public static class Fill {
        public String logo;
        public String title;
        public String comment;
        public String link;
        public String notice;
        public String bill_num;
    }
}
