/*
 * Holds the user's own profile. Every field is a String, including id, balance and location_id, so
 * any numeric use requires parsing.
 */
package com.evvadex.insplay.network.model;

public class Profile {
    public String balance;
    public String m_img;
    public String b_img;
    public String s_img;
    public String email;
    public String phone;
    public String promo;
    public String location;
    public String paymets_count;
    public String expired;
    public String id;
    public String name;
    public String profit;
    public String location_id;
    public String paymets_sum;
}
