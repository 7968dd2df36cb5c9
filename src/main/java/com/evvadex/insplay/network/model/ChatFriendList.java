/*
 * Is a list of chat entries, each identified by an int thread. The entry's is_my_message flag is
 * an int, not a boolean.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class ChatFriendList extends ArrayList<ChatFriendList.ChatItem> {
    public static class ChatItem{
        public int thread;
        public String title;
        public String date;
        public int status;
        public int is_my_message;
        public String last_message;
    }
}
