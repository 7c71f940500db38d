/*
 * Shows school notices stored in the local notification table as a list, and swaps the list for a
 * detail panel when a row is tapped. onCreate registers on the shared Otto bus and loads the table
 * at once. A ParentNotificationResponse writes each received notice into the table and reloads,
 * and an Event.DBChanged also reloads. Every reload goes through getNoticeData, which refills the
 * one list the adapter was built on and then notifies the adapter.
 */
package com.privotor.academia.lite.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.NoticeModel;
import com.privotor.academia.lite.adapterutil.NoticeAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.network.apiresponse.ParentNotificationResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class Act_Second extends AppCompatActivity {

    private Bus bus;
    private MyApplication application;
    /**
     * These fields are static, so all instances of the activity share them and each onCreate
     * replaces the values an earlier one set.
     */
    private static DBResponseDataTypes.InserResponse iresult;
    private static DBResponseDataTypes.ReadResponse rresult;
    private static ListView notice_lv;
    private static NoticeAdapter adapter;
    private View ll_notice;
    private TextView tv_contents, tv_date;
    /**
     * Created once in onCreate and handed to NoticeAdapter; getNoticeData clears and refills this
     * same object, so assigning a new list here would leave the adapter showing the old one.
     */
    private static ArrayList<NoticeModel> aarray_notice;
    private static DBResponseDataTypes.UpdateResponse uresult;
    private static DBResponseDataTypes.ReadResponse r_max_result;
    private static int max_nid;
    private static DBResponseDataTypes.ReadMAXResponse rmaxresult;

    private static DBTransactionFunctions dbTransacts, dbTransacts2;

    /**
     * Query parts are written into these shared fields right before each read, so they only
     * describe the most recent query.
     */
    private static String tableName, whereClause;
    private static String[] selectColumn, whereArg;
    private static String groupBy, orderBy;
    private static String having;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Otto throws if this object is not registered, for example when onCreate stopped before
        // bus.register; the exception is swallowed so destruction still completes.
        try {
            bus.unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        bus = MyApplication.bus;
        dbTransacts = MyApplication.dbTransaction;
        dbTransacts2 = MyApplication.dbTransaction;
        // From here until onDestroy, ongetNoticeRecieve and dbChanges receive matching events
        // posted on the shared bus.
        bus.register(this);
        setContentView(R.layout.act__second);

        aarray_notice = new ArrayList<>();
        notice_lv = findViewById(R.id.listview_second_activity);
        adapter = new NoticeAdapter(Act_Second.this, aarray_notice);
        notice_lv.setAdapter(adapter);
        ll_notice = findViewById(R.id.ll_second_notice);
        tv_contents = findViewById(R.id.text_notice_content);
        tv_date = findViewById(R.id.text_notice_date);
        Button btn_cancel = findViewById(R.id.btn_notice_cancel);
        ll_notice.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_notice.setVisibility(View.GONE);
                tv_date.setText("");
                notice_lv.setVisibility(View.VISIBLE);
                tv_contents.setText("");
            }
        });

        notice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row data comes from the tag the tapped row view carries under R.id.notice_id,
                // not from the adapter by position.
                NoticeAdapter.DataHolder dataHolder = (NoticeAdapter.DataHolder) view.getTag(R.id.notice_id);
                tv_date.setText("");
                tv_contents.setText("");
                ll_notice.setVisibility(View.VISIBLE);
                notice_lv.setVisibility(View.GONE);
                // For heading H, date D and description X this gives <h3>H</h3>Date :
                // D<br><br><p>X</p>; the values are inserted as they are, so any markup inside
                // them is also interpreted by Html.fromHtml.
                String text = "<h3>" + dataHolder.heading + "</h3>" + "Date : " + dataHolder.date + "<br><br>" + "<p>" + dataHolder.description + "</p>";

                tv_contents.setText(Html.fromHtml(text));
            }
        });

        // Shows whatever the table already holds before any server response arrives.
        getNoticeData();


    }

    @Override
    protected void onStart() {



        super.onStart();
    }

    /**
     * On success each received notice is written keyed by n_id: updated when a row with that n_id
     * exists, inserted otherwise. Each item is checked against the table right before writing, so
     * a repeated n_id in one response updates the row inserted earlier in the same loop.
     */
    @Subscribe
    public void ongetNoticeRecieve(ParentNotificationResponse response) {
        if (response.isSuccess()) {
            tableName = Utils.DB_NOTIFICATION;

            for (int i = 0; i < response.data.size(); i++) {
                ContentValues cv = new ContentValues();
                // n_id is stored as an integer; a value that is not a number makes parseInt throw
                // and ends the loop, leaving earlier items already written.
                cv.put("n_id", Integer.parseInt(response.data.get(i).n_id));
                cv.put("school_id", response.data.get(i).school_id);
                cv.put("class_id", response.data.get(i).class_id);
                cv.put("heading", response.data.get(i).heading);
                cv.put("description", response.data.get(i).description);
                cv.put("type", response.data.get(i).type);
                cv.put("date", response.data.get(i).date);

                if (dbTransacts.DB_ReadRow(tableName, null, "n_id = ? ",
                        new String[]{response.data.get(i).n_id}, null, null, null).count > 0) {
                    dbTransacts.DB_UpdateRow(tableName, cv, "n_id = ? ",
                            new String[]{response.data.get(i).n_id});
                } else {
                    dbTransacts.DB_InsertRow(tableName, cv);
                }
            }
            // Reloading from the table shows all stored notices for the class, not just those in
            // this response.
            getNoticeData();
            listNotice();

        } else {
            // On failure the list is still rebuilt from what the table already holds.
            getNoticeData();
        }
    }

    /**
     * The event's content is ignored; any database change triggers a full reload.
     */
    @Subscribe
    public void dbChanges(Event.DBChanged changed) {

        getNoticeData();
    }

    private void listNotice() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored notices for the current school and class, rebuilds aarray_notice from the
     * rows and notifies the adapter; with no matching rows the list ends up empty.
     */
    private void getNoticeData() {
        tableName = Utils.DB_NOTIFICATION;
        selectColumn = new String[]{"n_id", "school_id", "class_id", "heading"
                , "description", "type", "date"};
        // Rows whose class_id is -1 match for any school; other rows need both school_id and
        // class_id to equal the stored values.
        whereClause = "(school_id = ? AND class_id = ?) OR class_id=-1";
        // Argument order follows the placeholders: school id first, then class id.
        whereArg = new String[]{application.getSharedPref(Utils.SH_SCHOOLID),
                application.getSharedPref(Utils.SH_SCLASSID)};
        orderBy = null;
        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg,
                null, null, orderBy);
        if (rresult.count > 0) {
            aarray_notice.clear();
            for (int i = 0; i < rresult.count; i++) {
                NoticeModel model = new NoticeModel();
                model.setn_id(rresult.responsedata.get(i).data.get("n_id").toString());
                model.setclassid(rresult.responsedata.get(i).data.get("class_id").toString());
                model.setschool_id(rresult.responsedata.get(i).data.get("school_id").toString());
                model.setheading(rresult.responsedata.get(i).data.get("heading").toString());
                model.setdescription(rresult.responsedata.get(i).data.get("description").toString());
                model.settype(rresult.responsedata.get(i).data.get("type").toString());
                model.setdate(rresult.responsedata.get(i).data.get("date").toString());
                aarray_notice.add(model);
            }
        } else {
            aarray_notice.clear();
        }
        listNotice();
    }
}
