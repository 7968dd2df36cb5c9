package com.evvadex.insplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the server's lists: CityTable, CityCascoTable and CategoryTable, each with the
 * server's "id" and a "title". Used as new DB().open(context), then close(). Cursors read with
 * moveToFirst before close() stay readable.
 */
public class DB {

    private static final String DB_NAME = "insplay.db";
    private static final int DB_VERSION = 1;

    private static final String CITY_TABLE = "CityTable";
    private static final String CITY_CASCO_TABLE = "CityCascoTable";
    private static final String CATEGORY_TABLE = "CategoryTable";

    private DBHelper mHelper;
    private SQLiteDatabase mDB;

    public DB open(Context context) {
        mHelper = new DBHelper(context);
        mDB = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mHelper.close();
    }

    public Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs,
                            String groupBy, String having, String orderBy) {
        return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Cities whose title contains the text.
     */
    public Cursor getSearchCities(String text) {
        return search(CITY_TABLE, text);
    }

    public Cursor getSearchCascoCities(String text) {
        return search(CITY_CASCO_TABLE, text);
    }

    private Cursor search(String table, String text) {
        return mDB.query(table, null, "title LIKE ?", new String[]{"%" + text + "%"}, null, null, null);
    }

    public void clearCityTable() {
        mDB.delete(CITY_TABLE, null, null);
    }

    public void addNewCity(String title, int id) {
        add(CITY_TABLE, title, id);
    }

    public void clearCityCascoTable() {
        mDB.delete(CITY_CASCO_TABLE, null, null);
    }

    public void addNewCascoCity(String title, int id) {
        add(CITY_CASCO_TABLE, title, id);
    }

    public void clearCategoryTable() {
        mDB.delete(CATEGORY_TABLE, null, null);
    }

    public void addNewCategory(String title, int id) {
        add(CATEGORY_TABLE, title, id);
    }

    private void add(String table, String title, int id) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("id", id);
        mDB.insert(table, null, values);
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + CITY_TABLE + " (id INTEGER, title TEXT)");
            db.execSQL("CREATE TABLE " + CITY_CASCO_TABLE + " (id INTEGER, title TEXT)");
            db.execSQL("CREATE TABLE " + CATEGORY_TABLE + " (id INTEGER, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
