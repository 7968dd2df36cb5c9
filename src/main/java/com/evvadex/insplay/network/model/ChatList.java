/*
 * Is a list of chat entries that, unlike ChatFriendList items, are identified by id and product_id
 * rather than by a thread number.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class ChatList extends ArrayList<ChatList.ChatItem> {
    public static class ChatItem{
        public String date;
        public int status;
        public String last_message;
        public String title;
        public int id;
        public int is_player;
        public int product_id;
    }

}
