/*
 * Stores one text value per type string in the global_manager table of the database held in
 * Utils.dataBase. getGlobalResponse parses that text as JSON into a GlobalModel. create must be
 * called first so the table and its global_data and type columns exist, and add then inserts or
 * replaces the value for a type. create, add and getGlobalResponse each open the database through
 * Utils and close it before returning, and add and getGlobalResponse also lock on the stored
 * context.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class GlobalDBManager {
    private LogUtil myLog = new LogUtil("GlobalDBManager");
    private final String TABLE_NAME = "global_manager";
    private Context context;
    private volatile static GlobalDBManager instance = null;

    public GlobalDBManager(Context context) {
        this.context = context;
    }

    /**
     * The instance is created only while the static field is null; once it is set, the context
     * argument is not used again.
     */
    public static GlobalDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                instance = new GlobalDBManager(context);
            }
        }
        return instance;
    }

    public void create() {

        Utils.openDB();
        Utils.dataBase.execSQL("CREATE TABLE IF NOT EXISTS global_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT, global_data VARCHAR, type VARCHAR)");

        // A zero-row query is enough to read the current column list without fetching data.
        Cursor c = Utils.dataBase.rawQuery("SELECT * FROM global_manager LIMIT 0", null);
        if (c != null) {
            myLog.i("Add new column ==>> " + addColumn(c, "global_data", "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(c, "type", "VARCHAR"));
        }

        Utils.closeDB();
    }

    /**
     * The result reports that the column was missing, not that the ALTER succeeded, because any
     * exception from it is caught and logged.
     */
    private boolean addColumn(Cursor c, String column, String type) {

        boolean add_new_column = false;

        if (c.getColumnIndex(column) == -1) {
            add_new_column = true;
            try {
                Utils.dataBase.execSQL("ALTER TABLE global_manager ADD COLUMN " + column + " " + type);
            } catch (Exception e) {
                myLog.e(e);
            }
        }
        return add_new_column;

    }

    public void add(String global_data, String type) {

        // Locking on the stored context makes add and getGlobalResponse run one at a time for
        // callers that share that context object.
        synchronized (context) {

            Utils.openDB();

            Utils.addDBName("GlobalDBManager.add");
            Utils.dataBase.beginTransaction();

            Cursor cursor = null;

            try {
                cursor = Utils.dataBase.rawQuery("SELECT * FROM global_manager WHERE type=?", new String[]{type});

                // For example, add(json, "a") when rows for "a" exist rewrites global_data on all
                // of them; otherwise it appends one row with an autoincremented _id.
                if (cursor.getCount() > 0) {

                    ContentValues cv = new ContentValues();
                    cv.put("global_data", global_data);
                    cv.put("type", type);

                    Utils.dataBase.update("global_manager", cv, "type" + " = ?", new String[]{type});
                } else {

                    Utils.dataBase.execSQL("INSERT INTO global_manager VALUES(NULL, ?, ?)",
                            new Object[]{global_data, type});

                }

                Utils.dataBase.setTransactionSuccessful();
            } finally {
                // Runs even when the query or write throws, so the transaction is ended and the
                // cursor, label and database are released on every path.
                Utils.dataBase.endTransaction();

                if (cursor != null) {
                    cursor.close();
                }

                Utils.removeDBName("GlobalDBManager.add");
                Utils.closeDB();
            }
        }
    }

    public GlobalModel getGlobalResponse(String type) {
        synchronized (context) {

            Utils.openDB();
            Utils.addDBName("GlobalDBManager.getGlobalResponse");

            String global_data = null;
            Cursor c = Utils.dataBase.rawQuery("SELECT * FROM global_manager WHERE type=?", new String[]{type});
            // When several rows match, the value from the last row read is kept.
            while (c.moveToNext()) {
                global_data = c.getString(c.getColumnIndex("global_data"));
            }
            c.close();

            Utils.removeDBName("GlobalDBManager.getGlobalResponse");
            Utils.closeDB();

            // Gson returns null for a null string, so a type with no row yields a null
            // GlobalModel; text that is not valid JSON makes fromJson throw after the database has
            // already been closed.
            return new Gson().fromJson(global_data, GlobalModel.class);
        }
    }
}
