/*
 * Is a list of segment and kv pairs, both kept as text.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Details extends ArrayList<Details.Detail> {
    public static class Detail{
        public String segment;
        public String kv;
    }
}
