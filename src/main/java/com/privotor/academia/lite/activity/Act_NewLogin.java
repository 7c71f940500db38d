/*
 * Runs a two-step login screen: the user enters a username, then a PIN of one to four characters,
 * and a login request is posted on the shared Otto bus. Replies arrive through the @Subscribe
 * methods, first LoginResponse and then RecoverInfobundleResponse. A successful login stores the
 * user id, type, name and a PIN hash in shared preferences, then requests the parent and kid
 * records and writes them to the local database before opening MainActivity or ParentinfoActivity.
 * Without a network, gooffline lets the user in by matching the stored name and PIN hash. In
 * parallel, a background task compares the installed version with the one read from the store
 * page.
 */
package com.privotor.academia.lite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.ResponseData;
import com.privotor.academia.lite.network.apiresponse.LoginResponse;
import com.privotor.academia.lite.network.apiresponse.RecoverInfobundleResponse;
import com.privotor.academia.lite.utils.Utils;
import com.onesignal.OneSignal;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The activity registers on the bus in onCreate and unregisters in onDestroy, so bus replies reach
 * this instance only between those two calls.
 */
public class Act_NewLogin extends AppCompatActivity {
    Bus bus;
    Context context;
    DBTransactionFunctions dbTransacts;
    /*Final Object To Hold Value fom Database*/
    DBResponseDataTypes.ReadResponse rresult;
    DBResponseDataTypes.InserResponse iresult;
    DBResponseDataTypes.UpdateResponse uresult;
    DBResponseDataTypes.ReadMAXResponse rmaxresult;
    MyApplication application;
    /**
     * These query fields are shared scratch space: getuserInfostatus, saveParentInfo and
     * saveKidRecover overwrite them before each database call, so their values mean nothing
     * between calls.
     */
    String tableName = null;
    String[] selectColumn = null;
    String whereClause = null;
    String[] whereArg = null;
    String orderBy = null;
    String groupBy = null;
    String having = null;
    /**
     * Filled in asynchronously by the OneSignal callback registered in onCreate; a sign-in sent
     * before that callback runs carries null here.
     */
    public String playerId = null;
    /**
     * Both credentials are captured by the Next and Sign In steps and cleared by reload.
     * onLoginResponse reads them to store the name and PIN hash, so they must not be reset while a
     * login request is pending.
     */
    private String password = "";
    private String username = "";
    private boolean login_process = false;
    /**
     * Set by the first back press and cleared by a delayed runnable; a second press inside that
     * window finishes the activity.
     */
    private Boolean exit = false;
    private TextView btn_signin, btn_back, btn_help, btn_register;
    private EditText edit_username, pin;
    private LinearLayout register_filed;
    private LinearLayout pin_filed;
    private LinearLayout pb_loging;
    private String latestVersion;
    private String currentVersion;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregister is swallowed, so teardown always continues.
        try {
            bus.unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        bus = application.bus;
        dbTransacts = application.dbTransaction;
        // Registration has to happen before this screen posts any request, or the login and
        // recovery replies would have no subscriber here.
        bus.register(this);
        context = this;
        setContentView(R.layout.act__new_login);
        // Starts the version check right away, in parallel with the rest of setup.
        getCurrentVersion();
        btn_signin = (TextView) findViewById(R.id.btn_signin);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_register = (TextView) findViewById(R.id.btn_signin_register);
        btn_help = (TextView) findViewById(R.id.btn_help);
        edit_username = (EditText) findViewById(R.id.edit_signin_username);
        pin = (EditText) findViewById(R.id.edit_signin_pin);
        register_filed = (LinearLayout) findViewById(R.id.field_register);
        pin_filed = (LinearLayout) findViewById(R.id.pin_field);
        pb_loging = (LinearLayout) findViewById(R.id.pb_login);
        // reload must run after every findViewById above, because it touches those views and reads
        // the stored user id to choose the first-time or returning layout.
        reload();
        // Leaves for registration and finishes this screen, so back does not return to it.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                Intent intent = new Intent(Act_NewLogin.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Steps back from the PIN stage to the username stage and clears the PIN. The username
        // text and field stay as they were until Next overwrites them.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                btn_signin.setText("Next");
                edit_username.setVisibility(View.VISIBLE);
                pin_filed.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                pin.setText("");
                pin.requestFocus();
            }
        });
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                switch (btn_signin.getText().toString()) {
                    case "Next":
                        // Any non-empty username is accepted and copied into username before the
                        // PIN field is shown.
                        if (edit_username.length() > 0) {
                            username = edit_username.getText().toString();
                            pin.requestFocus();
                            edit_username.setVisibility(View.GONE);
                            pin_filed.setVisibility(View.VISIBLE);
                            btn_signin.setText("Sign In");
                            btn_back.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(Act_NewLogin.this, " Please Enter your Username ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Sign In":
                        // ispassword also copies the PIN into password as a side effect.
                        if (ispassword()) {
                            // Returning users never see the username field, because reload hides
                            // it. So when a user id is stored and username is still empty, the
                            // last logged-in name is taken from preferences. For example, with
                            // "abc" stored, the request is sent for "abc".
                            if (!application.getSharedPref(Utils.SH_UID).equals(Utils.SH_DEFAULT_RETURN)) {
                                if (username.equals("")) {
                                    username = application.getSharedPref(Utils.SH_LOGUNAME);
                                }
                            }
                            if (application.isNetworkAvailable()) {
                                // The back button is hidden while the request is pending, so the
                                // user cannot switch stages until a reply resets the form.
                                pb_loging.setVisibility(View.VISIBLE);
                                btn_back.setVisibility(View.GONE);
                                // The device MAC from Utils.getMac and the OneSignal player id are
                                // sent along with the credentials.
                                bus.post(new APIRequests.LoginRequest(username, password, playerId, Utils.getMac(getApplicationContext())));
                            } else {
                                // The dialog offers system settings or an offline login through
                                // gooffline, which uses the name and PIN already captured above.
                                showNetDisabledAlertToUser();
                            }
                        } else {
                            // Reached for an empty PIN or one of five or more characters.
                            Toast.makeText(Act_NewLogin.this, "Please your 4 PIN", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerID, String registrationId) {
                playerId = playerID;
            }
        });
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FirstUseActivity without finishing this screen and records first use
                // through Utils.setFirstUse.
                Intent intent = new Intent(getApplicationContext(), FirstUseActivity.class);
                startActivity(intent);
                Utils.setFirstUse(getApplicationContext());
            }
        });
    }

    /**
     * Reads the installed versionName, then launches GetLatestVersion. currentVersion is assigned
     * before the task starts, so onPostExecute can compare against it.
     */
    private void getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentVersion = pInfo.versionName;

        new GetLatestVersion().execute();
    }

    /**
     * doInBackground reads the store page off the main thread and writes the result into the outer
     * latestVersion field. The JSONObject it returns is always empty and only fills the AsyncTask
     * result type. onPostExecute runs on the main thread and decides whether to show the update
     * dialog.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.privotor.academia.lite").get();
                // Takes the text of the first element whose itemprop is softwareVersion. When no
                // such element exists, first() returns null and the resulting exception is caught
                // below.
                latestVersion = doc.getElementsByAttributeValue("itemprop", "softwareVersion").first().text();


            } catch (Exception e) {
                // Any network or parse failure leaves latestVersion null, which makes
                // onPostExecute skip the dialog.
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (latestVersion != null) {
                // This is a plain case-insensitive string inequality, not a version ordering. An
                // installed "1.2" against a store "1.10" triggers the dialog, and so would an
                // installed version newer than the store's.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    if (!isFinishing()) { // don't show a dialog on a finishing activity
                        showUpdateDialog();
                    }
                }
            } else {
                super.onPostExecute(jsonObject);
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Update opens the market listing by
     * package id; Cancel ends the whole process with System.exit(0).
     */
    private void showUpdateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("A New Update is Available");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.privotor.academia.lite")));
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                System.exit(0);
            }
        });

        try {
            // show can throw when the activity window is no longer valid; that exception is
            // swallowed.
            alertDialogBuilder.show();
        } catch (Exception e) {
            // ignore failures to show the dialog
        }

    }

    /*Event Bus Process*/

    /*************************************
     * Login Process And Response Handling
     ***************************************/
    @Subscribe
    public void onLoginResponse(LoginResponse response) {
        // On success the id and type from the server, plus the entered name and
        // Utils.pinHash(username, password), are stored. gooffline later checks offline attempts
        // against exactly these values.
        if (response.isSuccess()) {
            application.setSharedPref(Utils.SH_UID, response.data.u_id);
            application.setSharedPref(Utils.SH_UTYPE, response.data.u_type);
            application.setSharedPref(Utils.SH_LOGUNAME, username);
            application.setSharedPref(Utils.SH_LOGPWD, Utils.pinHash(username, password));
            if (application.isNetworkAvailable()) {
                pb_loging.setVisibility(View.VISIBLE);
                // Chains the second request. The progress view stays visible until
                // onRecoverResponse handles the reply.
                bus.post(new APIRequests.RecoverInfobundleRequest(response.data.u_id));
            } else {
                // The credentials are already saved, so reload now finds a stored user id and
                // shows the returning-user layout.
                pb_loging.setVisibility(View.GONE);
                reload();
            }

        } else {
            pb_loging.setVisibility(View.GONE);
            // reload clears both fields and returns to whichever layout the stored user id
            // selects.
            Toast.makeText(context, response.status_msg + " : Check username or Password", Toast.LENGTH_SHORT).show();
            reload();
        }
    }

    /*************************************
     * Recover Info Bundel Process And Response Handling
     ***************************************/
    @Subscribe
    public void onRecoverResponse(RecoverInfobundleResponse response) {
        // isSuccess is checked before the raw status codes. On success both parent and kid data
        // are saved. Status 250 saves only the parent info and never reads data.kids. Status 230
        // writes nothing and sends the user to ParentinfoActivity. Any other status resets the
        // form.
        if (response.isSuccess()) {
            saveParentInfo(response.data.info);
            saveKidRecover(response.data.kids);
            // Finishing after each start means back never returns to the login screen.
            startActivity(new Intent(Act_NewLogin.this, MainActivity.class));
            pb_loging.setVisibility(View.GONE);
            finish();
        } else if (response.status == 250) {
            saveParentInfo(response.data.info);
            startActivity(new Intent(Act_NewLogin.this, MainActivity.class));
            pb_loging.setVisibility(View.GONE);
            finish();
        } else if (response.status == 230) {
            startActivity(new Intent(Act_NewLogin.this, ParentinfoActivity.class));
            pb_loging.setVisibility(View.GONE);
            finish();
        } else {
            pb_loging.setVisibility(View.GONE);
            reload();
        }
    }

    private boolean ispassword() {
        // Accepts one to four characters of any kind: "1234" passes, while "12345" and "" fail.
        if (pin.length() > 0 && pin.length() < 5) {
            password = pin.getText().toString();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears both credentials and hides progress. With no stored user id (SH_UID equals
     * SH_DEFAULT_RETURN), it shows the username and register views with the label "Next".
     * Otherwise it shows the PIN field directly with "Sign In", relying on the Sign In branch to
     * take the username from preferences.
     */
    private void reload() {
        edit_username.setText("");
        pin.setText("");
        pin.requestFocus();
        password = "";
        username = "";
        login_process = false;
        register_filed.setVisibility(View.GONE);
        pb_loging.setVisibility(View.GONE);
        pin_filed.setVisibility(View.VISIBLE);
        if ((application.getSharedPref(Utils.SH_UID).equals(Utils.SH_DEFAULT_RETURN))) {
            register_filed.setVisibility(View.VISIBLE);
            pin_filed.setVisibility(View.GONE);
            edit_username.setVisibility(View.VISIBLE);
            btn_signin.setText("Next");
        } else {
            edit_username.setVisibility(View.GONE);
            register_filed.setVisibility(View.GONE);
            pin_filed.setVisibility(View.VISIBLE);
            btn_signin.setText("Sign In");
        }
    }

    /**
     * Returns true when TB_Parent_Info has at least one row whose u_id equals the stored user id.
     * It also overwrites the shared query fields.
     */
    public boolean getuserInfostatus() {
        tableName = "TB_Parent_Info";
        selectColumn = new String[]{"u_id", "u_type"};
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

    public void showNetDisabledAlertToUser() {
        // "Online" opens the system settings as a new task; "Offline" closes the dialog and tries
        // gooffline.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
        alertDialogBuilder.setMessage("Do you want to enable?").setTitle("No Internet Connection").setPositiveButton("Online", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Offline", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                gooffline();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * An offline login needs three things: a stored user id, a stored name equal to username, and
     * a stored hash equal to pinHash(username, password). For example, if "abc" was saved with the
     * hash of PIN "1234", entering "1234" passes and "4321" shows the failure toast. A local
     * parent-info row then leads to MainActivity; without one, ParentinfoActivity opens only when
     * a network exists.
     */
    public void gooffline() {
        if (!application.getSharedPref(Utils.SH_UID).toString().equals("NOT_SET")) {
            if (application.getSharedPref(Utils.SH_LOGUNAME).toString().equals(username) && application.getSharedPref(Utils.SH_LOGPWD).toString().equals(Utils.pinHash(username, password))) {
                Toast.makeText(context, "!nternet Connection Requred For Online Login:" + "Now in Offline login Success", Toast.LENGTH_SHORT).show();
                if (getuserInfostatus()) {
                    startActivity(new Intent(Act_NewLogin.this, MainActivity.class));
                    finish();
                } else {
                    if (application.isNetworkAvailable()) {
                        startActivity(new Intent(Act_NewLogin.this, ParentinfoActivity.class));
                        finish();
                    } else {
                        Toast.makeText(context, "Internet Required for Inser Parent Information", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "Login Failed: Invalid Username or Password", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Please Login : Online Login Required", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler clears exit after 3 * 1000 ms, giving a three-second window for the
            // second press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * u_id and u_type come from preferences, so onLoginResponse must store them before this runs.
     * DB_DeleteRow is called with a null where clause and null args before a single insert of the
     * recovered parent fields.
     */
    private void saveParentInfo(ResponseData.UserRecoverInfoResponseData parentData) {
        ContentValues puserInfo = new ContentValues();
        puserInfo.put("u_id", application.getSharedPref(Utils.SH_UID));
        puserInfo.put("u_type", application.getSharedPref(Utils.SH_UTYPE));
        puserInfo.put("name", parentData.name);
        puserInfo.put("line1", parentData.line1);
        puserInfo.put("line2", parentData.line2);
        puserInfo.put("place", parentData.place);
        puserInfo.put("contact_num", parentData.contact_num);
        puserInfo.put("occupation", parentData.occupation);
        puserInfo.put("email_id", parentData.email_id);
        tableName = "TB_Parent_Info";
        dbTransacts.DB_DeleteRow(tableName, null, null);
        dbTransacts.DB_InsertRow(tableName, puserInfo);
    }

    /**
     * An empty list writes nothing, including the default preferences. Each kid is upserted by
     * s_uid: matching rows are read, then updated if any exist, otherwise a new row is inserted.
     */
    private void saveKidRecover(ArrayList<ResponseData.RecoverKidResponseData> arrayList) {
        if (arrayList.size() > 0) {
            tableName = "TB_Kid";
            for (int i = 0; i < arrayList.size(); i++) {
                ContentValues kidinfo = new ContentValues();
                kidinfo.put("s_uid", arrayList.get(i).s_uid.toString());
                kidinfo.put("name", arrayList.get(i).name.toString());
                kidinfo.put("photo", arrayList.get(i).photo.toString());
                kidinfo.put("class_id", arrayList.get(i).class_id.toString());
                kidinfo.put("class_name", arrayList.get(i).class_name.toString());
                kidinfo.put("batch", arrayList.get(i).batch.toString());
                kidinfo.put("school_id", arrayList.get(i).school_id.toString());
                kidinfo.put("school_name", arrayList.get(i).school_name.toString());
                kidinfo.put("sponsor_caption", arrayList.get(i).sponsor_caption.toString());
                whereClause = "s_uid = ? ";
                whereArg = new String[]{arrayList.get(i).s_uid.toString()};
                // This local rresult shadows the field of the same name, so the field is left
                // unchanged here.
                DBResponseDataTypes.ReadResponse rresult = dbTransacts.DB_ReadRow(tableName, null, whereClause, whereArg, null, null, null);
                if (rresult.count > 0) {
                    dbTransacts.DB_UpdateRow(tableName, kidinfo, whereClause, whereArg);
                } else {
                    dbTransacts.DB_InsertRow(tableName, kidinfo);
                }
            }
            // If any one of the three default preferences is still "NOT_SET", all three are
            // rewritten from the first kid, which keeps them consistent. For example, a stored
            // SUID with an unset class id gets replaced by kid 0's s_uid, class_id and school_id.
            if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals("NOT_SET")) {
                application.setSharedPref(Utils.SH_DEFAULT_SUID, arrayList.get(0).s_uid);
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID, arrayList.get(0).class_id);
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID, arrayList.get(0).school_id);
            }
            if (application.getSharedPref(Utils.SH_DEFAULT_CLASSID).equals("NOT_SET")) {
                application.setSharedPref(Utils.SH_DEFAULT_SUID, arrayList.get(0).s_uid);
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID, arrayList.get(0).class_id);
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID, arrayList.get(0).school_id);
            }
            if (application.getSharedPref(Utils.SH_DEFAULT_SCHOOLID).equals("NOT_SET")) {
                application.setSharedPref(Utils.SH_DEFAULT_SUID, arrayList.get(0).s_uid);
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID, arrayList.get(0).class_id);
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID, arrayList.get(0).school_id);
            }
        }

    }

}
