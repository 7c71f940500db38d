/*
 * Gives every test class one shared school server and a fresh view of the app. serve starts the
 * server once per JVM from a JSON file it writes and points the API property at it; resetApp
 * clears the tab fragments and marks the app as in front before each test. The helpers then start
 * screens, type and click, wait on the main looper, make server accounts through direct HTTP
 * calls, and copy a signed-in parent into the app's preferences and database.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.fragmant.FirstFragment;
import com.privotor.academia.lite.fragmant.SecondFragment;
import com.privotor.academia.lite.fragmant.ThirdFragment;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import schoolapi.SchoolApiServer;

/**
 * Shared set-up of the app's tests: the API replacement from stubs/ on 127.0.0.1 with school
 * records the tests write (dated around today), the app pointed at it, and small waits and
 * look-ups. The school: class 11 of school 1 holds students 1001 and 1002, class 21 of school 2
 * holds 1003.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final LocalDate TODAY = LocalDate.now();
    /**
     * The first seven characters of the ISO date, year and month, so the three day constants fall
     * on days 1, 2 and 3 of the current month.
     */
    static final String MONTH = TODAY.toString().substring(0, 7);
    /**
     * Kid 1001 has attendance records on all three days, and its two leave requests fall on
     * DECIDED_DAY and REFUSED_DAY, each with a matching decision entry.
     */
    static final String ABSENT_DAY = MONTH + "-01", DECIDED_DAY = MONTH + "-02", REFUSED_DAY = MONTH + "-03";
    /**
     * Counter behind newName, shared by every test class in the JVM.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();
    /**
     * Static, so one server outlives each test class and serves all of them in the run.
     */
    static SchoolApiServer server;

    MyApplication app;

    @BeforeClass
    public static void serve() throws IOException {
        // JUnit calls this before each test class; the null check keeps later classes from
        // starting another server.
        if (server != null) return;
        Path data = Files.createTempFile("school", ".json");
        // Written with single quotes and turned into JSON by replacing every single quote with a
        // double one, so no value here may contain an apostrophe.
        Files.write(data, ("{'schools': [{'school_id': '1', 'school_name': 'Hill School', 'sponsor_caption': 'Hill Books'},"
                + " {'school_id': '2', 'school_name': 'River School', 'sponsor_caption': 'River Traders'}],"
                + "'classes': [{'class_id': '11', 'class_name': '5', 'school_id': '1', 'batch': 'A'},"
                + " {'class_id': '21', 'class_name': '3', 'school_id': '2', 'batch': 'B'}],"
                + "'students': [{'s_uid': '1001', 'name': 'Anna', 'photo': 'a.png', 'class_id': '11'},"
                + " {'s_uid': '1002', 'name': 'Rahul', 'photo': 'r.png', 'class_id': '11'},"
                + " {'s_uid': '1003', 'name': 'Meera', 'photo': 'm.png', 'class_id': '21'}],"
                + "'diary': [{'d_id': '1', 'title': 'Old sums', 'description': 'Page 4', 'class_id': '11', 'date': '" + TODAY.minusDays(1) + "'},"
                + " {'d_id': '2', 'title': 'Sums', 'description': 'Page 5', 'class_id': '11', 'date': '" + TODAY + "'},"
                + " {'d_id': '3', 'title': 'Poem', 'description': 'Learn it', 'class_id': '11', 'date': '" + TODAY.plusDays(1) + "'},"
                + " {'d_id': '4', 'title': 'Leaf', 'description': 'Bring one', 'class_id': '21', 'date': '" + TODAY + "'}],"
                + "'review': [{'r_id': '1', 's_uid': '1001', 'date': '" + TODAY + "', 'title': 'Reading', 'review': 'Reads well', 'isread': '0', 't_name': 'Asha'},"
                + " {'r_id': '2', 's_uid': '1001', 'date': '" + TODAY + "', 'title': 'Sums', 'review': 'Neat', 'isread': '1', 't_name': 'Ravi'},"
                + " {'r_id': '3', 's_uid': '1002', 'date': '" + TODAY + "', 'title': 'Art', 'review': 'Colourful', 'isread': '0', 't_name': 'Asha'}],"
                + "'attendance': [{'a_id': '1', 's_uid': '1001', 'date': '" + ABSENT_DAY + "', 'session': '1', 'class_id': '11'},"
                + " {'a_id': '2', 's_uid': '1001', 'date': '" + DECIDED_DAY + "', 'session': '3', 'class_id': '11'},"
                + " {'a_id': '3', 's_uid': '1001', 'date': '" + REFUSED_DAY + "', 'session': '2', 'class_id': '11'},"
                + " {'a_id': '4', 's_uid': '1002', 'date': '" + ABSENT_DAY + "', 'session': '3', 'class_id': '11'}],"
                + "'exam': [{'e_id': '1', 'date': '" + TODAY + "', 'subject_name': 'Maths', 'exam_name': 'Term test', 'time': '10:00', 'total_marks': '50', 'teacher_name': 'Ravi', 'isMarkEntered': '1', 'modifiedTime': '1', 'type': '1', 'class_id': '11'},"
                + " {'e_id': '2', 'date': '" + TODAY + "', 'subject_name': 'English', 'exam_name': 'Term test', 'time': '11:00', 'total_marks': '50', 'teacher_name': 'Asha', 'isMarkEntered': '0', 'modifiedTime': '1', 'type': '2', 'class_id': '11'}],"
                + "'mark': [{'e_id': '1', 's_uid': '1001', 'mark': '42', 'grade': 'A', 'remarks': 'Good', 'ispresent': '1', 'class_id': '11'}],"
                + "'notice': [{'n_id': '1', 'heading': 'Sports day', 'description': 'Friday', 'date': '" + TODAY + "', 'class_id': '-1', 'school_id': '1', 'type': 'e'},"
                + " {'n_id': '2', 'heading': 'Class meeting', 'description': 'Saturday', 'date': '" + TODAY + "', 'class_id': '11', 'school_id': '1', 'type': 'b'},"
                + " {'n_id': '3', 'heading': 'River trip', 'description': 'Monday', 'date': '" + TODAY + "', 'class_id': '21', 'school_id': '2', 'type': 'b'}],"
                + "'leave': [{'l_id': '1', 's_uid': '1001', 'class_id': '11', 'date_app': '" + TODAY + "', 'date_lea': '" + DECIDED_DAY + "', 'session': 'Full Day', 'reason': 'Fever', 'status': 'S', 'remarks': '', 'l_type': '1'},"
                + " {'l_id': '2', 's_uid': '1001', 'class_id': '11', 'date_app': '" + TODAY + "', 'date_lea': '" + REFUSED_DAY + "', 'session': 'After Noon', 'reason': 'Trip', 'status': 'S', 'remarks': '', 'l_type': '1'}],"
                + "'decisions': [{'s_uid': '1001', 'date_lea': '" + DECIDED_DAY + "', 'status': 'A', 'remarks': 'Get well'},"
                + " {'s_uid': '1001', 'date_lea': '" + REFUSED_DAY + "', 'status': 'R', 'remarks': 'Exam day'}],"
                + "'download': [{'upload_id': '1', 'class_id': '11', 'doc_name': 'Homework.pdf'}]}").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8));
        server = new SchoolApiServer(0, data);
        server.start();
        // ApiSubscriber reads academia.api when each instance is built, so the property has to be
        // in place before the app creates its subscriber.
        System.setProperty("academia.api", server.url());
    }

    @Before
    public void resetApp() throws Exception {
        // Robolectric gives each test a new application object, so the field is refreshed here.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The tabs keep one instance each in a static field; a new test starts without them.
        for (Class<?> tab : new Class<?>[]{FirstFragment.class, SecondFragment.class, ThirdFragment.class}) {
            Field field = tab.getDeclaredField("fragment");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Every test starts with the app as the front task; tests of background behaviour switch
        // it off.
        appInFront(true);
    }

    /** The task the system reports as running, as a phone does: the app's own, or another's. */
    void appInFront(boolean front) {
        // A single task whose top activity's package tells the app whether it is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(front ? app.getPackageName() : "com.android.launcher", "Home");
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The system reports no running task, as it may while only a service of the app runs. */
    void noTaskReported() {
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
    }

    static void idle() {
        // Runs the tasks queued on the main looper now, including those posted there by callbacks
        // from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) {
        // Up to 500 rounds of idle, check and a 20 ms sleep, giving a condition about ten seconds
        // plus idle time before the test fails with timed out.
        for (int i = 0; i < 500; i++) {
            idle();
            // Idling before each check lets callbacks that network threads posted to the main
            // looper run first.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Controllers of the screens started in this test, kept so closeScreens can drive them through
     * their lifecycle.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume to a visible state, so its
        // views are ready on return.
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens started so far, as leaving them does; they stop listening on the bus. */
    void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Clicks the view that shows this text, as a person would. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked, so the text should pick out one view; with no match
        // get(0) throws.
        views.get(0).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Replaces whatever the field held, so repeated calls on one field keep only the last text.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    Intent nextStarted() {
        // Each call removes one started intent from the queue, oldest first, and returns null when
        // none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    static String toast() {
        // Null until a toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new user name, so that tests never share an account on the server. */
    static String newName() {
        // The counter separates names within a run and the nanosecond time separates runs.
        return "parent" + NAMES.incrementAndGet() + "_" + System.nanoTime();
    }

    /** An account made on the server, as set-up; returns its user id. */
    static String registered(String name, String pin) throws IOException {
        // Takes the digits of u_id from the reply, for example 17 from a reply holding
        // "u_id":"17"; since .* stops at line breaks the reply must be one line, and with no match
        // the whole reply comes back unchanged.
        return call("register", "username=" + name + "&password=" + pin).replaceAll(".*\"u_id\":\"(\\d+)\".*", "$1");
    }

    /** One call to the API replacement, as set-up; returns its JSON reply. */
    static String call(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST; the form goes as raw text, not
        // URL-encoded, so values must not hold & or =.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next returns the whole body
            // as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * A parent signed in on the server with the given kids, as the app keeps it after sign-in:
     * stored credentials, parent row, kid rows and the first kid chosen. Returns the user id.
     */
    String signedInParent(String... kids) throws IOException {
        // The hash comes from Utils.pinHash with PIN 1234, so an offline sign-in with 1234
        // compares against the same value.
        String name = newName();
        String uid = registered(name, "1234");
        call("userInfo", "u_id=" + uid + "&name=Mary&contact_num=9876543210");
        app.setSharedPref(Utils.SH_UID, uid);
        app.setSharedPref(Utils.SH_LOGUNAME, name);
        app.setSharedPref(Utils.SH_LOGPWD, Utils.pinHash(name, "1234"));
        ContentValues parent = new ContentValues();
        parent.put("u_id", uid);
        parent.put("name", "Mary");
        MyApplication.dbTransaction.DB_InsertRow("TB_Parent_Info", parent);
        for (String kid : kids) {
            call("addKid", "u_id=" + uid + "&s_uid=" + kid);
            // Class and school follow the server records: 1003 is in class 21 of school 2, and
            // every other kid is placed in class 11 of school 1.
            String classId = kid.equals("1003") ? "21" : "11", schoolId = kid.equals("1003") ? "2" : "1";
            ContentValues row = new ContentValues();
            row.put("s_uid", kid);
            row.put("name", "Kid " + kid);
            row.put("class_id", classId);
            row.put("school_id", schoolId);
            MyApplication.dbTransaction.DB_InsertRow(Utils.DB_KID, row);
            // The first kid given becomes both the default and the selected kid; with no kids none
            // of these keys is set.
            if (kid.equals(kids[0])) {
                app.setSharedPref(Utils.SH_DEFAULT_SUID, kid);
                app.setSharedPref(Utils.SH_DEFAULT_CLASSID, classId);
                app.setSharedPref(Utils.SH_DEFAULT_SCHOOLID, schoolId);
                app.setSharedPref(Utils.SH_SUID, kid);
                app.setSharedPref(Utils.SH_SCLASSID, classId);
                app.setSharedPref(Utils.SH_SCHOOLID, schoolId);
            }
        }
        return uid;
    }

    /** One run of the background sync service; returns once the new timestamp is stored. */
    AcademiaServiceNew sync() {
        // Read before the service starts so the wait can tell the new value from the old one.
        String before = app.gettimestamp(Utils.TIMESTAMP);
        // startCommand with flags 0 and start id 1 runs one sync, as a start request from the
        // system would.
        AcademiaServiceNew service = Robolectric.buildService(AcademiaServiceNew.class).create().startCommand(0, 1).get();
        // A run that stores the same timestamp as before makes this wait fail with timed out.
        await(() -> !app.gettimestamp(Utils.TIMESTAMP).equals(before));
        return service;
    }
}
