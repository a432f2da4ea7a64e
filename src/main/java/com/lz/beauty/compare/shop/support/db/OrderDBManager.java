/*
 * Persists one text value per type string in the order_manager table of the database held by
 * Utils.dataBase. create builds the table if absent and then checks its columns, adding order_data
 * or type when missing, so it must precede the other calls. add writes the value for a type by
 * updating existing rows or inserting a new one in a transaction, and getOrderResponse returns the
 * stored text or null. Each of these three methods opens and closes the database through Utils,
 * and add and getOrderResponse synchronize on the context given at construction.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class OrderDBManager {
    private LogUtil myLog = new LogUtil("OrderDBManager");
    private final String TABLE_NAME = "order_manager";
    private Context context;
    private volatile static OrderDBManager instance = null;

    public OrderDBManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call made while the field is null constructs an instance; the cached instance
     * is returned from then on.
     */
    public static OrderDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                instance = new OrderDBManager(context);
            }
        }
        return instance;
    }

    public void create() {

        Utils.openDB();
        Utils.dataBase.execSQL("CREATE TABLE IF NOT EXISTS order_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT, order_data VARCHAR, type VARCHAR)");

        // The cursor is used only for its column metadata, so LIMIT 0 avoids reading any rows.
        Cursor c = Utils.dataBase.rawQuery("SELECT * FROM order_manager LIMIT 0", null);
        if (c != null) {
            myLog.i("Add new column ==>> " + addColumn(c, "order_data", "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(c, "type", "VARCHAR"));
        }

        Utils.closeDB();
    }

    /**
     * Issues ALTER TABLE only for a column the cursor does not list; exceptions are logged rather
     * than thrown, and the return value only reflects that the column was absent.
     */
    private boolean addColumn(Cursor c, String column, String type) {

        boolean add_new_column = false;

        if (c.getColumnIndex(column) == -1) {
            add_new_column = true;
            try {
                Utils.dataBase.execSQL("ALTER TABLE order_manager ADD COLUMN " + column + " " + type);
            } catch (Exception e) {
                myLog.e(e);
            }
        }
        return add_new_column;

    }

    public void add(String order_data, String type) {

        synchronized (context) {
            Utils.openDB();
            Utils.addDBName("OrderDBManager.add");
            Utils.dataBase.beginTransaction();

            Cursor cursor = null;

            try {
                // A type already present leads to an update of every row carrying it, so repeated
                // adds for one type do not add rows; an unseen type gets a fresh row with a NULL
                // _id.
                cursor = Utils.dataBase.rawQuery("SELECT * FROM order_manager WHERE type=?", new String[]{type});

                if (cursor.getCount() > 0) {

                    ContentValues cv = new ContentValues();
                    cv.put("order_data", order_data);
                    cv.put("type", type);

                    Utils.dataBase.update("order_manager", cv, "type" + " = ?", new String[]{type});
                } else {

                    Utils.dataBase.execSQL("INSERT INTO order_manager VALUES(NULL, ?, ?)",
                            new Object[]{order_data, type});

                }

                Utils.dataBase.setTransactionSuccessful();

            } finally {
                // The finally block ends the transaction before releasing the cursor, the label
                // registered with Utils and the database.
                Utils.dataBase.endTransaction();

                if (cursor != null) {
                    cursor.close();
                }
                Utils.removeDBName("OrderDBManager.add");
                Utils.closeDB();
            }
        }
    }

    public String getOrderResponse(String type) {
        synchronized (context) {

            Utils.openDB();
            Utils.addDBName("OrderDBManager.getOrderResponse");

            String order_data = null;

            Cursor c = Utils.dataBase.rawQuery("SELECT * FROM order_manager WHERE type=?", new String[]{type});
            // Each matching row overwrites the previous value, so the last row read is returned.
            while (c.moveToNext()) {
                order_data = c.getString(c.getColumnIndex("order_data"));
            }
            c.close();

            Utils.removeDBName("OrderDBManager.getOrderResponse");
            Utils.closeDB();

            return order_data;
        }
    }
}
