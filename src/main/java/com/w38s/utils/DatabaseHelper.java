/*
 * Opens app.db at schema version 1 through SQLiteOpenHelper, which calls onCreate once, when the
 * database file does not exist yet.
 */
package com.w38s.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the app's local tables: favourite vouchers and saved shipping addresses
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // voucher_id is unique, so inserting the same voucher twice violates the constraint;
        // last_order defaults to 0 when not given.
        db.execSQL("create table favorites (id integer primary key autoincrement, voucher_id integer unique, last_order integer default 0)");
        db.execSQL("create table shipping_address (id integer primary key autoincrement, name text, phone text, province_id integer, province text, city_id integer, city text, postal_code text, address text)");
    }

    /**
     * With the version fixed at 1, onUpgrade runs only after the number passed to super is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
