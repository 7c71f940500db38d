/*
 * Lists the stored class's exams one month at a time. setDateinList turns the current date into
 * twelve month labels such as MAR-19, current month first, followed by the other months of a
 * May-to-April academic year, and shows them in lv_month. Tapping a label parses it back into a
 * four-digit year and a month number, and getExamData keeps only the class's exams dated in that
 * month. onCreate ends by clicking the first label itself, so the current month's exams appear on
 * open. Tapping an exam starts Act_Exam_Details with that row's ExamDataHolder.
 */
package com.privotor.academia.lite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.ExamModel;
import com.privotor.academia.lite.adapterutil.ExamAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.dataholders.ExamDataHolder;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class Act_Third extends AppCompatActivity {


    private ListView lv_month, lv_exam;
    private ArrayList<ExamModel> array_exam;
    private Bus bus;
    private MyApplication application;
    private static DBResponseDataTypes.InserResponse iresult;
    private static DBResponseDataTypes.ReadResponse rresult;
    /**
     * Month names indexed from 0 for JAN; labels are built from this array and parsed back against
     * it.
     */
    private String[] month = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"};
    private ExamAdapter adapter;
    private int max_eid;

    private static DBTransactionFunctions dbTransacts;

    private static String tableName, whereClause;
    private static String[] selectColumn, whereArg;
    private static String groupBy, orderBy;
    private static String having;
    private static DBResponseDataTypes.UpdateResponse uresult;
    private TextView current_month;
    /**
     * Labels backing lv_month, with the current month at index 0.
     */
    private ArrayList<String> acadmicyear;
    private static DBResponseDataTypes.ReadMAXResponse rmaxresult;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Otto throws if this object is not registered; the exception is ignored so destruction
        // continues.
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
        bus.register(this);
        dbTransacts = MyApplication.dbTransaction;
        setContentView(R.layout.act__third);

        array_exam = new ArrayList<>();

        lv_month = findViewById(R.id.list_exam_month);
        lv_exam = findViewById(R.id.listview_exam_datas);
        current_month = findViewById(R.id.text_exam_current_month);
        acadmicyear = new ArrayList<>();
        adapter = new ExamAdapter(Act_Third.this, array_exam);
        lv_exam.setAdapter(adapter);
        current_month.setText("");
        // The month list must be filled before the click on its first label at the end of
        // onCreate.
        setDateinList(application.getCurrentDate());
        lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An ArrayAdapter built with only a layout id requires that layout to be a
                // TextView, which is why the row view can be cast here.
                TextView tv = (TextView) view;
                // A label like DEC-19 splits into DEC and 19, giving month 12 and year 2019.
                String[] cur_month = tv.getText().toString().split("-");
                current_month.setText(tv.getText().toString());
                int mn = Integer.parseInt(getMonthnumber(cur_month[0]));
                int year = Integer.parseInt(cur_month[1]) + 2000;
                getExamData(year, mn);
            }
        });

        lv_exam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ExamDataHolder e = (ExamDataHolder) view.getTag(R.id.exam_id);

                Intent exam = new Intent(Act_Third.this, Act_Exam_Details.class);
                exam.putExtra("Exam", e);
                startActivity(exam);
            }
        });

        // Simulates a tap on position 0 with a freshly built view from the month adapter, so the
        // current month, always first, is shown in current_month and its exams are loaded.
        lv_month.performItemClick(
                lv_month.getAdapter().getView(0, null, null),
                0,
                lv_month.getItemIdAtPosition(0));
    }

    @Override
    protected void onStart() {


        super.onStart();
    }

    /**
     * Builds twelve MON-YY labels. From May on the academic year starts this year: for month 8 of
     * a year ending in 19 the list is AUG-19, MAY-19 to JUL-19, SEP-19 to DEC-19, then JAN-20 to
     * APR-20. Before May it began last year: for month 2 of a year ending in 20 it is FEB-20,
     * MAY-19 to DEC-19, JAN-20, MAR-20, APR-20.
     */
    private void setDateinList(String curdate) {

        String[] current_date = curdate.toString().split("-");
        int current_month = Integer.parseInt(current_date[1]
                .toString());
        int current_year = Integer.parseInt(current_date[0]
                .toString());
        // Only the last two digits are kept, so 2019 becomes 19; the month click handler adds 2000
        // back.
        current_year = current_year % 2000;
        acadmicyear.clear();
        acadmicyear.add(month[current_month - 1] + "-" + current_year);
        if (current_month >= 5) {
            int arr_month = 0;
            for (int i = 0; i < 12; i++) {
                // month_no runs from 5 to 16; values above 12 become January to April of the next
                // year through arr_month.
                int month_no = 5 + i;
                if (month_no == current_month) {
                    continue;
                } else {
                    if (month_no <= 12) {
                        if (!(month[month_no - 1] + "-" + current_year).equals(acadmicyear
                                .get(0).toString())) {
                            acadmicyear.add(month[month_no - 1] + "-" + current_year);
                        }
                    } else {
                        if (!(month[arr_month] + "-" + (current_year + 1)).equals(acadmicyear
                                .get(0).toString())) {
                            acadmicyear.add(month[arr_month] + "-" + (current_year + 1));
                            arr_month++;
                        }
                    }
                }
            }
        } else {
            int start_from = 5;
            int arr_from = 0;
            for (int i = 0; i < 12; i++) {
                if (start_from + i == current_month) {
                    continue;
                } else {
                    // start_from grows by one for each label added, so after DEC it passes 12 and
                    // the remaining passes take January to April of the current year from
                    // arr_from.
                    if (start_from > 12) {
                        if (arr_from < 4) {
                            if (!(month[arr_from] + "-" + current_year).equals(acadmicyear.get(0)
                                    .toString())) {
                                acadmicyear.add(month[arr_from] + "-" + current_year);
                                arr_from++;
                            } else {
                                // arr_from still advances when that month is already the first
                                // label, so the current month is skipped rather than repeated.
                                arr_from++;
                            }

                        }

                    } else {

                        // May to December belong to the previous calendar year when the current
                        // month is before May.
                        if (!(month[(start_from) - 1] + "-" + (current_year - 1)).equals
                                (acadmicyear.get(0).toString())) {
                            acadmicyear.add(month[(start_from) - 1] + "-" + (current_year - 1));
                            start_from++;
                        }
                    }
                }
            }

        }
        lv_month.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_month, acadmicyear));
    }


    /**
     * Empty handler: database change events do not refresh this screen.
     */
    @Subscribe
    public void dbChanges(Event.DBChanged changed) {
    }

    private void listExam() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the largest e_id stored for the current class into max_eid.
     */
    public void getdataFromServer() {
        tableName = Utils.DB_Exam;
        selectColumn = new String[]{"MAX(e_id)"};
        whereClause = "class_id = ? ";
        whereArg = new String[]{application.getSharedPref(Utils.SH_SCLASSID)};
        max_eid = dbTransacts.DB_Read_MAX_Column(tableName, selectColumn, whereClause,
                whereArg);
    }

    /**
     * The int parameter month hides the month-name array field inside this method.
     */
    private void getExamData(int year, int month) {
        tableName = Utils.DB_Exam;
        selectColumn = new String[]{"e_id", "type", "exam_name"
                , "subject_name", "total_marks", "date",
                "time", "class_id", "teacher_name",
                "isMarkEntered", "s_uid", "mark", "grade", "remarks",
                "ispresent"};
        whereClause = "class_id = ? ";
        whereArg = new String[]{application.getSharedPref(Utils.SH_SCLASSID)};
        orderBy = "date";
        // All exams of the class are read, sorted by the date column; the month filter is applied
        // below in Java.
        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg,
                null, null, orderBy);

        // When rows exist but none fall in the chosen month, the list is still cleared and ends up
        // empty.
        if (rresult.count > 0) {
            array_exam.clear();
            for (int i = 0; i < rresult.count; i++) {
                String efdate = rresult.responsedata.get(i).data.get("date").toString();
                String[] ecfdate = efdate.split("-");
                // date must begin with a four-digit year and a month number separated by '-': a
                // date whose first two parts are 2019 and 12 matches a tap on DEC-19. Parts that
                // are not numbers make parseInt throw.
                if (Integer.parseInt(ecfdate[0]) == year && Integer.parseInt(ecfdate[1]) == month) {
                    ExamModel model = new ExamModel();
                    model.sete_id(rresult.responsedata.get(i).data.get("e_id").toString());
                    model.settype(rresult.responsedata.get(i).data.get("type").toString());
                    model.setexam_name(rresult.responsedata.get(i).data.get("exam_name").toString());
                    model.setsubjectname(rresult.responsedata.get(i).data.get("subject_name").toString());
                    model.settotalmarks(rresult.responsedata.get(i).data.get("total_marks").toString());
                    model.setdate(rresult.responsedata.get(i).data.get("date").toString());
                    model.settime(rresult.responsedata.get(i).data.get("time").toString());
                    model.setteachername(rresult.responsedata.get(i).data.get("teacher_name").toString());
                    model.setclassid(rresult.responsedata.get(i).data.get("class_id").toString());
                    model.setisMarkEntered(rresult.responsedata.get(i).data.get("isMarkEntered").toString());

                    model.setsuid(rresult.responsedata.get(i).data.get("s_uid").toString());
                    model.setmark(rresult.responsedata.get(i).data.get("mark").toString());
                    model.setgrade(rresult.responsedata.get(i).data.get("grade").toString());
                    model.setremarks(rresult.responsedata.get(i).data.get("remarks").toString());
                    model.setispresent(rresult.responsedata.get(i).data.get("ispresent").toString());
                    array_exam.add(model);
                }
            }
        } else {
            array_exam.clear();
        }
        listExam();
    }

    /**
     * Returns the 1-based month number as a string, e.g. MAR gives 3, or null for text not in the
     * array, which would make the caller's parseInt throw.
     */
    public String getMonthnumber(String text) {
        for (int i = 0; i < month.length; i++) {
            if (text.equals(month[i])) {
                return (i + 1) + "";
            }
        }
        return null;
    }
}
