/*
 * Is a list of companies, each holding only a title and an int id.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class DetailsCompany extends ArrayList<DetailsCompany.Company> {
    public static class Company{
        public String title;
        public int id;
    }
}
