/*
 * Holds one order with three name fields, car data, a start and end date as strings, and price and
 * bonus as text. location_id and status_id are ints here, unlike the strings in OrderCasco.
 */
package com.evvadex.insplay.network.model;

public class OrderLat {
    public String first_name;
    public String second_name;
    public String third_name;
    public String car_mark;
    public String car_model;
    public String comment;
    public String date_start;
    public String date_end;
    public String car_reg_number;
    public int location_id;
    public String phone;
    public String email;
    public String price;
    public String title;
    public int status_id;
    public String status;
    public String bonus;
}
