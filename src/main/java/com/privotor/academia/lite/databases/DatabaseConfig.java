/*
 * Abstract hooks that build and upgrade the schema on a given SQLiteDatabase. Both may throw,
 * leaving the handling to whoever calls them.
 */
package com.privotor.academia.lite.databases;

import android.database.sqlite.SQLiteDatabase;

public  abstract class DatabaseConfig {

    public DatabaseConfig() {

    }

    public abstract void onUpgrade(SQLiteDatabase db) throws Exception;

    public abstract void onCreate(SQLiteDatabase db) throws Exception;
}
