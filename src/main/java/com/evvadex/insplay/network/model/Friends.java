/*
 * Is a list of friends, each with an int id and state, a contact name, a phone and an s_img
 * string.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Friends extends ArrayList<Friends.Friend> {
    public static class Friend{
        public String s_img;
        public String phone;
        public int state;
        public int id;
        public String contact_name;
    }
}
