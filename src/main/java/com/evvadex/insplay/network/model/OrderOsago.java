/*
 * Holds one order's details: company, contact data, price and bonus as text, status both as text
 * and as a status_id string, and two photo lists. location_id is an int here while OrderCasco
 * keeps it as a string, so code reading both types cannot treat that field the same way.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class OrderOsago {
    public String company_name;
    public ArrayList<Photo> photo_list;
    public String status;
    public String email;
    public String notice;
    public String comment;
    public String price;
    public String phone;
    public String location_name;
    public String status_id;
    public ArrayList<Photo> licence_photo_list;
    public String date;
    public String name;
    public int multidrive;
    public int is_owner;
    public int location_id;
    public int licence_count;
    public String date_dk;
    public String bonus;
    public String dk_number;

    /**
     * Is structurally identical to OrderCasco.Photo but is a separate type, so the two photo lists
     * cannot be mixed without copying.
     */
    public static class Photo {
        public String full_size_url;
        public String preview_url;
        public int image_order;
        public int item_count;
        public int id;
    }
}
