package com.evvadex.insplay.events;

/**
 * The balance changed; the balance screen reloads.
 */
public class BalanceChangeEvent {
}
