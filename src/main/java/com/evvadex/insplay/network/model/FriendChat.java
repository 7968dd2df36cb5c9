/*
 * Holds a chat: the counterpart's name, phone and player_id, plus its messages in list. Each
 * message marks its own side through the int is_my_message.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class FriendChat {
    public String name;
    public String phone;
    public int player_id;
    public ArrayList<Item> list;
    public static class Item{
        public String date;
        public int status;
        public int is_my_message;
        public String text;
        public String sender;
    }
}
