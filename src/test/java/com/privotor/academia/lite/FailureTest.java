/*
 * Runs the registration, sign-in, add-kid and progress-report screens against an address where
 * nothing listens, and checks that each one shows its failure text or view and hides its progress
 * indicator. The class-level hooks change the "academia.api" system property once before any test
 * in the class and once after all of them. Every test here therefore sees the dead address, and
 * later classes see the working server again.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privotor.academia.lite.activity.Act_First;
import com.privotor.academia.lite.activity.Act_NewLogin;
import com.privotor.academia.lite.activity.ProgressReportActivity;
import com.privotor.academia.lite.activity.RegisterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;

/** The app pointed at a port where no server answers, as when the school's server is down. */
public class FailureTest extends AppHarness {
    @BeforeClass
    public static void stopServer() throws IOException {
        // Port 0 makes the operating system pick a free port. The property is built while the
        // socket still holds that port, and try-with-resources closes the socket on exit, so the
        // address names a port that nothing is listening on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("academia.api", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    @AfterClass
    public static void startServer() {
        // System properties are shared by the whole JVM, so the harness server's URL must be put
        // back or later test classes would also reach the dead port.
        System.setProperty("academia.api", server.url());
    }

    @Test
    public void aStoppedServerGivesTheScreensFailureBranches() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_academia_username, newName());
        type(register, R.id.register_academia_password, "1234");
        type(register, R.id.register_redister_cpassword, "1234");
        register.findViewById(R.id.register_academia_submit).performClick();
        TextView error = register.findViewById(R.id.register_academia_error);
        // The error text appears only after the failed request returns, so the test waits for it
        // instead of reading it straight after the click.
        await(() -> error.getText().length() > 0);
        assertTrue(error.getText().toString().startsWith("Registration Failed : "));
        // A failed registration keeps the screen open so the user can retry.
        assertTrue(!register.isFinishing());

        signedInParent("1001");
        Act_NewLogin login = start(Act_NewLogin.class);
        type(login, R.id.edit_signin_pin, "1234");
        login.findViewById(R.id.btn_signin).performClick();
        await(() -> toast() != null);
        // Only the fixed suffix of the toast is checked.
        assertTrue(toast().endsWith(" : Check username or Password"));
        // The sign-in spinner must be hidden again once the request has failed.
        assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());

        Act_First kids = start(Act_First.class);
        kids.findViewById(R.id.fab_addkid).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_kidId)).setText("1002");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_addKidd).performClick();
        // The add-kid dialog is reached the same way the kids tests reach it: the floating button
        // opens it, and the latest dialog is filled and submitted.
        await(() -> "Failed to add your Kid".equals(toast()));
        assertEquals(View.GONE, kids.findViewById(R.id.pb_addKid).getVisibility());

        ProgressReportActivity report = start(ProgressReportActivity.class);
        // Without a server, the report ends on its no-network view and not on its loading view.
        await(() -> report.findViewById(R.id.noNetworkView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, report.findViewById(R.id.loadingView).getVisibility());
    }
}
