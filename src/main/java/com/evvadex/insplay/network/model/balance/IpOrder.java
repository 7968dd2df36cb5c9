/*
 * Holds one order's organisation name, contacts, bank and document number and date, with signed
 * kept as an int.
 */
package com.evvadex.insplay.network.model.balance;

public class IpOrder {
    public int id;
    public String org_name;
    public String phone;
    public String email;
    public int signed;
    public String bank;
    public String doc_num;
    public String doc_date;
}
