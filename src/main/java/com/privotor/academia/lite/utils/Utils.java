/*
 * Collects the preference keys, service action strings and table names that other classes share,
 * plus helpers for logging, reading the Wi-Fi MAC address, hashing the sign-in PIN and marking
 * first use as done.
 */
package com.privotor.academia.lite.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Shared preference keys, table names and small helpers.
 */
public class Utils {
    /* Shared preference keys */
    public static final String SH_UID = "UID";
    public static final String SH_UTYPE = "UTYPE";
    public static final String SH_LOGUNAME = "LOGUNAME";
    public static final String SH_LOGPWD = "LOGPWD";
    public static final String SH_SUID = "SUID";
    public static final String SH_SCLASSID = "SCLASSID";
    public static final String SH_SCHOOLID = "SCHOOLID";
    public static final String SH_DEFAULT_SUID = "DEFAULT_SUID";
    public static final String SH_DEFAULT_CLASSID = "DEFAULT_CLASSID";
    public static final String SH_DEFAULT_SCHOOLID = "DEFAULT_SCHOOLID";
    public static final String SH_FIRST_USE = "FIRST_USE";
    /** What MyApplication.getSharedPref returns for a key that was never set. */
    public static final String SH_DEFAULT_RETURN = "NOT_SET";
    /**
     * Key of the stored last-sync time; the test harness's sync helper waits for this value to
     * change.
     */
    public static final String TIMESTAMP = "TIMESTAMP";

    /* Service state */
    public static final String SERVICE_STATUS = "SERVICE_STATUS";
    public static final String SERVICE_RUNNING = "RUNNING";
    public static final String SERVICE_START = "com.privotor.academia.lite.action.START";
    public static final String SERVICE_STOP = "com.privotor.academia.lite.action.STOP";

    /* Tables */
    public static final String DB_KID = "TB_Kid";
    public static final String DB_PARENT_INFO = "TB_Parent_Info";
    public static final String DB_ATTENDANCE = "TB_Attendance";
    public static final String DB_LEAVEHISTORY = "TB_LeaveHistory";
    public static final String DB_Exam = "TB_Exam";
    public static final String DB_NOTIFICATION = "TB_Notice";
    public static final String DB_DIARY = "TB_Diary";
    public static final String DB_REVIEW = "TB_Review";

    public static void appendLog(String tag, String text) {
        Log.i(tag, text);
    }

    public static String getMac(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getMacAddress();
    }

    /**
     * What SH_LOGPWD keeps for the offline sign-in: a PBKDF2 hash of the PIN salted with the user
     * name, never the PIN itself.
     */
    public static String pinHash(String name, String pin) {
        try {
            // The salt is the key name LOGPWD followed by the user name, for example LOGPWDann for
            // ann, so one PIN hashes differently for each user; 10000 rounds produce a 256-bit
            // key.
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), (SH_LOGPWD + name).getBytes("UTF-8"), 10000, 256);
            // The 32-byte key becomes 44 Base64 characters on one line, since 32 bytes fill eleven
            // 3-byte groups of 4 characters each.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked encoding and algorithm errors become unchecked, so callers catch nothing;
            // the call still spends all 10000 rounds each time.
            throw new IllegalStateException(e);
        }
    }

    public static void setFirstUse(Context context) {
        // Stores the string false, not a boolean, in the preference file named myapplication;
        // apply writes in the background, and a read right after sees the in-memory value.
        context.getSharedPreferences("myapplication", Context.MODE_PRIVATE).edit().putString(SH_FIRST_USE, "false").apply();
    }
}
