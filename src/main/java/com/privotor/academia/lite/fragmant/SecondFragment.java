/*
 * Lists a student's absences for one month of the academic year and lets the user apply for leave
 * on an absent date or see a leave already applied for. Tapping a month label parses it into a
 * year and month, and findDayAttandance fills the grid from the local attendance table for the
 * stored student id. Tapping an absent date runs leaveApply, which either shows the stored leave
 * status or wires the apply button to post a KidLeaveRequest on the shared Otto bus. The matching
 * KidLeaveResponse arrives in ongetKidLeaveApply. reload runs from onCreateView and onResume and
 * ends by selecting the first month in the list, the current one.
 */
package com.privotor.academia.lite.fragmant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.AttendanceModel;
import com.privotor.academia.lite.adapterutil.GridViewAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.datatypes.AbsentDates;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.KidLeaveResponse;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SecondFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private GridView gv_dates;
    private ListView lv_month;
    private View empty_data;
    private View leave_apply;
    /**
     * Index i holds the label for month i + 1; getMonthnumber and setDateinList both depend on
     * this order.
     */
    private String[] month = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG","SEP", "OCT", "NOV", "DEC"};
    private ArrayList<String> acadmicyear;
    private Button btn_apply_leave;
    private TextView leave_date, leave_session, leave_status, text_reason, text_remarks,text_current_month;
    private EditText edit_reason;
    private GridViewAdapter adapter;
    /**
     * Cached single instance: after the first newInstance call every later call returns it, and
     * the sectionNumber passed later is ignored.
     */
    private static SecondFragment fragment = null;
    private ArrayList<AttendanceModel> datas;
    private static Context context;
    /**
     * Both are assigned the same MyApplication.dbTransaction object in onCreateView.
     */
    private static DBTransactionFunctions dbTransacts, dbTransacts_recover;
    private MyApplication application;
    /**
     * Static query parameters that findDayAttandance assigns before each attendance read.
     */
    private static String tableName;
    private static String[] selectColumn;
    private static String whereClause;
    private static String[] whereArg;
    private static String orderBy;
    private static String groupBy;
    private static String having;
    private static DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private static DBResponseDataTypes.InserResponse iresult;
    private static DBResponseDataTypes.ReadResponse rresult;
    private static DBResponseDataTypes.UpdateResponse uresult;
    private int max_aid;
    /**
     * "NOTSET" means no month has been picked; a month click replaces it with a label such as
     * "JAN-15", which reload passes back to getAttendance.
     */
    private String selected_date = "NOTSET";
    private Bus bus;
    private int current_month_pos=0;
    private LinearLayout pb_loading;
    private LinearLayout sv_leave_status;


    /**
     * Creates the fragment and its arguments only on the first call, so the pager and any other
     * caller share one instance.
     */
    public static SecondFragment newInstance(int sectionNumber) {
        if(fragment==null) {
            fragment = new SecondFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Otto throws when unregistering an object that is not registered, and onDestroyView may
        // already have unregistered, so the exception is swallowed.
        super.onDestroy();
        try{
            bus.unregister(this);
        }catch (Exception e){}
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so events are not delivered while the view
        // fields are gone.
        super.onDestroyView();
        try{
            bus.unregister(this);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload also checks getActivity, so a detached fragment skips the database reads and list
        // rebuild.
        if(getActivity()!=null)reload();
        gv_dates.setEmptyView(empty_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_second, container, false);
        application = (MyApplication) getActivity().getApplication();
        bus = MyApplication.bus;
        try {
            // Registration lets ongetKidLeaveApply receive KidLeaveResponse events; a failure here
            // is ignored and only means no responses are delivered.
            this.bus.register(this);
        } catch (Exception e) {
        }
        context = getActivity();
        dbTransacts = MyApplication.dbTransaction;
        dbTransacts_recover = MyApplication.dbTransaction;
        lv_month = (ListView) rootView.findViewById(R.id.list_attandance_month);
        gv_dates = (GridView) rootView.findViewById(R.id.gv_attandance_date);
        empty_data = rootView.findViewById(R.id.txtEmpty);
        leave_apply = rootView.findViewById(R.id.ll_second_leaveapply);
        btn_apply_leave = (Button) rootView.findViewById(R.id.btn_second_leave_apply);
        Button btn_cancel = (Button) rootView.findViewById(R.id.btn_second_cancel_leave);
        leave_date = (TextView) rootView.findViewById(R.id.text_second_leavedate);
        leave_session = (TextView) rootView.findViewById(R.id.text_second_session);
        leave_status = (TextView) rootView.findViewById(R.id.text_second_leavestatus);
        edit_reason = (EditText) rootView.findViewById(R.id.edit_second_leave_reason);
        text_reason = (TextView) rootView.findViewById(R.id.text_second_leave_reason);
        text_remarks = (TextView) rootView.findViewById(R.id.text_second_leaveremarks);
        text_current_month = (TextView) rootView.findViewById(R.id.text_second_fragment_month);
        sv_leave_status = (LinearLayout) rootView.findViewById(R.id.sv_leave_status);
        pb_loading = (LinearLayout)rootView.findViewById(R.id.pb_attendance);
        // The reason text and the leave form stay hidden until an absent date is tapped.
        text_reason.setVisibility(View.GONE);
        leave_apply.setVisibility(View.GONE);
        acadmicyear = new ArrayList<>();

        gv_dates.setEmptyView(empty_data);
        datas = new ArrayList<>();
        // The adapter is given datas itself, so findDayAttandance clears and refills that same
        // list and then notifies the adapter.
        adapter = new GridViewAdapter(getActivity(), datas);
        gv_dates.setAdapter(adapter);


        gv_dates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell carries a DataHolder under the R.id.absance_id tag; its date,
                // day and session are copied into an AbsentDates for the leave form.
                GridViewAdapter.DataHolder selecteditem = (GridViewAdapter.DataHolder) view.getTag(R.id.absance_id);

                AbsentDates abs = new AbsentDates();
                abs.date = selecteditem.date;
                abs.day = selecteditem.day;
                abs.session = selecteditem.session;
                leaveApply(abs);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetApplyLeaveform();

            }
        });

        lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                gv_dates.setEmptyView(empty_data);
                leave_apply.setVisibility(View.GONE);
                // The tapped row's text is an "MMM-yy" label, which is shown as the heading,
                // stored in selected_date and parsed by getAttendance.
                text_current_month.setText(((TextView) view).getText().toString());

                selected_date=((TextView) view).getText().toString();
                getAttendance(((TextView) view).getText().toString());


            }
        });

        reload();

        return rootView;
    }

    // date has the form "MMM-yy", e.g. "JAN-15"
    private void getAttendance(String date){
        // For "MAR-16", getMonthnumber("MAR") gives "3" and the year becomes 16 + 2000 = 2016; a
        // label not in the month array makes getMonthnumber return null, and parseInt then throws.
        String[] date_split = date.split("-");
        int month = Integer.parseInt(getMonthnumber(date_split[0]));
        int year = Integer.parseInt(date_split[1]) + 2000;
        edit_reason.setFocusable(true);
        findDayAttandance(year, month);
    }

    /**
     * Clears every form field and restores the reason editor and apply button, then hides the form
     * and status panel so the next tapped date starts from a blank form.
     */
    private void resetApplyLeaveform(){
        leave_date.setText("");
        leave_session.setText("");
        leave_status.setText("");
        edit_reason.setText("");
        text_reason.setText("");
        text_remarks.setText("");
        edit_reason.setVisibility(View.VISIBLE);
        btn_apply_leave.setVisibility(View.VISIBLE);
        text_reason.setVisibility(View.GONE);
        leave_apply.setVisibility(View.GONE);
        sv_leave_status.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe
    public void ongetKidLeaveApply(KidLeaveResponse result) {
        // The spinner is hidden whatever the outcome, but only a successful response clears the
        // form, starts AcademiaServiceNew with the "Emergency" extra and posts Event.ApplyLeave
        // for other subscribers.
        pb_loading.setVisibility(View.GONE);
        if (result.isSuccess()) {
            Toast.makeText(getActivity(), "Leave Successfully Applied", Toast.LENGTH_SHORT).show();
            leave_date.setText("");
            leave_session.setText("");
            leave_status.setText("");
            edit_reason.setText("");
            leave_apply.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), AcademiaServiceNew.class);
            intent.putExtra("Emergency", true);
            getActivity().startService(intent);
            bus.post(new Event.ApplyLeave());
        }
    }

    // Builds the month list of the academic year (starting in May), current month first
    private void setDateinList(String current_date) {
        // current_date is split on "-" with the year first and the month second; the year is
        // reduced to two digits (2016 becomes 16) to match the "MMM-yy" labels that getAttendance
        // expands again.
        String[] spl_current_date = current_date.toString().split("-");
        int month = Integer.parseInt(spl_current_date[1].toString());
        int year = Integer.parseInt(spl_current_date[0].toString()) % 2000;

        acadmicyear.clear();
        // The current month always goes first, so position 0 is what reload clicks.
        acadmicyear.add(this.month[month - 1] + "-" + year);
        if (month >= 5) {
            // j runs over positions 5 to 16; positions past 12 map through k to JAN to APR of the
            // following year.
            for (int j = 5, k = 0; j < 17; j ++){
                // For "2015-07-…" the list becomes JUL-15, MAY-15, JUN-15, AUG-15 … DEC-15, JAN-16
                // … APR-16, which is 12 entries.
                if (j != month) {
                    if (j <= 12) {
                        if (!(this.month [j - 1] + "-" + year).equals(acadmicyear.get(0).toString())){
                            acadmicyear.add(this.month [j - 1] + "-" + year);
                        }
                    }else {
                        if (!(this.month[k] + "-" + (year + 1)).equals(acadmicyear.get(0).toString())){
                            acadmicyear.add(this.month[k] + "-" + (year + 1));
                            k++;
                        }
                    }
                }
            }
        } else {
            // Before May the academic year began the previous May: i walks MAY to DEC of year - 1,
            // then k walks JAN to APR of year, skipping the label already at the front; for
            // "2016-03-…" this gives MAR-16, MAY-15 … DEC-15, JAN-16, FEB-16, APR-16.
            for (int j = 0, i = 5, k = 0; j < 12; j++) {
                if (i + j != month) {
                    if (i <= 12) {
                        if (!(this.month[i - 1] + "-" + (year - 1)).equals(acadmicyear.get(0).toString())){
                            acadmicyear.add(this.month[i - 1] + "-" + (year - 1));
                            i++;
                        }
                    } else {
                        if (k < 4){
                            if (!(this.month[k] + "-" + year).equals(acadmicyear.get(0).toString())){
                                acadmicyear.add(this.month[k] + "-" + year);
                                k++;
                            }else k++;
                        }
                    }
                }
            }
        }
        // A new adapter is set on each call, so the month rows always match acadmicyear.
        lv_month.setAdapter((new ArrayAdapter(getActivity(), R.layout.adapter_month, acadmicyear)));
    }

    private void leaveApply(final AbsentDates dates) {
        // The form is reset first so that status, reason and remarks left over from a previously
        // tapped date are not shown.
        resetApplyLeaveform();
        leave_apply.setVisibility(View.VISIBLE);
        leave_date.setText(dates.date);
        leave_session.setText(dates.session);
        // Looks up a leave already recorded for this student and date; only the first matching row
        // is used.
        DBResponseDataTypes.ReadResponse absentApplyDetailsResponse =
                MyApplication
                        .dbTransaction
                        .DB_ReadRow(
                                Utils.DB_LEAVEHISTORY,
                                new String[]{"status", "reason", "remarks"},
                                "s_uid = ? AND date_lea = ? ",
                                new String[]{
                                        application.getSharedPref(Utils.SH_SUID),
                                        dates.date
                                },
                                null, null, null);

        if (absentApplyDetailsResponse.count > 0) {
            String appliedReason = absentApplyDetailsResponse.responsedata
                    .get(0).data.get("reason");
            String appliedRemarks;
            text_reason.setText(appliedReason);
            text_reason.setVisibility(View.VISIBLE);
            // An existing application shows its stored reason read-only in place of the editor.
            edit_reason.setVisibility(View.GONE);

            // A status other than A, R or S still hides the apply button but shows "NA" as the
            // remarks.
            switch (absentApplyDetailsResponse.responsedata.get(0).data.get("status")) {
                case "A":
                    leave_status.setText("ACCEPTED");
                    sv_leave_status.setVisibility(View.VISIBLE);
                    appliedRemarks = "<p>"+absentApplyDetailsResponse.responsedata.get(0).data.get("remarks")+"</p>";
                    leave_status.setTextColor(Color.parseColor("#08F118"));
                    break;
                case "R":
                    leave_status.setText("REJECTED");
                    sv_leave_status.setVisibility(View.VISIBLE);
                    appliedRemarks = "<p>"+absentApplyDetailsResponse.responsedata.get(0).data.get("remarks")+"</p>";
                    leave_status.setTextColor(Color.parseColor("#EA3017"));
                    break;
                case "S":
                    leave_status.setText("SUBMITED");
                    sv_leave_status.setVisibility(View.VISIBLE);
                    appliedRemarks = "<p>"+absentApplyDetailsResponse.responsedata.get(0).data.get("remarks")+"</p>";
                    leave_status.setTextColor(Color.parseColor("#C517EA"));
                    break;
                default:
                    appliedRemarks = "NA";
                    break;
            }
            // The apply button is hidden whenever a leave row exists, whatever its status.
            btn_apply_leave.setVisibility(View.GONE);

            appliedRemarks = appliedRemarks.replace("<p>","");
            appliedRemarks = appliedRemarks.replace("</p>","");
            // Remarks are rendered through Html.fromHtml, so any markup stored in them is shown as
            // formatted text.
            text_remarks.setText(Html.fromHtml(appliedRemarks));
        }
        // The listener is replaced on each tap, so a request always carries the date and session
        // of the most recently tapped cell.
        btn_apply_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank reason shows a prompt, and no network shows a toast; only when both
                // checks pass is the spinner shown and the request posted.
                if (edit_reason.length() > 0)
                    if (MyApplication.isNetworkAvailable() == true) {
                        pb_loading.setVisibility(View.VISIBLE);
                        // Request fields in order: today's date, the leave date, the student id,
                        // the typed reason, the session and the class id.
                        bus.post(new APIRequests.KidLeaveRequest(
                                application.getCurrentDate(),
                                dates.date,
                                application.getSharedPref(Utils.SH_SUID),
                                edit_reason.getText().toString(),
                                dates.session,
                                application.getSharedPref(Utils.SH_SCLASSID)
                        ));
                    }else{
                        Toast.makeText(getActivity(), "Internt Connection Required", Toast.LENGTH_SHORT).show();
                    }
                else
                    Toast.makeText(getActivity(), "Enter Reason For Apply Leave", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads every attendance row for the stored student id and keeps those whose "yyyy-MM-dd" date
     * matches st_year and month, for example "2016-03-07" for 2016 and 3, which gives day "07".
     */
    private void findDayAttandance(int st_year, int month) {


        tableName = Utils.DB_ATTENDANCE;

        selectColumn = new String[]{"date", "session"};
        whereClause = "s_uid = ? ";
        whereArg = new String[]{application.getSharedPref(Utils.SH_SUID)};
        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, null, null, null);
        String[] split_date;
        if (rresult.count > 0) {
            datas.clear();

            for (int i = 0; i < rresult.count; i++) {
                split_date = rresult.responsedata.get(i).data.get("date").toString().split("-");
                // parseInt turns zero-padded parts such as "03" into 3, so they compare equal to
                // the numeric month.
                if (Integer.parseInt(split_date[0]) == st_year && Integer.parseInt(split_date[1]) == month) {

                    AttendanceModel day = new AttendanceModel();
                    day.date = rresult.responsedata.get(i).data.get("date").toString();
                    day.day = split_date[2];
                    // Session codes "1", "2" and "3" map to a label and a cell color; any other
                    // code leaves session and color unassigned here, but the row is still added.
                    switch (rresult.responsedata.get(i).data.get("session").toString()) {
                        case "1":
                            day.session = "Fore Noon";
                            day.color = "#FF748C";
                            break;
                        case "2":
                            day.session = "After Noon";
                            day.color = "#A369AF";
                            break;
                        case "3":
                            day.session = "Full Day";
                            day.color = "#E52325";
                            break;
                    }
                    datas.add(day);
                }
            }
        } else {
            datas.clear();
            gv_dates.setEmptyView(empty_data);
        }
        // The adapter is notified and set again so the grid redraws from the refilled datas.
        adapter.notifyDataSetChanged();
        gv_dates.setAdapter(adapter);
    }

    /**
     * Returns the 1-based month number as a string, or null when the case-sensitive label is not
     * in the array.
     */
    public String getMonthnumber(String date) {
        String number = null;
        for (int i = 0; i < month.length; i++) {
            if (date.equals(month[i])) {
                number = (i + 1) + "";
                break;
            }
        }
        return number;
    }

    /**
     * Runs only while attached: it rebuilds the month list, resets the form, empties the grid,
     * then clicks position 0.
     */
    public void reload() {
        if(getActivity()!=null) {
            if(selected_date.equals("NOTSET")){
                text_current_month.setText("");
                selected_date="NOTSET";
            }else{
                // A previously chosen month is loaded here, but the click at the end replaces the
                // heading, selected_date and grid with the current month's data.
                getAttendance(selected_date);
                text_current_month.setText(selected_date);
            }
            setDateinList(application.getCurrentDate());
            resetApplyLeaveform();
            datas.clear();
            adapter.notifyDataSetChanged();
            gv_dates.setAdapter(adapter);
            gv_dates.setEmptyView(empty_data);
            // getView(0) builds a TextView holding the first label, which the month click listener
            // reads; setDateinList always adds that first entry, so position 0 exists.
            lv_month.performItemClick(lv_month.getAdapter().getView(0, null, null), 0, lv_month.getItemIdAtPosition(0));
        }
    }

}
