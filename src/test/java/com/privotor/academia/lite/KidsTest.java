/*
 * Drives the kids screen. The tests add a kid by a typed id or a scanned one, check the refusals
 * for an empty, unknown or duplicate id, switch the default kid with a long press, and check that
 * the list follows a database change event. Three private helpers work in a chain. One opens the
 * add dialog through the floating button, one fills in the id and submits the dialog, and one
 * renders a single list row through the adapter so that a text field in it can be read.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privotor.academia.lite.activity.Act_First;
import com.privotor.academia.lite.activity.AnyOrientationCaptureActivity;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class KidsTest extends AppHarness {
    /**
     * Relies on the click showing the dialog at once, so that Robolectric's latest dialog is the
     * add dialog.
     */
    private Dialog addDialog(Act_First kids) {
        kids.findViewById(R.id.fab_addkid).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id is passed through unchanged, so an empty string reaches the screen's own check.
     */
    private void add(Act_First kids, String id) {
        Dialog dialog = addDialog(kids);
        ((EditText) dialog.findViewById(R.id.et_kidId)).setText(id);
        dialog.findViewById(R.id.button_addKidd).performClick();
    }

    private String rowText(ListView list, int position, int id) {
        // The row is built fresh from the adapter with no recycled view, which gives what the
        // adapter binds at that position without the ListView needing a layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void addingAKidLinksSavesAndListsItThenSyncsFromTheStart() throws Exception {
        signedInParent();
        // The stored sync stamp is set to 99 here. Even so, the test expects all three diary rows
        // at the end, which shows that adding a kid syncs from the start rather than from the
        // saved stamp.
        app.setSharedPref(Utils.TIMESTAMP, "99");
        // The sync service is created before the kid is added so that it exists when the add
        // completes.
        Robolectric.buildService(AcademiaServiceNew.class).create();
        Act_First kids = start(Act_First.class);
        add(kids, "1001");
        await(() -> "Successfully added your Kid".equals(toast()));
        ListView list = kids.findViewById(R.id.first_listview1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna", rowText(list, 0, R.id.text_firstadapter_name));
        assertEquals("Hill School", rowText(list, 0, R.id.text_firstadapter_school));
        assertEquals("Hill Books", rowText(list, 0, R.id.SponsorCaption));
        // The only kid added becomes the default, which shows as the default marker on its row and
        // as the 1001 value in SH_DEFAULT_SUID.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.text_firstadapter_default).getVisibility());
        assertEquals("1001", app.getSharedPref(Utils.SH_DEFAULT_SUID));
        await(() -> MyApplication.dbTransaction.DB_ReadRow(Utils.DB_DIARY, null, null, null, null, null, null).count == 3);
    }

    @Test
    public void addingAKidShowsRefusalsAndLongPressChangesTheDefault() throws Exception {
        signedInParent("1001", "1003");
        Act_First kids = start(Act_First.class);
        // An empty id is refused before any request is made, so the toast is checked without
        // waiting.
        add(kids, "");
        assertEquals("please enter your kid id", toast());
        add(kids, "9999");
        // The server's reason follows the "Failed : " prefix; here 9999 is an unknown id.
        await(() -> "Failed : No student with id 9999".equals(toast()));
        add(kids, "1001");
        // 1001 is already linked to this parent, so the server refuses it as a duplicate.
        await(() -> "Failed : Student already added".equals(toast()));

        ListView list = kids.findViewById(R.id.first_listview1);
        // The refusals add nothing, so only the two signed-in kids are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds kid 1003. A long press on it copies that kid's id, class and school into the
        // three default preferences.
        list.getAdapter().getView(1, null, list).performLongClick();
        assertEquals("1003", app.getSharedPref(Utils.SH_DEFAULT_SUID));
        assertEquals("21", app.getSharedPref(Utils.SH_DEFAULT_CLASSID));
        assertEquals("2", app.getSharedPref(Utils.SH_DEFAULT_SCHOOLID));

        MyApplication.dbTransaction.DB_ClearTable(Utils.DB_KID);
        MyApplication.bus.post(new Event.DBChanged());
        // The count is read from the ListView, so it reflects the adapter after the DBChanged
        // event has refreshed it.
        assertEquals("an emptied table empties the list", 0, list.getCount());
    }

    @Test
    public void scanningTheIdCardAddsThatKid() throws Exception {
        signedInParent();
        Act_First kids = start(Act_First.class);
        // The scan button starts a scan for a result instead of adding anything directly.
        addDialog(kids).findViewById(R.id.button_scanid).performClick();
        ShadowActivity screen = shadowOf((Activity) kids);
        ShadowActivity.IntentForResult scan = screen.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result carries the id in the SCAN_RESULT extra. Handing back "1002" takes the
        // same add path as typing it, and that kid is named Rahul.
        screen.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1002"));
        await(() -> "Successfully added your Kid".equals(toast()));
        assertEquals("Rahul", rowText((ListView) kids.findViewById(R.id.first_listview1), 0, R.id.text_firstadapter_name));
    }
}
