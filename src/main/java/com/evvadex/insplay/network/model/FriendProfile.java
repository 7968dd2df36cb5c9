/*
 * Holds one friend's details. paymets_count and paymets_sum are strings, so they must be parsed
 * before doing arithmetic.
 */
package com.evvadex.insplay.network.model;

public class FriendProfile {
    public String phone;
    public String m_img;
    public String b_img;
    public String email;
    public String location;
    public int id;
    public String s_img;
    public String paymets_count;
    public String contact_name;
    public String paymets_sum;
}
