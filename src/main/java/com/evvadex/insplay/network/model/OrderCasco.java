/*
 * Holds one order's details: company, contact data, status both as text and as a status_id string,
 * and two photo lists. multidrive, is_owner and licence_count are ints, while location_id is a
 * string.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class OrderCasco {
    public String company_name;
    public String comment;
    public ArrayList<Photo> photo_list;
    public String status;
    public String email;
    public String location_id;
    public String price_bonus;
    public String phone;
    public String location_name;
    public String status_id;
    public ArrayList<Photo> licence_photo_list;
    public String date;
    public String name;
    public int multidrive;
    public int is_owner;
    public int licence_count;
    /**
     * Has the same fields as OrderOsago.Photo but is a distinct type, so a list of one cannot be
     * assigned to the other.
     */
    public static class Photo {
        public String full_size_url;
        public String preview_url;
        public int image_order;
        public int item_count;
        public int id;
    }
}
