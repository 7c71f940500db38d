/*
 * Drives the main screen's tabs under Robolectric and checks what each one shows once a signed-in
 * parent's data has synced: the diary's three days, the attendance grid with its leave form, the
 * leave decisions, the month's reviews, and the May-to-April month lists. Each test starts through
 * mainAfterSync. The helpers, and fixed days such as TODAY and ABSENT_DAY, are inherited from
 * AppHarness. tapDay finds a grid cell by the date held in its tag and clicks it. months calls a
 * screen's private setDateinList by reflection and reads back the labels it produces.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotor.academia.lite.activity.Act_Third;
import com.privotor.academia.lite.activity.MainActivity;
import com.privotor.academia.lite.adapterutil.GridViewAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.fragmant.SecondFragment;
import com.privotor.academia.lite.fragmant.ThirdFragment;
import com.privotor.academia.lite.utils.Utils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabsTest extends AppHarness {
    /**
     * Signs in as parent "1001" before MainActivity starts, then syncs once it is running, so
     * every test sees the tabs filled from the synced data.
     */
    private MainActivity mainAfterSync() throws Exception {
        signedInParent("1001");
        MainActivity main = start(MainActivity.class);
        sync();
        return main;
    }

    /** Taps the attendance cell of that day and returns the tab's root view. */
    private View tapDay(MainActivity main, String day) {
        GridView grid = main.findViewById(R.id.gv_attandance_date);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter builds a fresh cell for each position. Its DataHolder tag under
            // R.id.absance_id carries the date being matched.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((GridViewAdapter.DataHolder) cell.getTag(R.id.absance_id)).date.equals(day)) {
                // Clicks with i as both position and id, then returns the leave form that the
                // click fills.
                grid.performItemClick(cell, i, i);
                return main.findViewById(R.id.ll_second_leaveapply);
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    @Test
    public void diaryTabShowsTheClassEntriesOfYesterdayTodayAndTomorrow() throws Exception {
        MainActivity main = mainAfterSync();
        ExpandableListAdapter diary = ((ExpandableListView) main.findViewById(R.id.ff_listview)).getExpandableListAdapter();
        String[] titles = {"Old sums", "Sums", "Poem"};
        // Groups 0, 1 and 2 are yesterday, today and tomorrow. Each holds one entry, titled "Old
        // sums", "Sums" and "Poem" in turn.
        for (int day = 0; day < 3; day++) {
            assertEquals(1, diary.getChildrenCount(day));
            assertEquals(titles[day], text(diary.getChildView(day, 0, false, null, null), R.id.text_adapter_first_title));
        }
        assertEquals("Today", text(diary.getGroupView(1, true, null, null), R.id.lblListHeader));

        // Drops the chosen class id from the "myapplication" preferences. It then posts DBChanged
        // so the diary reloads without that id.
        app.getSharedPreferences("myapplication", 0).edit().remove(Utils.SH_SCLASSID).commit();
        MyApplication.bus.post(new Event.DBChanged());
        assertEquals("with no class chosen the default class shows", 1, diary.getChildrenCount(1));
    }

    @Test
    public void attendanceTabShowsAbsencesAndAppliesForLeave() throws Exception {
        MainActivity main = mainAfterSync();
        // The month label is the three-letter month and a two-digit year; July 2015 gives
        // "JUL-15".
        assertEquals(TODAY.getMonth().name().substring(0, 3) + "-" + TODAY.getYear() % 100,
                ((TextView) main.findViewById(R.id.text_second_fragment_month)).getText().toString());
        assertEquals(3, ((GridView) main.findViewById(R.id.gv_attandance_date)).getAdapter().getCount());

        View form = tapDay(main, ABSENT_DAY);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Fore Noon", text(form, R.id.text_second_session));
        // The first click has an empty reason and only shows the toast. The second click, after
        // "Fever" is typed, submits the leave.
        form.findViewById(R.id.btn_second_leave_apply).performClick();
        assertEquals("Enter Reason For Apply Leave", toast());
        type(main, R.id.edit_second_leave_reason, "Fever");
        form.findViewById(R.id.btn_second_leave_apply).performClick();
        await(() -> "Leave Successfully Applied".equals(toast()));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last service started for the leave carries an "Emergency" extra set to true.
        assertTrue(started.get(started.size() - 1).getBooleanExtra("Emergency", false));
        // Syncs again so the submitted leave comes back and the next tap shows it as "SUBMITED"
        // with its reason.
        sync();

        form = tapDay(main, ABSENT_DAY);
        assertEquals("SUBMITED", text(form, R.id.text_second_leavestatus));
        assertEquals("Fever", text(form, R.id.text_second_leave_reason));
        assertEquals(View.GONE, form.findViewById(R.id.btn_second_leave_apply).getVisibility());
    }

    @Test
    public void leaveStatusShowsTheSchoolsDecision() throws Exception {
        MainActivity main = mainAfterSync();
        View form = tapDay(main, DECIDED_DAY);
        assertEquals("ACCEPTED", text(form, R.id.text_second_leavestatus));
        // An accepted leave's status is drawn in #08F118.
        assertEquals(Color.parseColor("#08F118"), ((TextView) form.findViewById(R.id.text_second_leavestatus)).getCurrentTextColor());
        assertEquals("Get well", text(form, R.id.text_second_leaveremarks));
        form = tapDay(main, REFUSED_DAY);
        assertEquals("REJECTED", text(form, R.id.text_second_leavestatus));
        assertEquals("Exam day", text(form, R.id.text_second_leaveremarks));
        assertEquals("Trip", text(form, R.id.text_second_leave_reason));
        assertEquals(View.GONE, form.findViewById(R.id.btn_second_leave_apply).getVisibility());
    }

    @Test
    public void reviewTabCountsTheMonthsReviewsAndShowsOne() throws Exception {
        MainActivity main = mainAfterSync();
        ExpandableListView list = main.findViewById(R.id.tf_listview1);
        ExpandableListAdapter reviews = list.getExpandableListAdapter();
        // This label uses a four-digit year, e.g. "JUL-2015". "(2)" counts that month's reviews.
        String month = TODAY.getMonth().name().substring(0, 3) + "-" + TODAY.getYear();
        assertEquals(month + " (2)", ((TextView) reviews.getGroupView(0, true, null, list).findViewById(R.id.lblListHeader)).getText().toString());
        // Position 1 is the first child in the flat list, right after the header of group 0.
        list.performItemClick(reviews.getChildView(0, 0, false, null, list), 1, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_Third_review).getVisibility());
        assertEquals("Asha", text(main.findViewById(R.id.ll_Third_review), R.id.text_third_review_name));
        assertTrue(text(main.findViewById(R.id.ll_Third_review), R.id.text_third_review_content).contains("Reads well"));
    }

    @Test
    public void schoolYearMonthListsRunFromMayToAprilWithTheCurrentMonthFirst() throws Exception {
        // The current month comes first, followed by the other months of the May-to-April school
        // year in order. For July that gives JUL-15, MAY-15, JUN-15, AUG-15 and so on up to
        // APR-16.
        List<String> july = Arrays.asList("JUL-15", "MAY-15", "JUN-15", "AUG-15", "SEP-15", "OCT-15", "NOV-15",
                "DEC-15", "JAN-16", "FEB-16", "MAR-16", "APR-16");
        List<String> february = Arrays.asList("FEB-16", "MAY-15", "JUN-15", "JUL-15", "AUG-15", "SEP-15", "OCT-15",
                "NOV-15", "DEC-15", "JAN-16", "MAR-16", "APR-16");
        MainActivity main = mainAfterSync();
        SecondFragment attendance = SecondFragment.newInstance(2);
        ThirdFragment reviews = ThirdFragment.newInstance(3);
        Act_Third exams = start(Act_Third.class);
        for (String[] date : new String[][]{{"2015-07-10", "JUL"}, {"2016-02-10", "FEB"}}) {
            List<String> expected = date[1].equals("JUL") ? july : february;
            assertEquals(expected, months(attendance, date[0], main.findViewById(R.id.list_attandance_month)));
            assertEquals(expected, months(exams, date[0], exams.findViewById(R.id.list_exam_month)));
            List<String> fullYears = new ArrayList<>();
            // ThirdFragment keeps four-digit years, so "JUL-15" becomes "JUL-2015".
            for (String label : expected) fullYears.add(label.replace("-", "-20"));
            // The reviews screen has no list to read. Its labels are taken from the private
            // acadmicyear field instead.
            months(reviews, date[0], null);
            Field labels = ThirdFragment.class.getDeclaredField("acadmicyear");
            labels.setAccessible(true);
            assertEquals(fullYears, labels.get(reviews));
        }
    }

    /** The screen's month list for that day's date. */
    private static List<String> months(Object screen, String date, ListView list) throws Exception {
        // getDeclaredMethod looks only at the runtime class itself, so each screen must declare
        // setDateinList rather than inherit it.
        Method setDateinList = screen.getClass().getDeclaredMethod("setDateinList", String.class);
        setDateinList.setAccessible(true);
        setDateinList.invoke(screen, date);
        List<String> labels = new ArrayList<>();
        // A null list returns an empty result; the caller reads the labels some other way.
        if (list != null) {
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) labels.add((String) adapter.getItem(i));
        }
        return labels;
    }
}
