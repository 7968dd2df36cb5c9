/*
 * Is itself a list of categories, each with a title, string code and int id, with no wrapper
 * field.
 */
package com.evvadex.insplay.network.model;

import java.util.ArrayList;

public class Categories extends ArrayList<Categories.Category> {
    public static class Category{
       public String title;
       public String code;
       public int id;
    }
}
