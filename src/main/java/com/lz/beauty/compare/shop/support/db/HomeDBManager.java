/*
 * Saves one text value per type string in the home table of the database shared through
 * Utils.dataBase and returns it on request. create prepares the table and adds the home_data or
 * type column if it is absent, so it has to run before add or getHomeResponse. add overwrites the
 * stored value for a type or inserts a first one inside a transaction. Each of these three methods
 * opens the database through Utils and closes it again, and add and getHomeResponse run under the
 * context's monitor.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class HomeDBManager {
    private LogUtil myLog = new LogUtil("HomeDBManager");
    private final String TABLE_NAME = "home";
    private Context context;
    private volatile static HomeDBManager instance = null;

    public HomeDBManager(Context context) {
        this.context = context;
    }

    /**
     * Creates an instance only when none is cached; after that, every call returns the same object
     * regardless of its argument.
     */
    public static HomeDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                instance = new HomeDBManager(context);
            }
        }
        return instance;
    }

    public void create() {

        Utils.openDB();
        Utils.dataBase.execSQL("CREATE TABLE IF NOT EXISTS home(_id INTEGER PRIMARY KEY AUTOINCREMENT, home_data VARCHAR, type VARCHAR)");

        // Selecting zero rows still gives a cursor whose column names show which columns exist.
        Cursor c = Utils.dataBase.rawQuery("SELECT * FROM home LIMIT 0", null);
        if (c != null) {
            myLog.i("Add new column ==>> " + addColumn(c, "home_data", "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(c, "type", "VARCHAR"));
        }

        Utils.closeDB();
    }

    /**
     * true means the column was missing and an ALTER was attempted; a failed ALTER is logged and
     * still returns true.
     */
    private boolean addColumn(Cursor c, String column, String type) {

        boolean add_new_column = false;

        if (c.getColumnIndex(column) == -1) {
            add_new_column = true;
            try {
                Utils.dataBase.execSQL("ALTER TABLE home ADD COLUMN " + column + " " + type);
            } catch (Exception e) {
                myLog.e(e);
            }
        }
        return add_new_column;

    }

    public void add(String home_data, String type) {

        synchronized (context) {
            Utils.openDB();
            Utils.addDBName("HomeDBManager.add");
            Utils.dataBase.beginTransaction();

            Cursor cursor = null;

            try {
                // The row count decides the path: one or more rows for the type get home_data
                // replaced in place, and zero rows lead to an insert.
                cursor = Utils.dataBase.rawQuery("SELECT * FROM home WHERE type=?", new String[]{type});

                if (cursor.getCount() > 0) {

                    ContentValues cv = new ContentValues();
                    cv.put("home_data", home_data);
                    cv.put("type", type);

                    Utils.dataBase.update("home", cv, "type" + " = ?", new String[]{type});
                } else {

                    Utils.dataBase.execSQL("INSERT INTO home VALUES(NULL, ?, ?)",
                            new Object[]{home_data, type});

                }

                // Marks the transaction for commit only after the update or insert finished
                // without an exception.
                Utils.dataBase.setTransactionSuccessful();

            } finally {
                Utils.dataBase.endTransaction();

                if (cursor != null) {
                    cursor.close();
                }
                Utils.removeDBName("HomeDBManager.add");
                Utils.closeDB();
            }
        }
    }

    public String getHomeResponse(String type) {
        synchronized (context) {

            Utils.openDB();
            Utils.addDBName("HomeDBManager.getHomeResponse");

            String home_data = null;

            Cursor c = Utils.dataBase.rawQuery("SELECT * FROM home WHERE type=?", new String[]{type});
            // The loop keeps the last matching row's value; null is returned when the type has no
            // row.
            while (c.moveToNext()) {
                home_data = c.getString(c.getColumnIndex("home_data"));
            }
            c.close();

            Utils.removeDBName("HomeDBManager.getHomeResponse");
            Utils.closeDB();

            return home_data;
        }
    }
}
