/*
 * Holds one friend's numeric id together with name, email and phone strings.
 */
package com.evvadex.insplay.network.model.balance;

public class BalanceFriend {
    public int id;
    public String name;
    public String email;
    public String phone;
}
