/*
 * Holds one text value per type string in the profile table of the database reached through
 * Utils.dataBase. Calling create first ensures the table exists and adds profile_data or type if
 * either column is missing. add stores a value for a type, updating it when present and inserting
 * it otherwise, and getProfileResponse reads it back. create, add and getProfileResponse each open
 * the database through Utils and close it before returning, and add and getProfileResponse hold
 * the lock of the context passed to the constructor.
 */
package com.lz.beauty.compare.shop.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class ProfileDBManager {
    private LogUtil myLog = new LogUtil("ProfileDBManager");
    private final String TABLE_NAME = "profile";
    private Context context;
    private volatile static ProfileDBManager instance = null;

    public ProfileDBManager(Context context) {
        this.context = context;
    }

    /**
     * Constructs a new instance only when the cached field is null, then returns the cached one,
     * so later context arguments have no effect.
     */
    public static ProfileDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                instance = new ProfileDBManager(context);
            }
        }
        return instance;
    }

    public void create() {

        Utils.openDB();
        Utils.dataBase.execSQL("CREATE TABLE IF NOT EXISTS profile(_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_data VARCHAR, type VARCHAR)");

        // No rows are needed here; the empty result still carries the column names for addColumn.
        Cursor c = Utils.dataBase.rawQuery("SELECT * FROM profile LIMIT 0", null);
        if (c != null) {
            myLog.i("Add new column ==>> " + addColumn(c, "profile_data", "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(c, "type", "VARCHAR"));
        }

        Utils.closeDB();
    }

    /**
     * Reports whether the column was missing; the ALTER that follows may fail, and that failure is
     * only logged, not returned.
     */
    private boolean addColumn(Cursor c, String column, String type) {

        boolean add_new_column = false;

        if (c.getColumnIndex(column) == -1) {
            add_new_column = true;
            try {
                Utils.dataBase.execSQL("ALTER TABLE profile ADD COLUMN " + column + " " + type);
            } catch (Exception e) {
                myLog.e(e);
            }
        }
        return add_new_column;

    }

    public void add(String profile_data, String type) {

        synchronized (context) {
            Utils.openDB();
            Utils.addDBName("ProfileDBManager.add");
            Utils.dataBase.beginTransaction();

            Cursor cursor = null;

            try {
                // Example: add(p, "x") when two rows have type "x" updates both to p, while add(p,
                // "y") with no "y" row inserts one new row.
                cursor = Utils.dataBase.rawQuery("SELECT * FROM profile WHERE type=?", new String[]{type});

                if (cursor.getCount() > 0) {

                    ContentValues cv = new ContentValues();
                    cv.put("profile_data", profile_data);
                    cv.put("type", type);

                    Utils.dataBase.update("profile", cv, "type" + " = ?", new String[]{type});
                } else {

                    Utils.dataBase.execSQL("INSERT INTO profile VALUES(NULL, ?, ?)",
                            new Object[]{profile_data, type});

                }

                Utils.dataBase.setTransactionSuccessful();

            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached above; on an
                // exception the write is rolled back and cleanup below still runs.
                Utils.dataBase.endTransaction();

                if (cursor != null) {
                    cursor.close();
                }
                Utils.removeDBName("ProfileDBManager.add");
                Utils.closeDB();
            }
        }
    }

    public String getProfileResponse(String type) {
        synchronized (context) {

            Utils.openDB();
            Utils.addDBName("ProfileDBManager.getProfileResponse");

            String profile_data = null;

            Cursor c = Utils.dataBase.rawQuery("SELECT * FROM profile WHERE type=?", new String[]{type});
            // The last matching row supplies the result; a type with no row returns null.
            while (c.moveToNext()) {
                profile_data = c.getString(c.getColumnIndex("profile_data"));
            }
            c.close();

            Utils.removeDBName("ProfileDBManager.getProfileResponse");
            Utils.closeDB();

            return profile_data;
        }
    }
}
