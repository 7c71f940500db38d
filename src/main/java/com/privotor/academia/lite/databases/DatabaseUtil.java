/*
 * Keeps one SQLiteOpenHelper per application context and hands out its writable database; init
 * must run before getDatabaseInstance, since helper is only assigned there. On the first open of
 * the file the helper runs either the caller's DatabaseConfig or the built-in SCHEMA statements in
 * array order, and on a version rise only the config's upgrade step runs. closeResource ends the
 * statement and cursor of one unit of work but leaves the shared connection open.
 */
package com.privotor.academia.lite.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.privotor.academia.lite.utils.Utils;

/**
 * Holds the app's one SQLite database and its schema; a DatabaseConfig, when given, replaces the
 * schema.
 */
public class DatabaseUtil {
    /**
     * Appended after each text column name, so every text column rejects NULL and reads back as an
     * empty string when an insert omits it; a kid row inserted with only s_uid has name equal to
     * ''.
     */
    private static final String TEXT = " TEXT NOT NULL DEFAULT ''";
    /**
     * Eight tables, created one statement at a time on a fresh database; the id columns of the
     * later tables are plain INTEGER columns with no key or uniqueness rule, so rows with the same
     * id are stored side by side.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE " + Utils.DB_KID + " (s_uid" + TEXT + ", name" + TEXT + ", photo" + TEXT
                    + ", class_id" + TEXT + ", class_name" + TEXT + ", batch" + TEXT + ", school_id" + TEXT
                    + ", school_name" + TEXT + ", sponsor_caption" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_PARENT_INFO + " (u_id" + TEXT + ", u_type" + TEXT + ", name" + TEXT
                    + ", line1" + TEXT + ", line2" + TEXT + ", place" + TEXT + ", contact_num" + TEXT
                    + ", occupation" + TEXT + ", email_id" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_ATTENDANCE + " (a_id INTEGER, date" + TEXT + ", session" + TEXT
                    + ", s_uid" + TEXT + ", class_id" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_LEAVEHISTORY + " (l_id INTEGER, date_app" + TEXT + ", s_uid" + TEXT
                    + ", reason" + TEXT + ", date_lea" + TEXT + ", session" + TEXT + ", status" + TEXT
                    + ", remarks" + TEXT + ", l_type" + TEXT + ", class_id" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_Exam + " (e_id INTEGER, type" + TEXT + ", class_id" + TEXT + ", date" + TEXT
                    + ", time" + TEXT + ", exam_name" + TEXT + ", subject_name" + TEXT + ", total_marks" + TEXT
                    + ", modifiedTime" + TEXT + ", teacher_name" + TEXT + ", isMarkEntered" + TEXT + ", s_uid" + TEXT
                    + ", mark" + TEXT + ", grade" + TEXT + ", remarks" + TEXT + ", ispresent" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_NOTIFICATION + " (n_id INTEGER, school_id" + TEXT + ", class_id" + TEXT
                    + ", heading" + TEXT + ", description" + TEXT + ", type" + TEXT + ", date" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_DIARY + " (d_id INTEGER, class_id" + TEXT + ", title" + TEXT
                    + ", description" + TEXT + ", date" + TEXT + ")",
            "CREATE TABLE " + Utils.DB_REVIEW + " (r_id INTEGER, date" + TEXT + ", s_uid" + TEXT + ", title" + TEXT
                    + ", review" + TEXT + ", isread" + TEXT + ", t_name" + TEXT + ")",
    };

    private static Context appContext;
    private static SQLiteOpenHelper helper;

    /**
     * Opens the database once per application; later calls with the same application keep it.
     */
    public static synchronized void init(Context context, String name, int version, final DatabaseConfig config) {
        // A repeat call for the same application returns before name, version or config are looked
        // at, so those arguments take effect only on the first call or after the application
        // object changes.
        if (helper != null && appContext == context.getApplicationContext()) return;
        appContext = context.getApplicationContext();
        helper = new SQLiteOpenHelper(appContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    // Any failure here comes out as a RuntimeException from the first
                    // getWritableDatabase call that triggers creation.
                    if (config != null) config.onCreate(db);
                    else for (String table : SCHEMA) db.execSQL(table);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                try {
                    // Without a config an upgrade changes nothing, so the built-in SCHEMA tables
                    // stay as they were at the older version.
                    if (config != null) config.onUpgrade(db);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static SQLiteDatabase getDatabaseInstance() {
        // The helper opens the file on first use and returns the same open database on later
        // calls.
        return helper.getWritableDatabase();
    }

    /**
     * Closes the statement and cursor of one transaction; the database itself stays open for the
     * next one.
     */
    public static void closeResource(SQLiteDatabase database, SQLiteStatement statement, Cursor cursor) {
        if (statement != null) statement.close();
        if (cursor != null) cursor.close();
    }
}
