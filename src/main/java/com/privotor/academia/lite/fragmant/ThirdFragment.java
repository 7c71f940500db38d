/*
 * Shows a student's reviews grouped by month across an academic year in an expandable list, plus a
 * panel that opens one review in full. onCreateView wires the views and an adapter over two
 * collections: acadmicyear holds group labels such as "JUL-2023", and childSet maps each label to
 * its reviews. It then calls reload. reload rebuilds the labels from the current date, fills
 * childSet with one database read per label, notifies the adapter and expands the first group,
 * which is the current month. Clicking a child hides the list and shows the panel, and the cancel
 * button reverses this.
 */
package com.privotor.academia.lite.fragmant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.ReviewModel;
import com.privotor.academia.lite.adapterutil.ExpandableListAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.apiresponse.ParentReviewReadResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class    ThirdFragment extends Fragment {

    /**
     * Index i holds month i+1. setDateinList uses this array to build group labels, and
     * getMonthnumber uses it to turn a label's month back into a number.
     */
    private String month[]={"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};

    /**
     * Held statically, so newInstance hands back the same object on every call. The section number
     * given on the first call is the one kept in its arguments.
     */
    private static ThirdFragment fragment = null;

    private ArrayList<String> acadmicyear;
    private HashMap<String, List<ReviewModel>> childSet;
    private static ArrayList<ReviewModel> reviewlist;
    private ArrayList<ReviewModel> childarray;
    private static ExpandableListView lvReview;


    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static Context context;

    private ExpandableListAdapter adapter;

    private MyApplication application;
    private Bus bus;
    private static DBTransactionFunctions dbTransacts;
    private static DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private static DBResponseDataTypes.ReadResponse rresult;
    private static DBResponseDataTypes.InserResponse iresult;
    private static DBResponseDataTypes.UpdateResponse uresult;

    /**
     * These query fields are static, so every instance shares them, and fetchReviewData overwrites
     * them on each call.
     */
    private static String tableName;
    private static String[] selectColumn;
    private static String[] whereArg;
    private static String whereClause,orderBy, suid,groupBy,having;
    private static int max_rid;
    private static boolean load_flag=true;

    private LinearLayout pb_loading;
    private Handler mHandler;

    private View review_view;
    private TextView name,content;
    private Button btn_cancel;


    /**
     * Returns the shared instance of this fragment, creating it for the
     * given section number on first use.
     */
    public static ThirdFragment newInstance(int sectionNumber) {
        // The arguments are set only when the instance is first created, so later section numbers
        // are ignored.
        if(fragment == null) {
            fragment = new ThirdFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public ThirdFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // onDestroyView unregisters as well, so this runs a second time. The empty catch
            // discards whatever unregister throws, so the repeated call does not propagate.
            bus.unregister(this);
        }catch (Exception e){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            bus.unregister(this);
        }catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_third, container, false);
        context= getActivity();
        application=(MyApplication) getActivity().getApplication();

        bus = application.bus;
        try {
            // Registration lets the bus deliver events to the @Subscribe method. Any failure is
            // ignored.
            bus.register(this);
        }catch (Exception e){}

        dbTransacts = application.dbTransaction;

        review_view = rootView.findViewById(R.id.ll_Third_review);
        // The detail panel starts hidden and is shown only by setReviewView after a child click.
        review_view.setVisibility(View.GONE);
        name=(TextView)rootView.findViewById(R.id.text_third_review_name);
        content = (TextView)rootView.findViewById(R.id.text_third_review_content);
        btn_cancel=(Button)rootView.findViewById(R.id.btn_third_review_cancel);

        pb_loading = (LinearLayout) rootView.findViewById(R.id.pb_review);
        mHandler = new Handler();

        reviewlist=new ArrayList<ReviewModel>();

        lvReview = (ExpandableListView) rootView.findViewById(R.id.tf_listview1);

        acadmicyear = new ArrayList<String>();
        childSet = new HashMap<String, List<ReviewModel>>();

        acadmicyear.clear();
        childSet.clear();

        // reload later refills these same list and map objects in place rather than replacing
        // them, then calls notifyDataSetChanged.
        adapter = new ExpandableListAdapter(getActivity(), acadmicyear, childSet);
        lvReview.setAdapter(adapter);

        reload();

        lvReview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Reads the holder that the adapter stored on the child view under this tag key.
                ExpandableListAdapter.DataHolder model = (ExpandableListAdapter.DataHolder) view.getTag(R.id.review_id);
                setReviewView(model);
                lvReview.setVisibility(View.GONE);
                // Returning false reports the click as not handled, after the list has already
                // been swapped for the detail panel.
                return false;
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_view.setVisibility(View.GONE);
                lvReview.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    private void setReviewView(ExpandableListAdapter.DataHolder model) {

        name.setText("");
        content.setText("");

        review_view.setVisibility(View.VISIBLE);
        name.setText(model.name);
        // With subject "Maths", date "2023-07-14" and content "Good", this renders a "Maths"
        // heading, then "Date : 2023-07-14" with the date in bold, then "Good" as a paragraph.
        String str = "<h3>"+model.Subject+"</h3>Date : <b>"+model.date+"</b><br><p>" +
                model.content+"</p>";
        content.setText(Html.fromHtml(str));
    }

    public void listReview(){

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onReviewRead(ParentReviewReadResponse parentReviewData){
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setDateinList(String date){
        // Builds the academic year (May to April) month list, current month first
        String currentDate = date.toString();

        // The date must start with year then month, for example "2023-07-14". sub[0] is the year
        // and sub[1] is the month.
        String[] sub = currentDate.toString().split("-");

        int month = Integer.parseInt(sub[1].toString());
        int year1 = Integer.parseInt(sub[0].toString());

        acadmicyear.clear();

        // The current month always comes first, so reload's expandGroup(0) opens it.
        acadmicyear.add(this.month[month-1] + "-" + year1);
        // Trace for "2023-07": the list becomes JUL-2023, MAY-2023, JUN-2023, AUG through
        // DEC-2023, then JAN through APR-2024. That is twelve labels.
        if(month>=5){
            int j = 0;
            // Twelve slots, MAY to APR, one of them the current month's, give the other eleven
            // months; the current month is skipped wherever it falls in the sequence.
            for (int i = 0; i < 12; i++) {
                int month1 = 5+i;

                if(month1 !=month) {
                    // month1 values 13 to 16 stand for January to April of the following year. j
                    // walks through them.
                    if(month1>12) {
                        if (!(this.month[j] + "-" + (year1 + 1)).equals(acadmicyear.get(0).toString())){
                            acadmicyear.add(this.month[j] + "-" + (year1 + 1));
                            j=j+1;
                        }

                    }else {
                        if (!(this.month[month1 - 1] + "-" + year1).equals(acadmicyear.get(0).toString())) {
                           acadmicyear.add(this.month[month1 - 1] + "-" + year1);
                        }
                    }
                }
            }
        }else{
            // m starts at May and increases by one with each label added, so month1 = m + i jumps
            // ahead. Only m's value decides which month is written.
            int m = 5;
            int v = 0;
            for (int i = 0; i < 12; i++) {
                int month1 = m+i;

                // Here month1 is always at least 5 while month is below 5, so this test always
                // passes. The current month is left out by the string comparison with the first
                // entry instead.
                if(month1 !=month) {
                    // Trace for "2024-02": MAY through DEC-2023 fill the first eight passes. Then
                    // v gives JAN-2024, then FEB-2024, which is skipped because it matches the
                    // first entry, then MAR-2024 and APR-2024.
                    if(m>12){
                        if (v<4) {
                            if (!(this.month[v] + "-" + year1).equals(acadmicyear.get(0).toString())) {
                                acadmicyear.add(this.month[v] + "-" + year1);
                            }
                            v = v+1;
                        }
                    }else {
                        if (!(this.month[m-1] + "-" + (year1 - 1)).equals(acadmicyear.get(0).toString())){
                            acadmicyear.add(this.month[m-1] + "-" + (year1 - 1));
                            m = m+1;
                        }
                    }
                }
            }
        }
    }

    private void getReviewData(){

        // Clearing drops the reviews of labels from an earlier reload.
        childSet.clear();

        for (int i = 0; i<acadmicyear.size(); i++){
            String date = acadmicyear.get(i).toString();
            String[] sub = date.split("-");
            String month_st = getMonthnumber(sub[0]);
            int month = Integer.parseInt(month_st);
            int year = Integer.parseInt(sub[1]);
            // Each label is passed as the key, so childSet ends up with exactly the keys held in
            // acadmicyear.
            fetchReviewData(acadmicyear.get(i).toString(),year,month);
        }

    }
    /**
     * Returns "1" to "12" with no zero padding, or null when the text matches none of the
     * abbreviations.
     */
    public String getMonthnumber(String month1){
        String month_str = null;
        for(int i=0; i<month.length;i++){
            if(month1.equals(month[i])){
               month_str = ""+(i+1);
               return month_str;
            }
        }
        return month_str;
    }

    private void fetchReviewData(String key,int year, int month){

        tableName= Utils.DB_REVIEW;
        selectColumn= new String[]{"r_id","date","s_uid","title","review","isread","t_name"};
        whereClause="s_uid = ? ";
        whereArg = new String[]{application.getSharedPref(Utils.SH_SUID)};
        orderBy="isread,date";
        // All of this student's reviews are read on every call, ordered by isread then date. The
        // month filtering happens below, so the table is read once per label.
        rresult=dbTransacts.DB_ReadRow(
                tableName,
                selectColumn,
                whereClause,
                whereArg,
                null,
                null,
                orderBy);

        if(rresult.count>0){
            ArrayList<ReviewModel> listNew = new ArrayList<>();
            listNew.clear();
            for (int i = 0; i<rresult.count; i++){

                String date = rresult.responsedata.get(i).data.get("date").toString();
                String[] splt = date.split("-");
                // The stored date is split on "-" and compared as numbers, so "2023-07-14" matches
                // year 2023 and month 7.
                if(Integer.parseInt(splt[0]) == year && Integer.parseInt(splt[1]) == month) {
                    ReviewModel rmodel=new ReviewModel();
                    rmodel.setreviewid(rresult.responsedata.get(i).data.get("r_id").toString());
                    rmodel.setreviewdate(rresult.responsedata.get(i).data.get("date").toString());
                    rmodel.setsubject(rresult.responsedata.get(i).data.get("title").toString());
                    rmodel.setreview(rresult.responsedata.get(i).data.get("review").toString());
                    rmodel.setsuid(rresult.responsedata.get(i).data.get("s_uid").toString());
                    rmodel.setisread(rresult.responsedata.get(i).data.get("isread").toString());
                    rmodel.settname(rresult.responsedata.get(i).data.get("t_name").toString());

                    listNew.add(rmodel);
                }
            }
            // The filtered list can still be empty when no review falls in this month.
            childSet.put(key, listNew);
        }else{
            ArrayList<ReviewModel> listNew = new ArrayList<>();
            listNew.clear();
            // An empty list is stored too, so every group label has an entry in childSet.
            childSet.put(key, listNew);
        }

    }

    public void reload() {
        // Guards against running before the fragment is attached, since application and the views
        // are set only in onCreateView.
        if(getActivity() != null) {
            setDateinList(application.getCurrentDate());
            getReviewData();


            adapter.notifyDataSetChanged();
            // Group 0 is the current month, because setDateinList always puts it first.
            lvReview.expandGroup(0);
        }

    }
}
