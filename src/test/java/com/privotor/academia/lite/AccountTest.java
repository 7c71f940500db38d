/*
 * Drives the account screens against the local API replacement: registration, online and offline
 * sign-in, the parent details form, the help and FAQ pages and the update prompt. Each test makes
 * its own server account with a fresh name, acts through the activities' views or the bus, then
 * checks toasts, the next started screen, stored preferences and database rows, sometimes asking
 * the server directly what was saved.
 */
package com.privotor.academia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privotor.academia.lite.activity.Act_NewLogin;
import com.privotor.academia.lite.activity.FAQActivity;
import com.privotor.academia.lite.activity.FirstUseActivity;
import com.privotor.academia.lite.activity.LoginActivity;
import com.privotor.academia.lite.activity.MainActivity;
import com.privotor.academia.lite.activity.ParentinfoActivity;
import com.privotor.academia.lite.activity.RegisterActivity;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.network.apiresponse.RecoverKidResponse;
import com.privotor.academia.lite.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AccountTest extends AppHarness {
    /**
     * Fills user name, PIN and repeated PIN, then taps submit once; it does not wait, so tests
     * that expect a server reply await afterwards.
     */
    private RegisterActivity register(String name, String pin, String again) {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.register_academia_username, name);
        type(screen, R.id.register_academia_password, pin);
        type(screen, R.id.register_redister_cpassword, again);
        screen.findViewById(R.id.register_academia_submit).performClick();
        return screen;
    }

    /**
     * A name causes two taps, the first submitting the name and the second the PIN; null skips the
     * name step for a screen that already holds a stored user name.
     */
    private Act_NewLogin signIn(String name, String pin) {
        Act_NewLogin screen = start(Act_NewLogin.class);
        if (name != null) {
            type(screen, R.id.edit_signin_username, name);
            screen.findViewById(R.id.btn_signin).performClick();
        }
        type(screen, R.id.edit_signin_pin, pin);
        screen.findViewById(R.id.btn_signin).performClick();
        return screen;
    }

    @Test
    public void registerCreatesTheAccountAndReturnsToSignIn() throws Exception {
        String name = newName();
        RegisterActivity screen = register(name, "1234", "1234");
        await(screen::isFinishing);
        assertEquals("Registration Successful", toast());
        assertEquals(Act_NewLogin.class.getName(), nextStarted().getComponent().getClassName());
        // Confirms the account on the server itself by signing in through the API with the same
        // PIN, apart from anything the app stored.
        assertTrue(call("login", "username=" + name + "&password=1234").contains("\"status\":200"));

        // Registering the same name again makes the server refuse it, and the refusal shows in the
        // error view, not as a toast.
        RegisterActivity again = register(name, "1234", "1234");
        TextView error = again.findViewById(R.id.register_academia_error);
        await(() -> error.getText().length() > 0);
        assertEquals("Registration Failed : User name already exists", error.getText().toString());
    }

    @Test
    public void registerChecksNameAndPinBeforeSending() {
        // Each row is name, PIN, repeated PIN and expected error; the rows follow the order of the
        // checks, so the empty-name row shows the name error though its PINs match, and the last
        // expected text ends in a space that must match too.
        String[][] cases = {{"", "1234", "1234", "Enter User Name"}, {"ann", "", "", "Enter 4 digit PIN"},
                {"ann", "1234", "1235", "PIN does not match"}, {"ann", "123", "123", "Enter 4 digit length PIN "}};
        for (String[] c : cases) {
            RegisterActivity screen = register(c[0], c[1], c[2]);
            assertEquals(c[3], ((TextView) screen.findViewById(R.id.register_academia_error)).getText().toString());
            // No await is needed since these checks run before any request is sent, and the screen
            // stays open.
            assertTrue(!screen.isFinishing());
        }
    }

    @Test
    public void signInStoresTheAccountAndItsKidsThenOpensTheMainScreen() throws Exception {
        String name = newName();
        String uid = registered(name, "4321");
        // Parent details and kid 1003 exist on the server before sign-in, so the app takes the
        // full path to the main screen.
        call("userInfo", "u_id=" + uid + "&name=Mary&contact_num=9876543210");
        call("addKid", "u_id=" + uid + "&s_uid=1003");
        Act_NewLogin screen = signIn(name, "4321");
        await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(uid, app.getSharedPref(Utils.SH_UID));
        assertEquals("P", app.getSharedPref(Utils.SH_UTYPE));
        assertEquals("1003", app.getSharedPref(Utils.SH_DEFAULT_SUID));
        // Kid 1003 is in class 21 of school 2, so the stored kid row carries school 2's name,
        // which shows that sign-in copies school data into TB_Kid.
        assertEquals("River School", MyApplication.dbTransaction.DB_ReadRow(Utils.DB_KID, null, "s_uid = ?",
                new String[]{"1003"}, null, null, null).responsedata.get(0).data.get("school_name"));
        // Only checks that the typed digits do not appear in the stored value.
        assertTrue("the PIN is not kept as typed", !app.getSharedPref(Utils.SH_LOGPWD).contains("4321"));

        // A later visit shows the PIN step alone: the name field is hidden and the button reads
        // Sign In.
        Act_NewLogin next = start(Act_NewLogin.class);
        assertEquals("Sign In", ((TextView) next.findViewById(R.id.btn_signin)).getText().toString());
        assertEquals(android.view.View.GONE, next.findViewById(R.id.edit_signin_username).getVisibility());
    }

    @Test
    public void signInFollowsTheInfoStatusAndShowsRefusals() throws Exception {
        String name = newName();
        String uid = registered(name, "1111");
        // A wrong PIN leaves the screen open and reports the refusal in a toast.
        Act_NewLogin wrong = signIn(name, "9999");
        await(() -> toast() != null);
        assertEquals("Invalid user name or PIN : Check username or Password", toast());
        assertTrue(!wrong.isFinishing());
        // The old screens are destroyed so they stop reacting to the next sign-in's replies on the
        // bus.
        closeScreens();

        // With no parent details on the server, the right PIN leads to the details form instead of
        // the main screen.
        Act_NewLogin noDetails = signIn(name, "1111");
        await(noDetails::isFinishing);
        assertEquals(ParentinfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        closeScreens();
        call("userInfo", "u_id=" + uid + "&name=Mary&contact_num=9876543210&place=Town");
        // A null name relies on the user name kept by the previous sign-in; with details now
        // present and no kids added, sign-in still reaches the main screen and stores the place.
        Act_NewLogin noKids = signIn(null, "1111");
        await(noKids::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Town", MyApplication.dbTransaction.DB_ReadRow("TB_Parent_Info", null, "u_id = ?",
                new String[]{uid}, null, null, null).responsedata.get(0).data.get("place"));
    }

    @Test
    public void offlineSignInComparesTheStoredCredentials() throws Exception {
        signedInParent("1001");
        // With no active network, sign-in shows the no-connection dialog, and its negative button
        // goes on with the stored credentials.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Act_NewLogin wrong = signIn(null, "9999");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Login Failed: Invalid Username or Password", toast());
        assertTrue(!wrong.isFinishing());

        // PIN 1234 matches the hash signedInParent stored, so the offline check passes and the
        // main screen opens.
        Act_NewLogin right = signIn(null, "1234");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(right.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void olderSignInScreenOpensTheMainScreenOnceForRecoveredKids() {
        start(LoginActivity.class);
        // Posting an empty recovered-kids reply straight on the bus skips the network; the second
        // assert checks that only one screen was started.
        MyApplication.bus.post(new Gson().fromJson("{\"status\": 200, \"data\": []}", RecoverKidResponse.class));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void helpAndFaqPagesLoadAndHandOnMailAndPhoneLinks() {
        Act_NewLogin login = start(Act_NewLogin.class);
        // The help button opens the first-use page, and each web page screen loads its fixed
        // address when started.
        login.findViewById(R.id.btn_help).performClick();
        assertEquals(FirstUseActivity.class.getName(), nextStarted().getComponent().getClassName());
        WebView help = start(FirstUseActivity.class).findViewById(R.id.webView);
        assertEquals("https://school-portal.example/first_time", shadowOf(help).getLastLoadedUrl());
        WebView faq = start(FAQActivity.class).findViewById(R.id.webView);
        assertEquals("https://school-portal.example/appFAQ", shadowOf(faq).getLastLoadedUrl());

        // Calls the web client directly: mail links become SENDTO, phone links DIAL, and other
        // addresses load inside the view.
        shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "mailto:office@school.example");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@school.example", mail.getDataString());
        shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "tel:123456");
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "https://school-portal.example/other");
        assertEquals("https://school-portal.example/other", shadowOf(faq).getLastLoadedUrl());
    }

    @Test
    public void updateCheckOffersTheUpdateOnlyWhenTheStoreVersionDiffers() throws Exception {
        Act_NewLogin login = start(Act_NewLogin.class);
        // Reaches the private version field and the inner task by reflection and runs
        // onPostExecute by hand, so no network check takes place.
        Field latest = Act_NewLogin.class.getDeclaredField("latestVersion");
        latest.setAccessible(true);
        Class<?> check = Class.forName(Act_NewLogin.class.getName() + "$GetLatestVersion");
        Constructor<?> create = check.getDeclaredConstructor(Act_NewLogin.class);
        create.setAccessible(true);
        Method done = check.getDeclaredMethod("onPostExecute", JSONObject.class);
        done.setAccessible(true);

        // With 2.0 no dialog appears and with 2.1 the update dialog does; its positive button
        // opens the app's store page.
        latest.set(login, "2.0");
        done.invoke(create.newInstance(login), new JSONObject());
        assertNull(ShadowAlertDialog.getLatestDialog());
        latest.set(login, "2.1");
        done.invoke(create.newInstance(login), new JSONObject());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A New Update is Available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.privotor.academia.lite", nextStarted().getDataString());
    }

    @Test
    public void parentDetailsAreSavedOnTheServerThenTheMainScreenOpens() throws Exception {
        String uid = registered(newName(), "1234");
        app.setSharedPref(Utils.SH_UID, uid);
        ParentinfoActivity form = start(ParentinfoActivity.class);
        // Saving with an empty name is refused first, then the nine-digit number 987654321 is
        // refused; the ten-digit 9876543210 passes.
        click(form, "Save");
        assertEquals("Enter name of Parent", toast());
        type(form, R.id.edit_userinfo_name, "Mary");
        type(form, R.id.edit_userinfo_phno, "987654321");
        click(form, "Save");
        assertEquals("Enter Correct Contact Number", toast());

        type(form, R.id.edit_userinfo_phno, "9876543210");
        type(form, R.id.edit_userinfo_Place, "Town");
        click(form, "Save");
        await(form::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Reads the saved details back from the server; the reply must carry status 250 and the
        // place typed into the form.
        String bundle = call("recoverInfobundle", "u_id=" + uid);
        assertTrue(bundle, bundle.contains("\"status\":250") && bundle.contains("\"place\":\"Town\""));
    }
}
