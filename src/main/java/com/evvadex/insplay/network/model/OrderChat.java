/*
 * Is a list of chat messages, each with sender, date and text plus int status and is_player
 * values.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class OrderChat extends ArrayList<OrderChat.Item> {
    public static class Item{
        public String sender;
        public String date;
        public int status;
        public int is_player;
        public String text;
    }
}
