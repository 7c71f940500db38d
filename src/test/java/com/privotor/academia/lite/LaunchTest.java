/*
 * Checks, without the shared harness, that starting the application sets up its static event bus
 * and database helper. It also checks that the package's launcher intent opens the sign-in screen
 * and that its button reads "Next".
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privotor.academia.lite.activity.Act_NewLogin;
import com.privotor.academia.lite.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void applicationStartsAndLauncherShowsSignIn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.bus);
        assertNotNull(MyApplication.dbTransaction);
        // The launcher intent is resolved from the manifest, so this catches a change of launcher
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Act_NewLogin.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the button is read.
        Activity login = Robolectric.buildActivity(Act_NewLogin.class, launch).setup().get();
        assertEquals("Next", ((TextView) login.findViewById(R.id.btn_signin)).getText().toString());
    }
}
