/*
 * An ArrayList of IpOrder entries with no members of its own.
 */
package com.evvadex.insplay.network.model.balance;

import java.util.ArrayList;

public class IpOrderList extends ArrayList<IpOrder> {
}
