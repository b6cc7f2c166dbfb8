/*
 * SQLite helper whose onCreate runs on first open of a database and makes two tables: address
 * (non-null location, lat, lng text) and homeData (name/data text pairs).
 */
package com.talralio.bubudao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Version used by the two-argument constructor; raising it triggers onUpgrade, which changes
     * nothing.
     */
    private static int dbVersion=1;
    public DBOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory,int version) {
        // The factory argument is ignored; null is always passed.
        super(context, name, null, version);
    }
    public DBOpenHelper(Context context,String dbName){
        super(context, dbName, null, dbVersion);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("run count..........");
        db.execSQL("create table if not exists address(_id integer primary key autoincrement,"
                +"location text not null,lat text not null,lng text not null)");
        db.execSQL("create table if not exists homeData(_id integer primary key autoincrement,"
                + "name text,data text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
