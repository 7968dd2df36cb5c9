/*
 * Holds two lists, products and insuranceCompanies, that share the single OneProduct title-and-id
 * type.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Product {
    public ArrayList<OneProduct> products;
    public ArrayList<OneProduct> insuranceCompanies;
    public static class OneProduct{
        public String title;
        public int id;
    }
}
