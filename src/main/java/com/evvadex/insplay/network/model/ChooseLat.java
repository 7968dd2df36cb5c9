/*
 * Is a list of entries, each with a title, a description and a price kept as a string.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class ChooseLat extends ArrayList<ChooseLat.Lat> {

    public static class Lat{
        public String description;
        public String price;
        public String title;
    }
}
