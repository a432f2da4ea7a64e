/*
 * Keeps one text value per type string in the filter_manager table of the database shared through
 * Utils.dataBase. create must run first to build the table and add any missing filter_data or type
 * column. add then replaces or inserts the value for a type, and getFilterResponse reads it back.
 * create, add and getFilterResponse each open the database through Utils and close it again before
 * returning, and add and getFilterResponse do their work while holding the monitor of the context
 * this instance was built with.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class FilterDBManager {
    private LogUtil myLog = new LogUtil("FilterDBManager");
    private final String TABLE_NAME = "filter_manager";
    private Context context;
    private volatile static FilterDBManager instance = null;

    public FilterDBManager(Context context) {
        this.context = context;
    }

    /**
     * Builds an instance only while the static field is null and then caches it; later calls
     * return that cached object and ignore the context passed in.
     */
    public static FilterDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                instance = new FilterDBManager(context);
            }
        }
        return instance;
    }

    public void create() {

        Utils.openDB();
        Utils.dataBase.execSQL("CREATE TABLE IF NOT EXISTS filter_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT, filter_data VARCHAR, type VARCHAR)");

        // LIMIT 0 returns no rows but still exposes the table's current column names, which
        // addColumn checks.
        Cursor c = Utils.dataBase.rawQuery("SELECT * FROM filter_manager LIMIT 0", null);
        if (c != null) {
            myLog.i("Add new column ==>> " + addColumn(c, "filter_data", "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(c, "type", "VARCHAR"));
        }

        Utils.closeDB();
    }

    /**
     * Returns true when the column was absent and an ALTER was issued; an ALTER failure is only
     * logged, so true does not prove the column now exists.
     */
    private boolean addColumn(Cursor c, String column, String type) {

        boolean add_new_column = false;

        if (c.getColumnIndex(column) == -1) {
            add_new_column = true;
            try {
                Utils.dataBase.execSQL("ALTER TABLE filter_manager ADD COLUMN " + column + " " + type);
            } catch (Exception e) {
                myLog.e(e);
            }
        }
        return add_new_column;

    }

    public void add(String filter_data, String type) {

        synchronized (context) {
            Utils.openDB();
            Utils.addDBName("FilterDBManager.add");
            Utils.dataBase.beginTransaction();

            Cursor cursor = null;

            try {
                // Any existing row for this type turns the write into an update of every such row;
                // otherwise one row is inserted with a NULL _id so SQLite assigns the next key.
                cursor = Utils.dataBase.rawQuery("SELECT * FROM filter_manager WHERE type=?", new String[]{type});

                if (cursor.getCount() > 0) {

                    ContentValues cv = new ContentValues();
                    cv.put("filter_data", filter_data);
                    cv.put("type", type);

                    Utils.dataBase.update("filter_manager", cv, "type" + " = ?", new String[]{type});
                } else {

                    Utils.dataBase.execSQL("INSERT INTO filter_manager VALUES(NULL, ?, ?)",
                            new Object[]{filter_data, type});

                }

                // Reached only if nothing above threw; endTransaction then commits, and otherwise
                // it rolls the write back.
                Utils.dataBase.setTransactionSuccessful();

            } finally {
                Utils.dataBase.endTransaction();

                if (cursor != null) {
                    cursor.close();
                }
                Utils.removeDBName("FilterDBManager.add");
                Utils.closeDB();
            }
        }
    }

    public String getFilterResponse(String type) {
        synchronized (context) {

            Utils.openDB();
            Utils.addDBName("FilterDBManager.getFilterResponse");

            String filter_data = null;

            Cursor c = Utils.dataBase.rawQuery("SELECT * FROM filter_manager WHERE type=?", new String[]{type});
            // If several rows share the type, the last one read wins; with no matching row the
            // result stays null.
            while (c.moveToNext()) {
                filter_data = c.getString(c.getColumnIndex("filter_data"));
            }
            c.close();

            Utils.removeDBName("FilterDBManager.getFilterResponse");
            Utils.closeDB();

            return filter_data;
        }
    }
}
