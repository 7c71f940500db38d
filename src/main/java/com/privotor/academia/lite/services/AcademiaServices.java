/*
 * Runs a polling loop on a main-thread Handler and keeps local tables in step with the server.
 * onCreate registers the service on the application's Otto bus and calls Refresh. Refresh posts a
 * by-timestamp request when it can, then schedules itself again after REPEATE_PERIOD. The answer
 * arrives on the bus in onGetTimeStampResponse, which passes each non-null list to a save method
 * that inserts or updates rows by their id, notifies the user while the app is not in front and
 * posts DBChanged so screens can reload. Only after every list is saved is the new server
 * timestamp stored, so the next request asks for changes since then.
 */
package com.privotor.academia.lite.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.activity.MainActivity;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.ResponseData;
import com.privotor.academia.lite.network.apiresponse.GetByTimeStampResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service that periodically requests the latest changes from the server
 * based on the stored timestamp, saves them into the local database and notifies the user.
 */

public class AcademiaServices extends Service {
    /**
     * Created in onCreate on the thread that runs onCreate, which is the main thread for a
     * Service; it carries the single chain of delayed Refresh runnables.
     */
    private Handler mHandler; //create object for handler
    // Event bus
    private Bus bus;
    private MyApplication application;
    //database transaction instance for creating object for DBTransactionFunctions class.
    private DBTransactionFunctions dbTransacts;
    private DBResponseDataTypes.InserResponse iresult;
    private DBResponseDataTypes.UpdateResponse uresult;
    private DBResponseDataTypes.ReadResponse rresult;
    private DBResponseDataTypes.ReadMAXResponse rmaxresult;
    /**
     * 15 * 60000 = 900000 ms, so one request every 15 minutes for as long as the service lives.
     */
    private long REPEATE_PERIOD = 15 * 60000;// refresh interval in milliseconds
   /**
    * Query fields shared by all save methods: each method sets tableName, whereClause and whereArg
    * just before its read, while the select, group, having and order fields stay null and are
    * passed as null to every DB_ReadRow call.
    */
   private String tableName = null;
    private String[] selectColumn = null;
    private String whereClause = null;
    private String[] whereArg = null;
    private String orderBy = null;
    private String groupBy = null;
    private String having = null;
    NotificationCompat.Builder mBuilder;
    int mNotificationId = 1;
    NotificationManager mNotifyMgr ;
    Intent resultIntent ;
    PendingIntent resultPendingIntent;

    @Override
    public void onDestroy() {// used to free any resources registered by onCreate() method
        mHandler.removeCallbacksAndMessages(null);// ends the refresh chain; onCreate starts a new one
        try
        {
            // Otto's unregister throws IllegalArgumentException for an object that is not
            // registered, which is the case after a SERVICE_STOP command has already unregistered
            // it; the empty catch absorbs that second attempt.
            bus.unregister(this);// Use To Deregister the Object
        }
        catch(Exception e)
        {

        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = (MyApplication) getApplication(); //used to acces getapplication using application  context
        bus = application.bus; //used to access application bus
        try
        {
            // Registration happens before Refresh posts the first request, so the service is
            // already subscribed when a response is posted.
            bus.register(this);
        }
        catch(Exception e)
        {

        }
        // Shared database helper taken from the application; every save method reads, updates and
        // inserts through it.
        dbTransacts = application.dbTransaction; // used to access database
        // Must exist before Refresh runs, because Repeate posts to it straight away.
        mHandler = new Handler();
         //mark the service as running
        application.setSharedPref(Utils.SERVICE_STATUS, Utils.SERVICE_RUNNING);
        // The first request goes out at once; after that one goes out each REPEATE_PERIOD.
        Refresh();// call for refresh method
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this sticky service; like SERVICE_START
        // and any unknown action it changes nothing, because onCreate has already started polling.
        if (intent == null || intent.getAction()==null){

        }else {
            if (intent.getAction().equals(Utils.SERVICE_START)) {

            } else if (intent.getAction().equals(Utils.SERVICE_STOP)) {
                // event bus unregister
                try
                {
                    // Unregistering before stopSelf stops response handling at once; onDestroy
                    // tries again and its catch absorbs the repeat.
                    bus.unregister(this);
                }catch(Exception e)
                {

                }
                //stop the service
                try{
                    // stopSelf leads to onDestroy, which removes the pending Refresh runnable and
                    // so ends polling.
                    stopSelf();
                }catch(Exception e)
                {

                }
            }
        }
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restarts the loop.
        return START_STICKY;
    }

    private void Refresh() {// method for refresh
        // A request is sent only when the network is up and the stored uid differs from "NOT_SET";
        // otherwise this round sends nothing but the loop continues.
        if (application.isNetworkAvailable() && !application.getSharedPref(Utils.SH_UID).equals("NOT_SET")) {// request the latest updates from server
            // Carries the uid and the last stored timestamp; the result comes back on the bus as a
            // GetByTimeStampResponse.
            bus.post(new APIRequests.GetbyTimeSampRequest(application.getSharedPref(Utils.SH_UID), application.gettimestamp(Utils.TIMESTAMP)));
        }
        // Called outside the condition so that a round skipped for lack of network or uid is
        // retried one period later.
        Repeate();// call for Repeate method
    }

    private void Repeate() {// define Repeate method
        // Each Refresh schedules exactly one next run, so there is only ever one pending runnable,
        // which removeCallbacksAndMessages(null) in onDestroy clears.
        mHandler.postDelayed(new Runnable() {// Causes the Runnable r to be added to the message queue, to be run after the specified amount of time elapses
            @Override
            public void run() {
                Refresh();// call for Refresh method
            }
        }, REPEATE_PERIOD);

    }



    /**
     * Otto calls this for every GetByTimeStampResponse posted on the bus, on the thread that posts
     * it.
     */
    @Subscribe
    public void onGetTimeStampResponse(GetByTimeStampResponse response) {
        // On failure the stored timestamp stays as it was, so the next request asks for the same
        // range again.
        if (response.isSuccess()) {

            if (response.data.attencance != null) {
                saveattandance(response.data.attencance);
            }
            if (response.data.diary != null) {
                saveDiary(response.data.diary);
            }

            if (response.data.LH != null) {
                saveLeaveHistory(response.data.LH);
            }

            // Exams must be saved before marks. saveExam writes empty mark, grade and remarks
            // columns into a new exam row, and saveMarks fills them only into exam rows that
            // already exist. Reversing the order would drop marks for exams new in the response.
            if (response.data.exam != null) {
                saveExam(response.data.exam);
            }

            if (response.data.mark != null) {
                saveMarks(response.data.mark);
            }

            if (response.data.notice != null) {
                saveNotice(response.data.notice);
            }
            if (response.data.review != null) {
                saveReview(response.data.review);
            }
            // Written last: if a save method throws, for example NumberFormatException on a
            // non-numeric id, this line is not reached and the old timestamp is kept.
            application.setSharedPref(Utils.TIMESTAMP, response.data.timeStamp);
        }

    }

    /**
     * Inserts or updates each attendance row keyed by a_id; unlike the other save methods it posts
     * DBChanged after every changed row, whether or not the app is in front.
     */
    private void saveattandance(ArrayList<ResponseData.ParentAttendanceResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_ATTENDANCE;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                // Calling toString on a null field throws NullPointerException, and a non-numeric
                // a_id throws NumberFormatException, ending the whole response handling.
                values.put("a_id", Integer.parseInt(data.get(i).a_id.toString()));
                values.put("date", data.get(i).date.toString());
                values.put("session", data.get(i).session.toString());
                values.put("s_uid", data.get(i).s_uid.toString());
                values.put("class_id", data.get(i).class_id.toString());
                //check same value already present or not
                whereClause = "a_id = ? ";
                // Parsing then printing normalises the id text, so "007" becomes "7" and matches
                // the integer stored in a_id.
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).a_id.toString()))};
                // The read is used only for its count: more than zero selects an update, zero
                // selects an insert.
                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if(response.count > 0) {
                    // Every changed row calls addNotification with id 1; while the app is in the
                    // background each call replaces the same notification, so one entry remains.
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// notify the user
                    {
                        addNotification(1,"New Updates in Attendance");
                        bus.post(new Event.DBChanged());
                    } else {

                    }
                }else {
                    if (dbTransacts.DB_InsertRow(tableName, values)> 0)// notify the user
                    {
                        addNotification(1,"New Updates in Attendance");
                        bus.post(new Event.DBChanged());
                    } else {

                    }
                }
            }
        } else {

        }
    }

    /**
     * Inserts or updates leave rows keyed by the pair s_uid and l_id, so the same l_id for two
     * students gives two rows. It uses notification id 1, the same slot as attendance, and posts
     * DBChanged once after the loop and only while the app is in front.
     */
    private void saveLeaveHistory(ArrayList<ResponseData.ParentLeaveHistoryResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_LEAVEHISTORY;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("l_id", Integer.parseInt(data.get(i).l_id));
                values.put("date_app", data.get(i).date_app);
                values.put("s_uid", data.get(i).s_uid);
                values.put("reason", data.get(i).reason);
                values.put("date_lea", data.get(i).date_lea);
                values.put("session", data.get(i).session);
                values.put("status", data.get(i).status);
                values.put("remarks", data.get(i).remarks);
                values.put("l_type", data.get(i).l_type);
                values.put("class_id", data.get(i).class_id);

                whereClause = "s_uid = ? AND l_id = ? ";
                // s_uid.toString() throws NullPointerException when s_uid is null; l_id is
                // normalised the same way as the attendance id.
                whereArg = new String[]{(data.get(i).s_uid.toString()), Integer.toString(Integer.parseInt(data.get(i).l_id))};
               //Check whether the row already exists
                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if (response.count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                        addNotification(1,"New Updates in Attendance");
                    }else{

                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0)// insert
                    {
                        addNotification(1,"New Updates in Attendance");
                    }  else {

                    }
                }
            }
            if(isForeground("com.privotor.academia.lite"))// There is for checking the app is in foreground or not
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    /**
     * Inserts or updates exam rows keyed by e_id and raises notification id 2, posting DBChanged
     * once at the end while the app is in front.
     */
    private void saveExam(ArrayList<ResponseData.ParentExamsResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_Exam;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("e_id", Integer.parseInt(data.get(i).e_id));
                values.put("type", data.get(i).type);
                values.put("class_id", data.get(i).class_id);
                values.put("date", data.get(i).date);
                values.put("time", data.get(i).time);
                values.put("exam_name", data.get(i).exam_name);
                values.put("subject_name", data.get(i).subject_name);
                values.put("total_marks", data.get(i).total_marks);
                values.put("modifiedTime", data.get(i).modifiedTime);
                values.put("teacher_name", data.get(i).teacher_name);
                values.put("isMarkEntered", data.get(i).isMarkEntered);
                // A new exam starts with empty mark columns; an update keeps the stored marks,
                // which only saveMarks changes.
                values.put("s_uid", "");
                values.put("mark", "");
                values.put("grade", "");
                values.put("remarks", "");
                values.put("ispresent", "");

                whereClause = "e_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).e_id.toString()))};

                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if(response.count > 0) {
                    // Removing the five keys from the same ContentValues before the update means
                    // only exam details are written to an existing row, while the insert branch
                    // below still receives the empty values.
                    for (String mark : new String[]{"s_uid", "mark", "grade", "remarks", "ispresent"}) values.remove(mark);
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                        addNotification(2,"New Updates in Exam");
                    }else{

                    }
                }else {
                    if (dbTransacts.DB_InsertRow(tableName, values)> 0)// insert
                    {
                        addNotification(2,"New Updates in Exam");
                    }
                    else {

                    }
                }
            }
            if(isForeground("com.privotor.academia.lite"))
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    /**
     * Writes mark, grade, remarks, presence and s_uid into exam rows matched only by e_id, so
     * every row with that e_id receives them. It shares notification id 2 with exams and refreshes
     * screens once at the end while the app is in front.
     */
    private void saveMarks(ArrayList<ResponseData.ParentMarksResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_Exam;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("s_uid", data.get(i).s_uid);
                values.put("mark", data.get(i).mark);
                values.put("grade", data.get(i).grade);
                values.put("remarks", data.get(i).remarks);
                values.put("ispresent", data.get(i).ispresent);

                whereClause = "e_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).e_id.toString()))};

                // marks are only written into exam rows that already exist
                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                // With no matching exam row the mark is not written anywhere, and nothing in this
                // method retries it.
                if(response.count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                       addNotification(2,"New Updates in Exam");
                    }else{

                    }
                }else {

                }
            }

            if(isForeground("com.privotor.academia.lite"))
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    /**
     * Inserts or updates notice rows keyed by n_id, raising notification id 3 for each changed row
     * and posting DBChanged once after the loop while the app is in front.
     */
    private void saveNotice(ArrayList<ResponseData.ParentNotificationResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_NOTIFICATION;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("n_id", Integer.parseInt(data.get(i).n_id));
                values.put("school_id", data.get(i).school_id);
                values.put("class_id", data.get(i).class_id);
                values.put("heading", data.get(i).heading);
                values.put("description", data.get(i).description);
                values.put("type", data.get(i).type);
                values.put("date", data.get(i).date);

                whereClause = "n_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).n_id.toString()))};

                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if(response.count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                        addNotification(3,"New Updates in Notice");
                    } else {

                    }
                }else {
                    if (dbTransacts.DB_InsertRow(tableName, values)> 0)// insert
                    {
                        addNotification(3,"New Updates in Notice");
                    }
                    else {

                    }
                }
            }

            if(isForeground("com.privotor.academia.lite"))
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    /**
     * Inserts or updates diary rows keyed by d_id, raising notification id 4 and posting DBChanged
     * once at the end while the app is in front.
     */
    private void saveDiary(ArrayList<ResponseData.ParentDiaryResponseData> data) {//saving diary
        if (data.size() > 0) {//check the data size
            tableName = Utils.DB_DIARY;
            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("d_id", Integer.parseInt(data.get(i).d_id));
                values.put("class_id", data.get(i).class_id);
                values.put("title", data.get(i).title);
                values.put("description", data.get(i).description);
                values.put("date", data.get(i).date);

                whereClause = "d_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).d_id.toString()))};

                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if(response.count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                        addNotification(4,"New Updates in Diary");
                    }else{

                    }
                }else {
                    if (dbTransacts.DB_InsertRow(tableName, values)> 0)// insert
                    {
                        addNotification(4,"New Updates in Diary");
                    }
                    else {

                    }
                }
            }
            if(isForeground("com.privotor.academia.lite"))
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    /**
     * Inserts or updates review rows keyed by r_id, including the isread flag sent by the server,
     * with notification id 5 and one DBChanged at the end while the app is in front.
     */
    private void saveReview(ArrayList<ResponseData.ParentReviewFetchResponseData> data) {
        if (data.size() > 0) {
            tableName = Utils.DB_REVIEW;

            for (int i = 0; i < data.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("r_id", Integer.parseInt(data.get(i).r_id));
                values.put("date", data.get(i).date);
                values.put("s_uid", data.get(i).s_uid);
                values.put("title", data.get(i).title);
                values.put("review", data.get(i).review);
                values.put("isread", data.get(i).isread);
                values.put("t_name", data.get(i).t_name);

                whereClause = "r_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(data.get(i).r_id.toString()))};

                DBResponseDataTypes.ReadResponse response = dbTransacts.DB_ReadRow(tableName, selectColumn, whereClause, whereArg, groupBy, having, orderBy);
                if(response.count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0)// update
                    {
                        addNotification(5,"New Updates in Review");
                    }else{

                    }
                }else {
                    if (dbTransacts.DB_InsertRow(tableName, values)> 0)// insert
                    {
                        addNotification(5,"New Updates in Review");
                    }
                    else {

                    }
                }
            }

            if(isForeground("com.privotor.academia.lite"))
            {
                bus.post(new Event.DBChanged());
            }
        } else {

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service is controlled only through start intents and
        // their SERVICE_START and SERVICE_STOP actions.
        return null;
    }
    /**
     * Shows nothing while the app is in front, since open screens reload through DBChanged
     * instead. The id serves as notification id, request code and extra, so each of the kinds 1 to
     * 5 has one notification slot that later changes of that kind replace.
     */
    private void addNotification(int id,String text) {
        if (!isForeground("com.privotor.academia.lite")) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.acadamia_l)
                            .setAutoCancel(true)
                            .setContentTitle("Academia")
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(text);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Sent as a string, so id 2 arrives at MainActivity as the extra "2".
            notificationIntent.putExtra("NOTIFICATION",""+id);
            // The id as request code gives each kind its own PendingIntent, so tapping an older
            // notification delivers its own id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping opens MainActivity; setAutoCancel removes the notification on that tap.
            builder.setContentIntent(contentIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Reusing an id updates the notification already shown under that id instead of adding
            // another.
            notificationManager.notify(id, builder.build());
        }
    }

    // true when the top activity of the front task belongs to the given package
    public boolean isForeground(String packageName) {
        // Looks only at the single most recent task and compares the package of its top activity;
        // with no task reported, the app is not in front.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty()) return false;
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        // topActivity is compared by package only, so any activity of this app on top counts as
        // being in front.
        return taskInfo.topActivity.getPackageName().equals(packageName);
    }
}
