/*
 * Tests the data rules under the screens. It exercises the database helper's insert, update, read,
 * max and delete calls, and the way the newer sync service stores a timestamp reply. It also
 * checks that the older sync service keeps marks across exam updates, asks to be restarted by the
 * system, and stops asking once it is stopped. Replies are parsed with Gson from compact JSON
 * strings and posted on the app's event bus. Otto delivers posts synchronously, so each assertion
 * that follows a reply sees the reply's effects.
 */
package com.privotor.academia.lite;

import static android.app.Service.START_STICKY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.GetByTimeStampResponse;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.services.AcademiaServices;
import com.privotor.academia.lite.utils.Utils;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class RulesTest extends AppHarness {
    /** One exam of the sync's exam section; "Test" is its name. */
    private static final String EXAM = "{'e_id': '7', 'date': '2026-12-01', 'subject_name': 'Art', 'exam_name': 'Test',"
            + " 'time': '9', 'total_marks': '40', 'teacher_name': 'Asha', 'isMarkEntered': '1', 'modifiedTime': '1', 'type': '1',"
            + " 'class_id': '11'}";

    private static ContentValues diary(int id, String title) {
        // Builds a diary row in class 11; the caller picks its id and title.
        ContentValues row = new ContentValues();
        row.put("d_id", id);
        row.put("class_id", "11");
        row.put("title", title);
        row.put("description", "text");
        row.put("date", "2026-01-01");
        return row;
    }

    @Test
    public void dbTransactionsInsertUpdateReadAndDelete() {
        DBTransactionFunctions db = MyApplication.dbTransaction;
        // Insert returns the new row id, which is positive on success.
        assertTrue(db.DB_InsertRow(Utils.DB_DIARY, diary(5, "A")) > 0);
        assertTrue(db.DB_InsertRow(Utils.DB_DIARY, diary(9, "B")) > 0);
        // A second helper built on the same application reads the rows the shared helper wrote, so
        // both use the same database.
        DBResponseDataTypes.ReadResponse rows = new DBTransactionFunctions(app).DB_ReadRow(Utils.DB_DIARY,
                new String[]{"d_id", "title"}, "class_id = ? ", new String[]{"11"}, null, null, "d_id DESC");
        assertEquals(2, rows.count);
        // With "d_id DESC", id 9 comes first and the row titled "A" (id 5) second.
        assertEquals("9", rows.responsedata.get(0).data.get("d_id"));
        assertEquals("A", rows.responsedata.get(1).data.get("title"));

        // Update returns the number of rows changed: 1 for the existing id 5, and 0 for the absent
        // id 99, which does not insert a row.
        assertEquals(1, db.DB_UpdateRow(Utils.DB_DIARY, diary(5, "C"), "d_id = ? ", new String[]{"5"}));
        assertEquals(0, db.DB_UpdateRow(Utils.DB_DIARY, diary(99, "D"), "d_id = ? ", new String[]{"99"}));
        assertEquals("C", db.DB_ReadRow(Utils.DB_DIARY, null, "d_id = ? ", new String[]{"5"}, null, null, null)
                .responsedata.get(0).data.get("title"));
        // The helper returns the maximum plus one. The rows left are ids 5 and 9, so MAX(d_id) is
        // 9 and the result is 10.
        assertEquals(10, db.DB_Read_MAX_Column(Utils.DB_DIARY, new String[]{"MAX(d_id)"}, "class_id = ? ", new String[]{"11"}));

        db.DB_DeleteRow(Utils.DB_DIARY, "d_id = ? ", new String[]{"9"});
        assertEquals(1, db.DB_ReadRow(Utils.DB_DIARY, null, null, null, null, null, null).count);
        ContentValues noId = diary(0, "E");
        noId.putNull("d_id");
        // A row with a null d_id can still be inserted.
        db.DB_InsertRow(Utils.DB_DIARY, noId);
        rows = db.DB_ReadRow(Utils.DB_DIARY, null, null, null, null, null, "title");
        assertEquals(2, rows.responsedata.size());
        // Ordered by title, "C" comes before "E", so index 1 is the row without an id, and its
        // null reads back as an empty string.
        assertEquals("", rows.responsedata.get(1).data.get("d_id"));
        db.DB_ClearTable(Utils.DB_DIARY);
        assertEquals(0, db.DB_ReadRow(Utils.DB_DIARY, null, null, null, null, null, null).count);
    }

    private static void reply(String json) {
        // Posts the parsed reply as if it had come from the server, so the subscribed sync service
        // handles it.
        MyApplication.bus.post(new Gson().fromJson(json.replace('\'', '"'), GetByTimeStampResponse.class));
    }

    private static String mark(String examId) {
        DBResponseDataTypes.ReadResponse rows = MyApplication.dbTransaction.DB_ReadRow(Utils.DB_Exam,
                new String[]{"mark"}, "e_id = ? ", new String[]{examId}, null, null, null);
        // Null means the mark table has no row for that exam.
        return rows.count == 0 ? null : rows.responsedata.get(0).data.get("mark");
    }

    @Test
    public void syncSavesExamsBeforeMarksOnlyIntoKnownExamsAndStoresTheStamp() {
        Robolectric.buildService(AcademiaServiceNew.class).create();
        noTaskReported();
        // The first reply carries marks for exams 7 and 8 but only exam 7 itself. The exam is
        // saved first, so its mark is stored even though marks come first in the JSON. Exam 8's
        // mark is dropped because that exam is unknown.
        reply("{'status': 200, 'data': {'timeStamp': '7', 'mark': [{'e_id': '7', 's_uid': '1001', 'mark': '30', 'grade': 'B',"
                + " 'remarks': 'ok', 'ispresent': '1'}, {'e_id': '8', 's_uid': '1001', 'mark': '20', 'grade': 'C', 'remarks': '',"
                + " 'ispresent': '1'}], 'exam': [" + EXAM + "]}}");
        assertEquals("30", mark("7"));
        assertEquals(null, mark("8"));
        assertEquals("7", app.gettimestamp(Utils.TIMESTAMP));

        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Clearing the notifications first proves that notification 2 below comes from the changed
        // mark.
        notifications.cancelAll();
        reply("{'status': 200, 'data': {'timeStamp': '8', 'mark': [{'e_id': '7', 's_uid': '1001', 'mark': '35', 'grade': 'B',"
                + " 'remarks': 'ok', 'ispresent': '1'}]}}");
        assertEquals("35", mark("7"));
        assertNotNull("an updated mark notifies", shadowOf(notifications).getNotification(2));
        // Renaming exam 7 from "Test" to "Retest" updates the exam but leaves its mark at 35.
        reply("{'status': 200, 'data': {'timeStamp': '9', 'exam': [" + EXAM.replace("Test", "Retest") + "]}}");
        assertEquals("an exam update keeps its marks", "35", mark("7"));

        reply("{'status': 500, 'status_msg': 'down'}");
        // A failed reply leaves the stored stamp at the last good value, 9.
        assertEquals("9", app.gettimestamp(Utils.TIMESTAMP));
    }

    @Test
    public void olderSyncServiceKeepsMarksSurvivesARestartAndStopsItsChain() throws Exception {
        signedInParent("1001");
        AtomicInteger asked = new AtomicInteger();
        // The subscriber counts every timestamp request posted on the bus, so the test can see
        // whether the stopped service keeps polling.
        Object counter = new Object() {
            @Subscribe
            public void on(APIRequests.GetbyTimeSampRequest request) {
                asked.incrementAndGet();
            }
        };
        MyApplication.bus.register(counter);
        noTaskReported();
        ServiceController<AcademiaServices> service = Robolectric.buildService(AcademiaServices.class).create();
        // A start with no intent returns START_STICKY.
        assertEquals(START_STICKY, service.get().onStartCommand(null, 0, 2));
        reply("{'status': 200, 'data': {'timeStamp': '7', 'exam': [" + EXAM + "], 'mark': [{'e_id': '7', 's_uid': '1001',"
                + " 'mark': '30', 'grade': 'B', 'remarks': 'ok', 'ispresent': '1'}]}}");
        reply("{'status': 200, 'data': {'timeStamp': '8', 'exam': [" + EXAM.replace("Test", "Retest") + "]}}");
        // In the older service too, the second reply's exam update keeps the mark stored by the
        // first reply.
        assertEquals("30", mark("7"));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(2));

        // The stop intent is delivered before destroy, and only then is the request count sampled.
        service.get().onStartCommand(new Intent(Utils.SERVICE_STOP), 0, 3);
        service.destroy();
        int before = asked.get();
        // Advancing the main looper's clock by 31 minutes runs any delayed work due in that span;
        // the count must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals("a stopped service asks no more", before, asked.get());
    }
}
