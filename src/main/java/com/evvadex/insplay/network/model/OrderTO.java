/*
 * Holds one order with owner names, vehicle data and document fields, nearly all as strings,
 * including year, run and status_id. brake_id, fuel_id, category_id, type_id and location_id are
 * ints.
 */
package com.evvadex.insplay.network.model;

public class OrderTO {
    public String who;
    public String number;
    public String vin;
    public String second_name;
    public String comment;
    public String first_name;
    public String reg_number;
    public String email;
    public String date;
    public String third_name;
    public String date_to;
    public int location_id;
    public String serial;
    public String model;
    public String year;
    public String status_id;
    public String mark;
    public String mark_tire;
    public String status;
    public String phone;
    public String price;
    public String run;
    public String bonus;
     public int brake_id;
     public int fuel_id;
     public int category_id;
     public int type_id;

}
