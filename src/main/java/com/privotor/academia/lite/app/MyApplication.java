/*
 * Application object created once per process. Its onCreate starts OneSignal push, Crashlytics
 * through Fabric, an Otto bus that accepts posts from any thread, the SQLite helper and the
 * network subscriber, and exposes them through statics or getters. It also offers string storage
 * over one private SharedPreferences file, UTC date and time strings, cached device details and a
 * static connectivity check. The static bus, dbTransaction and context are assigned only in
 * onCreate, so they stay null until the Application has been created.
 */
package com.privotor.academia.lite.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.ApiSubscriber;
import com.onesignal.OneSignal;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyApplication extends Application {

    private  String authKey;
    public static Bus bus;
    public static int apkVersion=2;
    public static DBTransactionFunctions dbTransaction;
    private String macId;
    private String device_model;
    private ApiSubscriber subscriber;
    public static final String API_ENDPOINT="https://api.example/";


    @Override
    public void onCreate() {
        super.onCreate();


        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        //Crashlytics Initialization
        Fabric.with(this, new Crashlytics());

        //Event Bus Initialization
        bus=new Bus(ThreadEnforcer.ANY);
        bus.register(this);

        //SQLITE database Initialization
        dbTransaction=new DBTransactionFunctions(this);

        //Application context Initialization
        context = this;

        //Network call manager class Initialization
        subscriber=new ApiSubscriber(this);

        //Cache device details
        setMacId();
        // Device details are read once here, so getMacId and getDeviceModel return cached values
        // rather than querying again.
        setDeviceModel();
    }


    public String getAuthKey()
    {
        return authKey;
    }

    public String getSharedPref(String key) {
        SharedPreferences pref = getSharedPreferences("myapplication", MODE_PRIVATE);
        // "NOT_SET" comes back for an absent key, which lets callers tell a missing value from an
        // empty string.
        return pref.getString(key, "NOT_SET");
    }

    public String gettimestamp(String key) {
        SharedPreferences pref = getSharedPreferences("myapplication", MODE_PRIVATE);
        // Reads the same file as getSharedPref, but a missing key yields "1" instead of "NOT_SET".
        return pref.getString(key, "1");
    }

    public void  setSharedPref(String key,String value) {
        SharedPreferences.Editor editor = getSharedPreferences("myapplication", MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike apply, so the value is on disk
        // once this returns.
        editor.commit();
    }

    public String getMacId()
    {
        return macId;
    }

    private void setMacId()
    {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // On recent Android releases this returns a fixed placeholder instead of the hardware
        // address, so it cannot be relied on to tell devices apart.
        macId =  info.getMacAddress();

    }

    public String getDeviceModel()
    {
        return device_model;
    }

    private void setDeviceModel()
    {
        // Joins brand and model with a space; for example BRAND "acme" and MODEL "X1" give "acme
        // X1".
        device_model= TextUtils.join(" ", new String[]{Build.BRAND, Build.MODEL});
    }

    public String getCurrentDate()
    {
        Date date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        SimpleDateFormat formatter1=new SimpleDateFormat("yyyy-MM-dd");
        // A Date is a zone-free instant, so the formatter's UTC zone decides the output. At 02:00
        // local time in UTC+05:30, this returns the previous day's date.
        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String server_date=formatter1.format(date);

        return server_date;
    }

    public String getCurrentTime()
    {
        Date date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        // Each call builds its own formatter, so no SimpleDateFormat, which is not thread-safe, is
        // ever shared between threads.
        SimpleDateFormat formatter1=new SimpleDateFormat("HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String server_time=formatter1.format(date);
        return server_time;
    }


    private static Context context;

    /**
     * Returns false before onCreate has set the static context. getActiveNetworkInfo returns null
     * when there is no default network.
     */
    public static boolean isNetworkAvailable() {
        if(context !=null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // if no network is available networkInfo will be null, otherwise check if we are connected
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        }
        return false;
    }


}
