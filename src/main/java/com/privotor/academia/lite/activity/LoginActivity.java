/*
 * Login screen that drives account recovery through responses arriving on the application's Otto
 * bus, and offers an offline login. A successful user-info response replaces the single row in
 * TB_Parent_Info and posts a kid recovery request for the stored user id; a kid response upserts
 * each kid into TB_Kid by s_uid and opens MainActivity. When parent data is missing or a request
 * fails, the user is sent to ParentinfoActivity. The offline path checks the typed credentials
 * against the username and hashed password kept in shared preferences. Every database call goes
 * through one set of query fields, which each method overwrites before use.
 */
package com.privotor.academia.lite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.RecoverKidResponse;
import com.privotor.academia.lite.network.apiresponse.UserRecoverInfoResponse;
import com.privotor.academia.lite.utils.Utils;
import com.onesignal.OneSignal;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class LoginActivity extends Activity {

    MyApplication application;

    Context context;
    TextView etusername;
    TextView etpassword;
    TextView loginbtn;
    TextView registerbtn;
    String stusername;
    String stpassword;

    /**
     * Scratch query arguments reused by every database call here; getuserInfostatus and both
     * response handlers overwrite them, so a value holds only until the next query.
     */
    String tableName = null;
    String[] selectColumn = null;
    String whereClause = null;
    String[] whereArg = null;
    String orderBy = null;
    String groupBy = null;
    String having = null;

    DBTransactionFunctions dbTransacts;
    DBResponseDataTypes.ReadResponse rresult;
    DBResponseDataTypes.InserResponse iresult;
    DBResponseDataTypes.UpdateResponse uresult;
    DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private boolean recover_complete = false;

    /**
     * Double-Back flag: set by the first press and reset by a delayed task in onBackPressed.
     */
    private Boolean exit = false;
    Bus bus;

    /**
     * Pairs with the register call in onCreate; any exception from unregister is swallowed so
     * teardown still finishes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            bus.unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus and database helper come from the application object and are shared with the
        // rest of the app; register must run before any response can reach the Subscribe methods
        // below.
        application = (MyApplication) getApplication();
        bus = application.bus;
        bus.register(this);
        dbTransacts = application.dbTransaction;

        setContentView(R.layout.login_design);
        etusername = (TextView) findViewById(R.id.login_academia_text_username);
        etpassword = (TextView) findViewById(R.id.login_academia_text_password);

        loginbtn = (TextView) findViewById(R.id.login);
        registerbtn = (TextView) findViewById(R.id.register);

        context = this;



        // Registration replaces this screen: finish removes LoginActivity, so Back from
        // registration does not return here.
        registerbtn.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                finish();
            }
        });


        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
            }
        });
    }

    /**
     * Handles a kid recovery reply. On success it stores every kid in the response, then opens
     * MainActivity and finishes; on failure it opens MainActivity as well, but stores nothing.
     */
    @Subscribe
    public void onrecoverKidResponse(RecoverKidResponse response) {
        ContentValues values;
        if (response.isSuccess()) {
            tableName = "TB_Kid";
            // Every field of each kid is read with toString, so each must be non-null for the loop
            // to finish.
            for (int i = 0; i < response.data.size(); i++) {
                values = new ContentValues();
                values.put("s_uid", response.data.get(i).s_uid.toString());
                values.put("name", response.data.get(i).name.toString());
                values.put("photo", response.data.get(i).photo.toString());
                values.put("class_id", response.data.get(i).class_id.toString());
                values.put("class_name", response.data.get(i).class_name.toString());
                values.put("batch", response.data.get(i).batch.toString());
                values.put("school_id", response.data.get(i).school_id.toString());
                values.put("school_name", response.data.get(i).school_name.toString());
                values.put("sponsor_caption", response.data.get(i).sponsor_caption.toString());

                // Upsert keyed on s_uid: a read finds whether the kid already exists. For a reply
                // with kids "7" and "9" where only "7" is stored, "7" is updated in place and "9"
                // is inserted.
                whereClause = "s_uid = ? ";
                whereArg = new String[]{response.data.get(i).s_uid.toString()};
                rresult = dbTransacts.DB_ReadRow(tableName, null, whereClause, whereArg, null, null, null);

                if (rresult.count > 0) {
                    dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg);
                } else {
                    dbTransacts.DB_InsertRow(tableName, values);
                }
            }
            Intent ins = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(ins);
            finish();
            return;
        }
        Intent ins = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(ins);
        finish();
    }

    /**
     * Handles a user-info reply. A successful reply with a name stores the parent row and posts a
     * kid recovery request; a reply with no name, or a failed reply, opens ParentinfoActivity
     * instead.
     */
    @Subscribe
    public void onUserRecoverInfoResponse(UserRecoverInfoResponse response) {
        ContentValues values;
        if (response.isSuccess()) {
            if (response.data.name != null) {
                // Both branches write the same values, so whether a parent row already existed
                // does not change the result.
                if (getuserInfostatus() == true) {
                    values = new ContentValues();
                    values.put("u_id", application.getSharedPref(Utils.SH_UID));
                    values.put("u_type", application.getSharedPref(Utils.SH_UTYPE));
                    values.put("name", response.data.name);
                    values.put("line1", response.data.line1);
                    values.put("line2", response.data.line2);
                    values.put("place", response.data.place);
                    values.put("contact_num", response.data.contact_num);
                    values.put("occupation", response.data.occupation);
                    values.put("email_id", response.data.email_id);
                    tableName = "TB_Parent_Info";
                    // Deleting with no where clause clears the whole table, so at most one parent
                    // row exists after the insert.
                    dbTransacts.DB_DeleteRow(tableName, null, null);
                    long res = dbTransacts.DB_InsertRow(tableName, values);
                    // A result above zero counts as a successful insert; only then is the kid
                    // request posted with the stored user id, otherwise a toast reports the error.
                    if (res > 0) {
                        bus.post(new APIRequests.RecoverKidRequest(application.getSharedPref(Utils.SH_UID)));
                    } else {
                        Toast.makeText(context, "Parent Info Inser Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    values = new ContentValues();
                    values.put("u_id", application.getSharedPref(Utils.SH_UID));
                    values.put("u_type", application.getSharedPref(Utils.SH_UTYPE));
                    values.put("name", response.data.name);
                    values.put("line1", response.data.line1);
                    values.put("line2", response.data.line2);
                    values.put("place", response.data.place);
                    values.put("contact_num", response.data.contact_num);
                    values.put("occupation", response.data.occupation);
                    values.put("email_id", response.data.email_id);
                    tableName = "TB_Parent_Info";
                    dbTransacts.DB_DeleteRow(tableName, null, null);
                    long res = dbTransacts.DB_InsertRow(tableName, values);
                    if (res > 0) {
                        bus.post(new APIRequests.RecoverKidRequest(application.getSharedPref(Utils.SH_UID)));
                    } else {
                        Toast.makeText(context, "Parent Info Inser Error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Intent ins = new Intent(LoginActivity.this, ParentinfoActivity.class);
                startActivity(ins);
                finish();
            }

        } else {
            Intent ins = new Intent(LoginActivity.this, ParentinfoActivity.class);
            startActivity(ins);
            finish();
        }

    }

    /**
     * True when TB_Parent_Info holds a row whose u_id matches the stored SH_UID. It also
     * overwrites the shared query fields, so callers must not rely on their earlier values.
     */
    public boolean getuserInfostatus() {
        tableName = "TB_Parent_Info";
        selectColumn = new String[]{"u_id", "u_type",};
        whereClause = "u_id = ? ";
        whereArg = new String[]{application.getSharedPref(Utils.SH_UID)};
        orderBy = null;
        having = null;
        groupBy = null;
        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
        if (rresult.count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Offers two choices: "Online" opens the system settings screen, and "Offline" closes the
     * dialog and tries gooffline.
     */
    @SuppressLint("NewApi")
    public void showNetDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
        alertDialogBuilder
                .setMessage("Do you want to enable?").setTitle("No Internet Connection")
                .setPositiveButton("Online", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });

        alertDialogBuilder.setNegativeButton("Offline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                gooffline();
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Offline login against values saved by an earlier online login; nothing is sent over the
     * network.
     */
    @SuppressLint("NewApi")
    public void gooffline() {
        stpassword=etpassword.getText().toString();
        stusername=etusername.getText().toString();
        // A stored SH_UID of "NOT_SET" means no online login has happened on this device, so there
        // is nothing to compare against and login is refused.
        if (application.getSharedPref(Utils.SH_UID).toString().equals("NOT_SET")) 
        {
            Toast.makeText(context,"Please Login : Online Login Required", Toast.LENGTH_SHORT).show();
        }
        else 
        {
            // The username must match exactly, and the password is compared only as Utils.pinHash
            // of the typed username and password against the stored SH_LOGPWD, so the same
            // password typed with a different username fails.
            if (application.getSharedPref(Utils.SH_LOGUNAME).toString().equals(stusername) 
                    && application.getSharedPref(Utils.SH_LOGPWD).toString().equals(Utils.pinHash(stusername, stpassword))) 
            {
                Toast.makeText(context,"!nternet Connection Requred For Online Login:Now in Offline login Success", Toast.LENGTH_SHORT).show();
                // A stored parent row leads to MainActivity; without one the user must fill in
                // parent details first.
                if (getuserInfostatus()) {
                    Intent ins = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(ins);
                    finish();
                } else {
                    Intent ins = new Intent(LoginActivity.this, ParentinfoActivity.class);
                    startActivity(ins);
                    finish();
                }
            } 
            else 
            {
                Toast.makeText(context,"Login Failed: Invalid Username or Password", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Exit needs two Back presses within three seconds. Presses at 0 s and 2 s finish the
     * activity; presses at 0 s and 4 s show the toast twice, because the delayed task has cleared
     * the flag.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }
}
