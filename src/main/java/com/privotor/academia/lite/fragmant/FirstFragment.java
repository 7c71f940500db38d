/*
 * Shows the class diary in three groups: Yesterday, Today and Tomorrow. onCreateView registers
 * with the application's bus, builds the adapter over the shared day list and map, and calls
 * reload. reload reads every stored diary row for the class once per day, keeps the rows whose
 * date matches that day, and opens the Today group. getdataFromServer reads the highest stored
 * d_id and, when online, posts a ParentDiaryRequest with it; offline it only redraws the list.
 * Most state is static, including the one instance, the adapter, the data map and the query parts,
 * so it outlives a single view.
 */
package com.privotor.academia.lite.fragmant;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.DiaryModel;
import com.privotor.academia.lite.adapterutil.ExpandableAdapterFirst;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FirstFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private MyApplication application;
    private static String suid;

    private static boolean load_flag = true;

    /*DB Access related*/
    private static DBResponseDataTypes.InserResponse iresult;
    private static DBResponseDataTypes.ReadResponse rresult;
    private static DBResponseDataTypes.ReadResponse rresult_d;
    private static DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private static DBResponseDataTypes.UpdateResponse uresult;

    /**
     * Taken from the application in every onCreateView; it is static, so each new view overwrites
     * it.
     */
    private static DBTransactionFunctions dbTransacts;
    /**
     * Highest d_id stored for the class, filled by getdataFromServer and sent with the request.
     */
    private static int max_did;

    /**
     * Query parts shared by getdataFromServer and findDiaryDatas; each method sets all the parts
     * it uses before it queries, so values left by the other do no harm.
     */
    private static String[] selectColumn;
    private static String whereClause;
    private static String[] whereArg;
    private static String groupBy;
    private static String having;
    private static String orderBy;
    private static String tableName;

    /*Views*/
    private Handler mHandler;
    /**
     * Static and rebuilt in every onCreateView; listDiary notifies whichever adapter was built
     * last.
     */
    private static ExpandableAdapterFirst adapter;
    private ExpandableListView lv;
    private LinearLayout pb_loading;
    /**
     * The single instance handed out by newInstance.
     */
    private static FirstFragment fragment;

    private Bus bus;


    /**
     * Only the first call creates the fragment and stores its section number; every later call
     * returns that same object and ignores its argument.
     */
    public static FirstFragment newInstance(int sectionNumber) {
        if (fragment == null) {
            fragment = new FirstFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Unregisters again after onDestroyView has done so already. The catch also absorbs the
     * failure when bus is still null because no view was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            bus.unregister(this);
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            bus.unregister(this);
        } catch (Exception ex) {
            // ignored
        }
    }

    public FirstFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first, container, false);

        application = (MyApplication) getActivity().getApplication();

        bus = application.bus;
        try {
            bus.register(this);
        } catch (Exception ex) {
            // ignored
        }

        // Views, the handler, the day list and the data map are all recreated for each new view,
        // so nothing from an earlier view is shown.
        pb_loading = (LinearLayout) rootView.findViewById(R.id.pb_diary);
        mHandler = new Handler();
        dbTransacts = application.dbTransaction;
        dayselection = new ArrayList<String>();
        diarydataSet = new HashMap<String, List<DiaryModel>>();
        dayselection.clear();

        // Order matters: LoadDiaryData maps index 0, 1 and 2 to yesterday, today and tomorrow, and
        // reload expands group 1, which is Today.
        dayselection.add("Yesterday");
        dayselection.add("Today");
        dayselection.add("Tomorrow");

        lv = (ExpandableListView) rootView.findViewById(R.id.ff_listview);
        adapter = new ExpandableAdapterFirst(getActivity(), dayselection, diarydataSet);
        lv.setAdapter(adapter);

        // Fills the groups from the local database on this thread before the view is returned.
        reload();

        return rootView;

    }


    public void onStart() {
        super.onStart();
    }

    private static HashMap<String, List<DiaryModel>> diarydataSet;
    private static ArrayList<String> dayselection;

    /**
     * Matches rows by comparing strings exactly, so the application's current date must use the
     * same yyyy-MM-dd form that the two Calendar helpers produce. The database is read once per
     * day, so three times per load.
     */
    private void LoadDiaryData() {
        for (int i = 0; i < 3; i++) {
            String currentdate=application.getCurrentDate().toString();
            switch (i) {
                case 0:
                    String yesterdate = getYesterdate();
                    findDiaryDatas(dayselection.get(i).toString(), yesterdate);
                    break;
                case 1:
                    findDiaryDatas(dayselection.get(i).toString(), currentdate);
                    break;
                case 2:
                    String nextdate = getnextdate();
                    findDiaryDatas(dayselection.get(i).toString(), nextdate);
                    break;
            }
        }
    }

    /**
     * Calendar carries the change across month and year ends, so one day after a month's last day
     * is the next month's first day.
     */
    private String getnextdate() {
        String date = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        date = dateFormat.format(cal.getTime());
        return date;
    }

    private String getYesterdate() {
        String date = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        date = dateFormat.format(cal.getTime());
        return date;
    }

    /**
     * Asks for the largest d_id stored for the class, so the request can carry the newest entry
     * already held. Offline, it does not read the database again; it only redraws what the adapter
     * already has.
     */
    public void getdataFromServer() {
        tableName = Utils.DB_DIARY;
        selectColumn = new String[]{"MAX(d_id)"};
        whereClause = "class_id = ? ";
        whereArg = new String[]{classId()};

        max_did = dbTransacts.DB_Read_MAX_Column(tableName, selectColumn, whereClause, whereArg);

        if (application.isNetworkAvailable()) {
            bus.post(new APIRequests.ParentDiaryRequest(String.valueOf(max_did), classId()));
        } else
             {
            listDiary();
        }

    }
    /** The class whose diary is asked for and shown: the selected one, else the default class. */
    private String classId() {
        String selected = application.getSharedPref(Utils.SH_SCLASSID);
        return selected.equals("NOT_SET") ? application.getSharedPref(Utils.SH_DEFAULT_CLASSID) : selected;
    }

    /**
     * Redraws the list from the adapter's data and reads nothing itself.
     */
    private void listDiary() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads all diary rows for the class and filters them in memory by an exact string match on
     * the date column. The day's entry in the map is replaced even when nothing matches, so every
     * group has a list, possibly empty.
     */
    private void findDiaryDatas(String day, String datecompare) {
        tableName = Utils.DB_DIARY;
        selectColumn = new String[]{"d_id", "class_id", "title","description", "date"};
        whereClause = "class_id = ? ";
        whereArg = new String[]{classId()};
        rresult_d = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, null, null, null);
        if (rresult_d.count > 0) {
            ArrayList<DiaryModel> mDiarydataSet = new ArrayList<DiaryModel>();
            mDiarydataSet.clear();
            // If no rows match the date, the loop leaves the list empty and that group shows no
            // children.
            for (int s = 0; s < rresult_d.count; s++) {
                if (rresult_d.responsedata.get(s).data.get("date").toString().equals(datecompare)) {
                    DiaryModel diaryModel = new DiaryModel();
                    diaryModel.setdid(rresult_d.responsedata.get(s).data.get("d_id").toString());
                    diaryModel.setdate(rresult_d.responsedata.get(s).data.get("date").toString());
                    diaryModel.settitle(rresult_d.responsedata.get(s).data.get("title").toString());
                    diaryModel.setdescription(rresult_d.responsedata.get(s).data.get("description").toString());
                    diaryModel.setclassid(rresult_d.responsedata.get(s).data.get("class_id").toString());
                    mDiarydataSet.add(diaryModel);
                }
            }
            diarydataSet.put(day, mDiarydataSet);
        } else {
            ArrayList<DiaryModel> mDiarydataSet = new ArrayList<DiaryModel>();
            mDiarydataSet.clear();
            diarydataSet.put(day, mDiarydataSet);
        }

        // Runs once per day, so a full load notifies the adapter three times.
        listDiary();
    }

    /**
     * Skips the work when the fragment is detached, because LoadDiaryData needs the application
     * and the stored class id.
     */
    public void reload() {
        if(getActivity()!=null) {
            LoadDiaryData();
            lv.expandGroup(1);
        }
    }
}
