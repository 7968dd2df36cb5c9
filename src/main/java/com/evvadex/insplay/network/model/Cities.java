/*
 * Is a list of cities, each pairing a title with an int id.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Cities extends ArrayList<Cities.City> {
    public static class City{
        public String title;
        public int id;
    }
}
