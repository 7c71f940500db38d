package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.utils.Utils;

import org.junit.Test;

public class SyncTest extends AppHarness {
    @Test
    public void syncSavesEveryListAndNotifiesWhileAppIsAway() throws Exception {
        signedInParent("1001");
        appInFront(false);
        sync();
        assertEquals(3, MyApplication.dbTransaction.DB_ReadRow(Utils.DB_DIARY, null, null, null, null, null, null).count);
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(6, shadowOf(nm).size());
    }
}
