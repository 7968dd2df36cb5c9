/*
 * Holds a transaction id, a timer count and a success flag.
 */
package com.evvadex.insplay.network.model.balance;

public class Transaction {
    public int transaction_id;
    public int timer;
    public boolean success;
}
