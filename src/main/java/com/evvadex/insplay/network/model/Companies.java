/*
 * Is a list of company entries in which amount and profits are strings, so arithmetic on them
 * needs parsing first, while id and location_id are ints.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Companies extends ArrayList<Companies.Company> {
    public static class Company {

        public int id;
        public String amount;
        public String location_name;
        public String logo;
        public int location_id;
        public String company;
        public String profits;
    }
}
