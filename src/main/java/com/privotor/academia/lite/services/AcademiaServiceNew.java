/*
 * Polls a server for changes since a stored timestamp and writes them into local database tables,
 * alerting the user about what changed. Each start command calls Refresh, which posts a request on
 * the shared Otto bus; the reply arrives as a GetByTimeStampResponse in onGetTimeStampResponse.
 * That handler passes each non-null section to a save method that looks a row up by its id, then
 * updates it or inserts it, and raises a notification or a DBChanged event. The save methods share
 * the query fields tableName, whereClause and whereArg, which each call overwrites. When the
 * service is destroyed or its task is removed, a one-shot alarm starts it again after a delay.
 */
package com.privotor.academia.lite.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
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

public class AcademiaServiceNew extends Service {


    private MyApplication application;
    private Bus bus;
    private Handler mHandler;
    /**
     * Restart delay in milliseconds, 30 * 1000 = 30000, added to elapsedRealtime when the restart
     * alarm is set.
     */
    private long REPEATE_PERIOD = 30 * 1000;

    @Override
    public void onDestroy() {
        // Set the restart alarm before teardown so that a destroyed service comes back about 30
        // seconds later.
        restartWithAlarmManager();
        // Any exception from unregistering is swallowed, so a failed registration in onCreate
        // cannot stop teardown.
        try {
            bus.unregister(this);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        application = (MyApplication) getApplication();
        // Static bus shared with the rest of the app; responses to the posted requests reach this
        // service only through it.
        bus = MyApplication.bus;
        try {
            // Registering makes onGetTimeStampResponse a subscriber; if this throws, the exception
            // is ignored and no replies arrive.
            bus.register(this);
        } catch (Exception ignore) {

        }
        // Must be set before any save method runs; those run only from bus responses, which cannot
        // arrive before registration.
        dbTransacts = MyApplication.dbTransaction;
        mHandler = new Handler();


        // Records in shared preferences that the service is running, under Utils.SERVICE_STATUS.
        application.setSharedPref(Utils.SERVICE_STATUS, Utils.SERVICE_RUNNING);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Exactly one poll per start command; more polls need more start commands, for example
        // from the restart alarm.
        Refresh();
        // START_STICKY asks the system to recreate the service after its process is killed,
        // calling onStartCommand again.
        return START_STICKY;
    }

    private void Refresh() {

        // When offline, nothing is posted and the stored timestamp stays the same, so the next
        // start asks for the same window.
        if (MyApplication.isNetworkAvailable()) {

            // Request carries the user id from the SH_UID preference and the last saved timestamp.
            bus.post(new APIRequests.GetbyTimeSampRequest(application.getSharedPref(Utils.SH_UID), application.gettimestamp(Utils.TIMESTAMP)));

        }

    }


    @Subscribe
    public void onGetTimeStampResponse(GetByTimeStampResponse response) {
        // Sections are saved in a fixed order, and exams must come before marks: saveMarks only
        // updates exam rows that are already stored, and a new exam row starts with blank marks.
        if (response.isSuccess()) {

            // Exams are saved before marks; attendance is the only section that posts DBChanged
            // for every changed row, even when the app is not in front.
            if (response.data.attencance != null) saveattandance(response.data.attencance);

            if (response.data.diary != null) saveDiary(response.data.diary);

            if (response.data.LH != null) saveLeaveHistory(response.data.LH);

            if (response.data.exam != null) saveExam(response.data.exam);

            if (response.data.mark != null) saveMarks(response.data.mark);

            if (response.data.notice != null) saveNotice(response.data.notice);

            if (response.data.review != null) saveReview(response.data.review);

            // Only the first download entry is used, and only to raise notification 100; an empty
            // list is skipped.
            if (response.data.download != null && !response.data.download.isEmpty()) onStudentPortalEvent(response.data.download.get(0));

            // Reached only on success and after every section is saved; if a save throws, for
            // example on a non-numeric id, the timestamp is not advanced and the same window is
            // requested again.
            application.setSharedPref(Utils.TIMESTAMP, response.data.timeStamp);
        }

    }

    /**
     * A download produces a notification with id 100 whose text is the document name; nothing is
     * written to the database.
     */
    private void onStudentPortalEvent(ResponseData.StudentPortalResponseData data) {

        addNotification(100, data.doc_name);
    }


    /**
     * Query state reused by every save method: tableName, whereClause and whereArg are overwritten
     * at the start of each call or row, so none of them carries meaning between calls.
     */
    private DBTransactionFunctions dbTransacts;
    private String tableName = null;
    private String selectColumn[] = null;
    private String whereClause = null, whereArg[] = null;
    private String orderBy = null, groupBy = null, having = null;
    private DBResponseDataTypes.ReadResponse rresult;
    private DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private DBResponseDataTypes.InserResponse iresult;
    private DBResponseDataTypes.UpdateResponse uresult;


    /**
     * Read-then-write on a_id: an existing row is updated with all five columns, a missing one is
     * inserted, and each change raises notification 1 and posts DBChanged.
     */
    private void saveattandance(ArrayList<ResponseData.ParentAttendanceResponseData> list) {

        if (list.size() > 0) {
            tableName = Utils.DB_ATTENDANCE;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                // The id is stored as an integer; a non-numeric a_id throws NumberFormatException
                // out of the bus handler.
                values.put("a_id", Integer.parseInt(list.get(i).a_id.toString()));
                values.put("date", list.get(i).date.toString());
                values.put("session", list.get(i).session.toString());
                values.put("s_uid", list.get(i).s_uid.toString());
                values.put("class_id", list.get(i).class_id.toString());
                whereClause = "a_id = ? ";
                // Parsing and printing the id again normalises it, so "007" becomes "7" and
                // matches the integer stored in a_id.
                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).a_id.toString()))};

                // A count above zero means the key exists; only then is an update tried, otherwise
                // an insert.
                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {
                        // The notification id 1 is reused for every attendance row, so a batch
                        // leaves one notification rather than one per row.
                        addNotification(1, "New Updates in Attendance");
                        bus.post(new Event.DBChanged());
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {
                        addNotification(1, "New Updates in Attendance");
                        bus.post(new Event.DBChanged());
                    }
                }
            }
        }
    }

    /**
     * Leave rows are keyed by the pair s_uid and l_id, so the same l_id can be stored once for
     * each student.
     */
    private void saveLeaveHistory(ArrayList<ResponseData.ParentLeaveHistoryResponseData> list) {

        if (list.size() > 0) {
            tableName = Utils.DB_LEAVEHISTORY;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("l_id", Integer.parseInt(list.get(i).l_id));
                values.put("date_app", list.get(i).date_app);
                values.put("s_uid", list.get(i).s_uid);
                values.put("reason", list.get(i).reason);
                values.put("date_lea", list.get(i).date_lea);
                values.put("session", list.get(i).session);
                values.put("status", list.get(i).status);
                values.put("remarks", list.get(i).remarks);
                values.put("l_type", list.get(i).l_type);
                values.put("class_id", list.get(i).class_id);


                whereClause = "s_uid = ? AND l_id = ? ";
                // The first argument binds s_uid and the second binds l_id, in the order the
                // placeholders appear; l_id is normalised the same way as the other ids.
                whereArg = new String[]{list.get(i).s_uid.toString(),
                        Integer.toString(Integer.parseInt(list.get(i).l_id))};

                if (dbTransacts.DB_ReadRow(tableName, null, whereClause, whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause, whereArg) > 0) {
                        addNotification(1, "New Updates in Attendance");
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {
                        addNotification(1, "New Updates in Attendance");
                    }
                }
            }

            // One DBChanged is posted after the whole batch, and only while the app's task is in
            // front.
            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());
        }
    }


    /**
     * Exam rows are keyed by e_id alone. A new row starts with s_uid, mark, grade, remarks and
     * ispresent as empty strings; an update keeps the marks already saved.
     */
    private void saveExam(ArrayList<ResponseData.ParentExamsResponseData> list) {

        if (list.size() > 0) {
            tableName = Utils.DB_Exam;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("e_id", Integer.parseInt(list.get(i).e_id));
                values.put("type", list.get(i).type);
                values.put("class_id", list.get(i).class_id);
                values.put("date", list.get(i).date);
                values.put("time", list.get(i).time);
                values.put("exam_name", list.get(i).exam_name);
                values.put("subject_name", list.get(i).subject_name);
                values.put("total_marks", list.get(i).total_marks);
                values.put("modifiedTime", list.get(i).modifiedTime);
                values.put("teacher_name", list.get(i).teacher_name);
                values.put("isMarkEntered", list.get(i).isMarkEntered);

                // Blank mark columns are needed only for an insert; the update path below removes
                // them again.
                values.put("s_uid", "");
                values.put("mark", "");
                values.put("grade", "");
                values.put("remarks", "");
                values.put("ispresent", "");

                whereClause = "e_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).e_id.toString()))};

                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    // Removing the mark keys lets one ContentValues serve both paths: an updated
                    // exam keeps a stored mark such as "45" instead of blanking it.
                    for (String mark : new String[]{"s_uid", "mark", "grade", "remarks", "ispresent"}) values.remove(mark);
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {
                        addNotification(2, "New Updates in Exam");
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {
                        addNotification(2, "New Updates in Exam");
                    }
                }
            }

            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());
        }
    }

    /**
     * Writes the five mark columns onto the exam row with the same e_id. Because exam rows are
     * keyed by e_id alone, two marks entries for one e_id update the same row in turn and the
     * later one wins.
     */
    private void saveMarks(ArrayList<ResponseData.ParentMarksResponseData> list) {

        if (list.size() > 0) {
            // Marks share the exam table; no separate marks table is written.
            tableName = Utils.DB_Exam;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("s_uid", list.get(i).s_uid);
                values.put("mark", list.get(i).mark);
                values.put("grade", list.get(i).grade);
                values.put("remarks", list.get(i).remarks);
                values.put("ispresent", list.get(i).ispresent);


                whereClause = "e_id = ? ";
                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).e_id.toString()))};

                // Marks only update existing exam rows; nothing is inserted here
                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {
                        // Uses notification id 2, the same as exams, so exam and mark changes
                        // replace each other's notification.
                        addNotification(2, "New Updates in Exam");
                    }
                }
            }

            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());

        }
    }

    /**
     * Read-then-write on n_id; every inserted or changed notice raises notification 3.
     */
    private void saveNotice(ArrayList<ResponseData.ParentNotificationResponseData> list) {


        if (list.size() > 0) {
            tableName = Utils.DB_NOTIFICATION;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("n_id", Integer.parseInt(list.get(i).n_id));
                values.put("school_id", list.get(i).school_id);
                values.put("class_id", list.get(i).class_id);
                values.put("heading", list.get(i).heading);
                values.put("description", list.get(i).description);
                values.put("type", list.get(i).type);
                values.put("date", list.get(i).date);
                whereClause = "n_id = ? ";


                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).n_id.toString()))};

                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {
                        addNotification(3, "New Updates in Notice");
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {
                        addNotification(3, "New Updates in Notice");
                    }
                }
            }


            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());
        }

    }

    /**
     * Read-then-write on d_id; every inserted or changed diary row raises notification 4.
     */
    private void saveDiary(ArrayList<ResponseData.ParentDiaryResponseData> list) {

        if (list.size() > 0) {
            tableName = Utils.DB_DIARY;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("d_id", Integer.parseInt(list.get(i).d_id));
                values.put("class_id", list.get(i).class_id);
                values.put("title", list.get(i).title);
                values.put("description", list.get(i).description);
                values.put("date", list.get(i).date);

                whereClause = "d_id = ? ";


                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).d_id.toString()))};


                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {

                        addNotification(4, "New Updates in Diary");
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {

                        addNotification(4, "New Updates in Diary");
                    }
                }

            }


            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());
        }

    }

    /**
     * Read-then-write on r_id; an update overwrites the local isread value with the one the server
     * sent.
     */
    private void saveReview(ArrayList<ResponseData.ParentReviewFetchResponseData> list) {


        if (list.size() > 0) {
            tableName = Utils.DB_REVIEW;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("r_id", Integer.parseInt(list.get(i).r_id));
                values.put("date", list.get(i).date);
                values.put("s_uid", list.get(i).s_uid);
                values.put("title", list.get(i).title);
                values.put("review", list.get(i).review);
                values.put("isread", list.get(i).isread);
                values.put("t_name", list.get(i).t_name);


                whereClause = "r_id = ? ";


                whereArg = new String[]{Integer.toString(Integer.parseInt(list.get(i).r_id.toString()))};


                if (dbTransacts.DB_ReadRow(tableName, null, whereClause,
                        whereArg, null, null, null).count > 0) {
                    if (dbTransacts.DB_UpdateRow(tableName, values, whereClause,
                            whereArg) > 0) {

                        addNotification(5, "New Updates in Review");
                    }
                } else {
                    if (dbTransacts.DB_InsertRow(tableName, values) > 0) {

                        addNotification(5, "New Updates in Review");
                    }
                }

            }


            if (isForeground("com.privotor.academia.lite")) bus.post(new Event.DBChanged());
        }

    }


    /**
     * Looks only at the most recently active task and compares the package of its top activity;
     * with no task reported, the app is not in front.
     */
    public boolean isForeground(String myPackage) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5.0 getRunningTasks is restricted and may report only the caller's own
        // tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        if (runningTaskInfo.isEmpty()) return false;
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task schedules the restart alarm and stops the service.
        restartWithAlarmManager();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the most severe trim level stops the service; stopSelf leads to onDestroy, which
        // sets the restart alarm.
        if (level == TRIM_MEMORY_COMPLETE) {
            System.gc();
            stopSelf();
        }
        super.onTrimMemory(level);
    }

    private void restartWithAlarmManager() {
        Utils.appendLog("Restart", "restartWithAlarmManager");
        // Explicit intent for this same service class, limited to this package.
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT gives a pending intent that can start the service only
        // once.
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(), 1, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; if now is 100000 ms, the alarm targets 130000
        // ms and fires at the next wake after that.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + REPEATE_PERIOD, pendingIntent);
        // Stops the service after the alarm is set; onDestroy and onTaskRemoved both end up here.
        stopSelf();
    }

    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyMgr;
    int mNotificationId = 1;
    Intent resultIntent;
    PendingIntent resultPendingIntent;

    /**
     * Shown only while the app is not in front; the id is handed to MainActivity as the
     * "NOTIFICATION" string extra.
     */
    private void addNotification(int notId, String text) {
        if (!isForeground("com.privotor.academia.lite")) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.acadamia_l)
                            .setAutoCancel(true)
                            .setContentTitle("Academia")
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(text);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // The id is passed as a string, so notification 3 opens MainActivity with "3".
            notificationIntent.putExtra("NOTIFICATION", "" + notId);
            // Using the notification id as the request code gives each id its own PendingIntent,
            // and FLAG_UPDATE_CURRENT replaces its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posting with an id already shown replaces that notification instead of adding a new
            // one.
            notificationManager.notify(notId, builder.build());
        }
    }
}
