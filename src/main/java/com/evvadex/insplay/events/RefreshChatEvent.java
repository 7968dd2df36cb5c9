package com.evvadex.insplay.events;

/**
 * New order chat messages; the order chat list reloads.
 */
public class RefreshChatEvent {
}
