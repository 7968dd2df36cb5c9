package com.evvadex.insplay.events;

/**
 * New buyer chat messages; the buyer chat list reloads.
 */
public class RefreshFriendChatEvent {
}
