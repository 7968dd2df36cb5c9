/*
 * Holds an account's balance and profit, both kept as strings, not numbers.
 */
package com.evvadex.insplay.network.model.balance;

public class Balance {
    public String balance;
    public String profit;
}
