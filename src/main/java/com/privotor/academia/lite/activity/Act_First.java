/*
 * Lists the user's kids as stored in the local database and lets the user add a kid by typing an
 * id or scanning a barcode. Both add paths post an AddKidRequest on the application's Otto bus and
 * show a progress layout. onAddKidResponse hides that layout, writes the returned kids to "TB_Kid"
 * and requests a timestamp fetch. getKidData rebuilds the adapter's list from the Utils.DB_KID
 * table and fills the default student, class and school preferences from the first row when one of
 * them is "NOT_SET". Back and home lead to MainActivity unless the default student id equals
 * Utils.SH_DEFAULT_RETURN.
 */
package com.privotor.academia.lite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.FirstModel;
import com.privotor.academia.lite.adapterutil.FirstAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.AddKidResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class Act_First extends AppCompatActivity {


    private ListView listView;
    /**
     * Backing list handed to the adapter. getKidData clears and refills this same list, so the
     * adapter sees the changes.
     */
    ArrayList<FirstModel> customListViewValuesArr;
    /**
     * Static, so it is shared across instances of this activity and outlives them.
     */
    private static FirstAdapter adapter;
    private LinearLayout pb_addKid;
    private Context context;
    private MyApplication application;
    public Bus bus;



    /**
     * Query parameters held as fields. Each method sets the ones it needs before a query, and
     * whereClause/whereArg keep the last kid's values after onAddKidResponse.
     */
    private String tableName = null;
    private String[] selectColumn = null;
    private String whereClause = null;
    private String[] whereArg = null;
    private String orderBy = null;
    private String groupBy = null;
    private String having = null;
    private DBResponseDataTypes.InserResponse iresult;
    private DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private DBResponseDataTypes.ReadResponse rresult;
    private DBResponseDataTypes.UpdateResponse uresult;

    private DBTransactionFunctions dbTransacts;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Exceptions from unregister are swallowed, so destroy continues even if the bus rejects
        // the call.
        try {
            bus.unregister(this);
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {


        // If the default student id pref equals Utils.SH_DEFAULT_RETURN, the activity only
        // finishes. Otherwise MainActivity is started first and then this activity finishes.
        if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals(Utils.SH_DEFAULT_RETURN)){
            finish();

        }else {
            Intent moveToProfile = new Intent(this, MainActivity.class);

            startActivity(moveToProfile);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act__first);

        application = (MyApplication) getApplication();
        bus = application.bus;
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive bus
        // events from this point until destroy.
        bus.register(this);

        context = this;
        dbTransacts = new DBTransactionFunctions(context);

        customListViewValuesArr = new ArrayList<>();
        listView = (ListView) findViewById(R.id.first_listview1);
        pb_addKid = (LinearLayout) findViewById(R.id.pb_addKid);
        // The static adapter from any earlier instance (null on first creation) is passed to the
        // constructor before the field is replaced. The new adapter wraps customListViewValuesArr.
        adapter = new FirstAdapter(context, customListViewValuesArr,adapter);

        listView.setAdapter(adapter);

        // The progress layout starts hidden. It is shown while an add-kid request is pending and
        // hidden again in onAddKidResponse.
        pb_addKid.setVisibility(View.GONE);

        FloatingActionButton addKidButton = (FloatingActionButton) findViewById(R.id.fab_addkid);
        addKidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ViewDialog viewDialog = new ViewDialog();
                viewDialog.showDialog(Act_First.this);
            }
        });



        // Loads kids already stored locally, so the list shows without waiting for the network.
        getKidData();

    }

    /**
     * Builds the add-kid dialog, with a new Dialog on each call. The scan and cancel buttons
     * always dismiss it; the add button dismisses it only after sending a request.
     */
    public class ViewDialog {

        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key and outside taps do not close it, so one of its buttons must be
            // pressed.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_addkid);

            View scanKidButton = dialog.findViewById(R.id.button_scanid);
            View addKidButton = dialog.findViewById(R.id.button_addKidd);
            View cancleButton = dialog.findViewById(R.id.buttonCancel);
            final EditText etKidID = (EditText) dialog.findViewById(R.id.et_kidId);

            addKidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The network is checked before the id, so with no connection even an
                        // empty id gets the network message.
                        if (application.isNetworkAvailable()){

                            // Rejects an empty id or one that is exactly a single space. Other
                            // blank ids, such as two spaces, pass and are sent.
                            if (etKidID.getText().toString().isEmpty()||etKidID.getText().toString().equals(" ")){
                                Toast.makeText(activity, "please enter your kid id", Toast.LENGTH_SHORT).show();


                            }else {
                                // The typed id and the user id from SH_UID go out as an
                                // AddKidRequest. The answer arrives on the bus as an
                                // AddKidResponse, handled by onAddKidResponse.
                                bus.post(new APIRequests.AddKidRequest(etKidID.getText().toString(), application.getSharedPref(Utils.SH_UID)));
                                pb_addKid.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        }else {
                            Toast.makeText(activity, "No Network Connection", Toast.LENGTH_SHORT).show();

                        }

                    }
            });

            scanKidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the ZXing scanner with AnyOrientationCaptureActivity. The scanned
                    // text comes back through the given activity's onActivityResult, here
                    // Act_First's, which sends it as the kid id.
                    new IntentIntegrator(activity).setCaptureActivity(AnyOrientationCaptureActivity.class).initiateScan();
                    dialog.dismiss();
                }
            });

            cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Runs for each AddKidResponse posted on the bus while this activity is registered.
     */
    @Subscribe
    public void onAddKidResponse(AddKidResponse addKidResponse) {

        pb_addKid.setVisibility(View.GONE);
        if (addKidResponse.isSuccess()) {
            tableName = "TB_Kid";

            // KidAdded is posted before the returned rows are written below.
            bus.post(new Event.KidAdded());

            // Every returned kid is saved, whether there is one or several. An empty data list
            // writes nothing but is still reported as a success.
            for (int i = 0; i < addKidResponse.data.size(); i++) {

                ContentValues Values = new ContentValues();
                Values.put("s_uid", addKidResponse.data.get(i).s_uid.toString());
                Values.put("name", addKidResponse.data.get(i).name.toString());
                Values.put("photo", addKidResponse.data.get(i).photo.toString());
                Values.put("class_id", addKidResponse.data.get(i).class_id.toString());
                Values.put("class_name", addKidResponse.data.get(i).class_name.toString());
                Values.put("batch", addKidResponse.data.get(i).batch.toString());
                Values.put("school_id", addKidResponse.data.get(i).school_id.toString());
                Values.put("school_name", addKidResponse.data.get(i).school_name.toString());
                // The response field caption is stored in the sponsor_caption column, which
                // getKidData reads back.
                Values.put("sponsor_caption", addKidResponse.data.get(i).caption.toString());

                whereClause = "s_uid = ? ";
                whereArg = new String[]{addKidResponse.data.get(i).s_uid.toString()};


                // Upsert keyed on s_uid: adding a kid that is already stored updates its row
                // instead of creating a duplicate.
                if (dbTransacts.DB_ReadRow(tableName, null, whereClause, whereArg, null, null, null).count > 0) {

                    dbTransacts.DB_UpdateRow(tableName, Values, whereClause, whereArg);
                } else {
                    dbTransacts.DB_InsertRow(tableName, Values);
                }

            }

            // Stores "1" as the TIMESTAMP pref and requests data for the user with that same
            // value.
            application.setSharedPref(Utils.TIMESTAMP, "1");
            bus.post(new APIRequests.GetbyTimeSampRequest(application.getSharedPref(Utils.SH_UID), "1"));
            Toast.makeText(Act_First.this, "Successfully added your Kid", Toast.LENGTH_SHORT).show();

        }else if(addKidResponse.status == 406){
            Toast.makeText(Act_First.this, "Failed : "+addKidResponse.status_msg, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(Act_First.this, "Failed to add your Kid", Toast.LENGTH_SHORT).show();
            }

        // Reloads the list on every outcome, success or failure.
        getKidData();

    }


    @Subscribe
    public void dbChanges(Event.DBChanged dbChanged){
        // Any DBChanged event on the bus rebuilds the list from the table.
        getKidData();
    }

    private void getList() {
        adapter.notifyDataSetChanged();

    }

    public void getKidData() {

        // Cleared before reading, so an empty table leaves an empty list; the adapter is notified
        // either way.
        customListViewValuesArr.clear(); //clear the previous list

        // Reads all kid rows with no filter, ordered by s_uid. The select list matches the columns
        // written in onAddKidResponse.
        tableName = Utils.DB_KID;
        selectColumn = new String[]{"s_uid", "name", "photo", "class_id", "class_name", "batch", "school_id", "school_name","sponsor_caption"};

        orderBy = "s_uid";

        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, null, null, null, null, orderBy);

        if (rresult.count > 0) {
            customListViewValuesArr.clear();

            for (int ii = 0; ii < rresult.count; ii++) {

                FirstModel firstModel = new FirstModel();

                firstModel.setsuid(rresult.responsedata.get(ii).data.get("s_uid").toString());
                firstModel.setstudentname(rresult.responsedata.get(ii).data.get("name").toString());
                firstModel.setPhoto(rresult.responsedata.get(ii).data.get("photo").toString());
                firstModel.setStd(rresult.responsedata.get(ii).data.get("class_name").toString());
                firstModel.setDiv(rresult.responsedata.get(ii).data.get("batch").toString());
                firstModel.setSchoolname(rresult.responsedata.get(ii).data.get("school_name").toString());
                firstModel.setClassid(rresult.responsedata.get(ii).data.get("class_id").toString());
                firstModel.setSchoolid(rresult.responsedata.get(ii).data.get("school_id").toString());
                firstModel.setSponsorCaption(rresult.responsedata.get(ii).data.get("sponsor_caption").toString());

                customListViewValuesArr.add(firstModel);
            }
                // When the default student id is still "NOT_SET", the first row in s_uid order
                // becomes the default student, class and school.
                if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals("NOT_SET")){

                    application.setSharedPref(Utils.SH_DEFAULT_SUID,customListViewValuesArr.get(0).getsuid());
                    application.setSharedPref(Utils.SH_DEFAULT_CLASSID,customListViewValuesArr.get(0).getClassid());
                    application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID,customListViewValuesArr.get(0).getSchoolid());
                }

            // The class and school checks repeat the same step, so if any one of the three prefs
            // is "NOT_SET", all three are overwritten from the first row even when the others were
            // set. For example, a set default suid with class id "NOT_SET" ends up holding the
            // suid, class and school of row 0.
            if (application.getSharedPref(Utils.SH_DEFAULT_CLASSID).equals("NOT_SET")){

                application.setSharedPref(Utils.SH_DEFAULT_SUID,customListViewValuesArr.get(0).getsuid());
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID,customListViewValuesArr.get(0).getClassid());
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID,customListViewValuesArr.get(0).getSchoolid());

            }
            if (application.getSharedPref(Utils.SH_DEFAULT_SCHOOLID).equals("NOT_SET")){

                application.setSharedPref(Utils.SH_DEFAULT_SUID,customListViewValuesArr.get(0).getsuid());
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID,customListViewValuesArr.get(0).getClassid());
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID,customListViewValuesArr.get(0).getSchoolid());
            }

        }
        getList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {


            // Same choice as onBackPressed, so the toolbar home button and the back key lead to
            // the same screen.
            if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals(Utils.SH_DEFAULT_RETURN)){
                finish();

            }else {
                Intent moveToProfile = new Intent(this, MainActivity.class);
                startActivity(moveToProfile);
                finish();
            }
        }

        // The home case still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the scanner's, so other
        // results are ignored. A cancelled scan has null contents and is ignored too.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            // The scanned text is sent as the kid id without the blank check or network check that
            // the typed path in the dialog goes through.
            bus.post(new APIRequests.AddKidRequest(result.getContents(), application.getSharedPref(Utils.SH_UID)));
            pb_addKid.setVisibility(View.VISIBLE);
        }
    }

}
