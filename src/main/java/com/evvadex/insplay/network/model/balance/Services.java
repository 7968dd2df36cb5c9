/*
 * A list that is itself an ArrayList of services, each only a numeric id and a title.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class Services extends ArrayList<Services.Service> {

    public static class Service {
        public int id;
        public String title;
    }
}
