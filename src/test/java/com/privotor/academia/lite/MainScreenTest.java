/*
 * Covers the main screen. The tests check that it redirects to the kids screen when no default kid
 * is set, and they check its tabs, its drawer entries, its kid switcher in the drawer header and
 * its logout confirmation. They also check that a sync run while the app is in the background
 * posts one notification per kind. Tapping each notification must either move the pager to a tab
 * or open its own screen.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import com.privotor.academia.lite.activity.Act_First;
import com.privotor.academia.lite.activity.Act_Second;
import com.privotor.academia.lite.activity.Act_Third;
import com.privotor.academia.lite.activity.FAQActivity;
import com.privotor.academia.lite.activity.MainActivity;
import com.privotor.academia.lite.activity.ProgressReportActivity;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppHarness {
    @Test
    public void withoutADefaultKidTheMainScreenGoesToKids() {
        MainActivity main = start(MainActivity.class);
        // With no signed-in parent and no default kid, the main screen finishes itself and starts
        // the kids screen instead.
        assertTrue(main.isFinishing());
        assertEquals(Act_First.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainScreenOffersTabsDrawerKidSwitchAndLogout() throws Exception {
        signedInParent("1001", "1003");
        MainActivity main = start(MainActivity.class);
        // Opening the main screen also starts the newer sync service.
        assertEquals(AcademiaServiceNew.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Diary", tabs.getTabAt(0).getText().toString());
        assertEquals("Attendance", tabs.getTabAt(1).getText().toString());
        assertEquals("Review", tabs.getTabAt(2).getText().toString());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The two arrays are paired by index, so item i must open screens[i]; reordering one
        // without the other breaks the check.
        int[] items = {R.id.nav_first, R.id.nav_second, R.id.nav_third, R.id.nav_fourth, R.id.nav_sixth};
        Class<?>[] screens = {Act_First.class, Act_Second.class, Act_Third.class, ProgressReportActivity.class, FAQActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer's listener is called directly with each menu item rather than through a
            // click on the drawer.
            main.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        Spinner kids = drawer.getHeaderView(0).findViewById(R.id.spinner_nav_selectio_toggle);
        assertEquals(2, kids.getCount());
        // Index 1 of the spinner is kid 1003, the second of the two signed-in kids.
        kids.setSelection(1);
        // The selection handler's work is only seen after pending main-thread work has run, so the
        // test idles before reading the preferences.
        idle();
        // The switch changes the current-kid keys (SH_SUID, SH_SCLASSID, SH_SCHOOLID), not the
        // default-kid keys that a long press on the kids screen sets.
        assertEquals("1003", app.getSharedPref(Utils.SH_SUID));
        assertEquals("21", app.getSharedPref(Utils.SH_SCLASSID));
        assertEquals("2", app.getSharedPref(Utils.SH_SCHOOLID));

        // Back on the main screen asks to log out rather than leaving straight away.
        main.onBackPressed();
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to Logout ?", ((TextView) logout.findViewById(android.R.id.message)).getText().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // After logout, the current kid id reads back as Utils.SH_DEFAULT_RETURN.
        assertEquals(Utils.SH_DEFAULT_RETURN, app.getSharedPref(Utils.SH_SUID));
    }

    @Test
    public void aSyncWhileAwayNotifiesEachKindAndATapOpensItsScreen() throws Exception {
        signedInParent("1001");
        // The app is marked as not in front so that the sync posts notifications.
        appInFront(false);
        sync();
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Notification ids 1 to 5 and 100 are each expected after one sync.
        for (int id : new int[]{1, 2, 3, 4, 5, 100}) assertTrue("notification " + id, shadowOf(notifications).getNotification(id) != null);
        // Notification 100 shows the attachment's file name as its text.
        assertEquals("Homework.pdf", shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Notification attendance = shadowOf(notifications).getNotification(1);
        // The tap's intent is read from the notification's pending intent, and it must target the
        // main screen itself.
        Intent tap = shadowOf(attendance.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent delivers the tap to the already running main screen, as a second tap on a
        // notification would.
        main.newIntent(tap);
        // Notification 1 moves the pager to page 1, the Attendance tab, and notification 5 moves
        // it to page 2, the Review tab.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem());
        main.newIntent(shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent());
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem());
        main.newIntent(shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent());
        // Notifications 2 and 3 do not change the tab; they open the exams screen and the notices
        // screen.
        assertEquals(Act_Third.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.newIntent(shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent());
        assertEquals(Act_Second.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
