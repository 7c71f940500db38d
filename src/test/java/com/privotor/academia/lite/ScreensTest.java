/*
 * Syncs data for kid 1001 and then checks three screens that show it. On the notices screen, a row
 * tap shows a detail panel and cancel hides it again. On the exams screen, each exam shows its
 * result label and a tap opens a detail screen with the mark. The progress report starts offline,
 * retries on demand and reloads on pull-to-refresh. The text helper reads a text field by view id
 * from a view or a screen.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privotor.academia.lite.activity.Act_Exam_Details;
import com.privotor.academia.lite.activity.Act_Second;
import com.privotor.academia.lite.activity.Act_Third;
import com.privotor.academia.lite.activity.ProgressReportActivity;

import org.junit.Test;

public class ScreensTest extends AppHarness {
    @Test
    public void noticesListTheSchoolsAndClassesNoticesWithDetail() throws Exception {
        signedInParent("1001");
        sync();
        Act_Second notices = start(Act_Second.class);
        ListView list = notices.findViewById(R.id.listview_second_activity);
        assertEquals(2, list.getAdapter().getCount());
        // Both notices from the sync are listed, and the first row's heading is "Sports day (E)".
        assertEquals("Sports day (E)", text(list.getAdapter().getView(0, null, list), R.id.text_adapter_notice_heading));
        // A row tap shows the detail panel; "Class meeting" is in the content of row 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_second_notice).getVisibility());
        assertTrue(text(notices, R.id.text_notice_content).contains("Class meeting"));
        notices.findViewById(R.id.btn_notice_cancel).performClick();
        // Cancel hides the panel and leaves the list visible.
        assertEquals(View.GONE, notices.findViewById(R.id.ll_second_notice).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void examsOfTheMonthShowTheirResultAndDetail() throws Exception {
        signedInParent("1001");
        sync();
        Act_Third exams = start(Act_Third.class);
        ListView list = exams.findViewById(R.id.listview_exam_datas);
        assertEquals(2, list.getAdapter().getCount());
        View maths = list.getAdapter().getView(0, null, list), english = list.getAdapter().getView(1, null, list);
        assertEquals("Maths", text(maths, R.id.text_exam_subj));
        assertEquals("Published", text(maths, R.id.text_exam_result));
        // Maths has a published result, while English shows "No Result".
        assertEquals("No Result", text(english, R.id.text_exam_result));
        list.performItemClick(maths, 0, 0);
        Intent detail = nextStarted();
        assertEquals(Act_Exam_Details.class.getName(), detail.getComponent().getClassName());
        // The screen is started with the captured intent, so it shows the tapped exam: mark 42 of
        // 50, grade A and the "Good" remark.
        Act_Exam_Details screen = start(Act_Exam_Details.class, detail);
        assertEquals("42", text(screen, R.id.text_exam_detail_mark));
        assertEquals("A", text(screen, R.id.text_exam_detail_grade));
        assertEquals("Good", text(screen, R.id.text_exam_detail_remarks));
        assertEquals("50", text(screen, R.id.text_exam_detail_totalmarks));
    }

    @Test
    public void progressReportShowsTermMarksRefreshesAndRetriesOffline() throws Exception {
        signedInParent("1001");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is kept and then cleared, so the report sees no connection when it
        // starts.
        shadowOf(network).setActiveNetworkInfo(null);
        ProgressReportActivity report = start(ProgressReportActivity.class);
        // With no network the report shows its offline view at once, with no wait.
        assertEquals(View.VISIBLE, report.findViewById(R.id.noNetworkView).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Putting the saved network back and pressing "try again" loads the report.
        report.findViewById(R.id.bt_no_network_try_again).performClick();
        LinearLayout card = report.findViewById(R.id.progressCard);
        await(() -> card.getChildCount() > 0);
        assertEquals(View.GONE, report.findViewById(R.id.noNetworkView).getVisibility());
        assertEquals(1, card.getChildCount());
        View maths = card.getChildAt(0);
        assertEquals("Maths", text(maths, R.id.subject));
        // A term cell reads mark/total, here 42/50. A term without a mark shows "-".
        assertEquals("42/50", text(maths, R.id.term1));
        assertEquals("-", text(maths, R.id.term2));

        report.onRefresh();
        // A refresh empties the card before reloading it, so one card is not stacked on another.
        assertEquals(0, card.getChildCount());
        await(() -> card.getChildCount() > 0);
        assertEquals(1, card.getChildCount());
        // The refresh spinner is off once the reload finishes.
        assertTrue(!((SwipeRefreshLayout) report.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}
