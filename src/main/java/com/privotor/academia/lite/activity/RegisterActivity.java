/*
 * A registration screen that takes a user name and a 4-digit PIN entered twice. The submit
 * listener checks its rules in a fixed nested order and writes the first failure into the error
 * TextView. When every check passes and the network is up, it posts a RegisterRequest on the
 * shared Otto bus. Without a network it offers a dialog that opens Settings. onRegisterResponse
 * hides the progress panel; on success it moves to Act_NewLogin, and on failure it shows the
 * server's status message. Back, the login link and the dialog's Cancel also go to Act_NewLogin
 * and finish this screen.
 */
package com.privotor.academia.lite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.RegisterResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class RegisterActivity extends Activity {

    TextView registerbutton;
    EditText etusername;
    EditText etpassword;
    EditText etcpassword;
    TextView terror;
    String userid;
    String stusername;
    /**
     * Holds the PIN text copied from the first PIN field when the form is submitted.
     */
    String stpassword;
    Context context;

    LinearLayout pb_register;

    Bus bus;
    MyApplication application;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onBackPressed already unregisters this object, so this second call makes Otto throw,
            // and the exception is swallowed here.
            bus.unregister(this);
        }
        catch (Exception ignored){}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_design);

        application = (MyApplication) getApplication();
        bus = MyApplication.bus;
        // Registered before the listener is attached, so the subscriber exists before any request
        // can be posted.
        bus.register(this);

        context = this;
        etusername = (EditText) findViewById(R.id.register_academia_username);
        etpassword = (EditText) findViewById(R.id.register_academia_password);
        etcpassword = (EditText) findViewById(R.id.register_redister_cpassword);
        terror = (TextView) findViewById(R.id.register_academia_error);
        registerbutton = (TextView) findViewById(R.id.register_academia_submit);
        pb_register = (LinearLayout) findViewById(R.id.pb_Register);
        registerbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: name, PIN present, PINs equal, PIN length 4, then
                // network. For example, "12" entered in both fields passes the match check but
                // fails the length check and shows the 4-digit message.
                if(etusername.length() > 0){
                    if(etpassword.length() >0){
                        if(etpassword.getText().toString().equals(etcpassword.getText().toString())) {
                            if (etpassword.length() == 4){
                                if (application.isNetworkAvailable()) {
                                    stusername = etusername.getText().toString();
                                    stpassword = etpassword.getText().toString();
                                    // The panel stays visible until onRegisterResponse hides it.
                                    pb_register.setVisibility(View.VISIBLE);
                                    bus.post(new APIRequests.RegisterRequest(stusername, stpassword));
                                } else {
                                    showNetDisabledAlertToUser();
                                }
                            }
                            else{
                                terror.setVisibility(View.VISIBLE);
                                terror.setText("Enter 4 digit length PIN ");
                            }
                        }
                        else{
                            terror.setVisibility(View.VISIBLE);
                            terror.setText("PIN does not match");
                        }
                    }
                    else{
                        terror.setVisibility(View.VISIBLE);
                        terror.setText("Enter 4 digit PIN");
                    }
                }
                else{
                    terror.setVisibility(View.VISIBLE);
                    terror.setText("Enter User Name");
                }
            }
        });
    }

    public void onclickLoginuser(View view){
        // Finishing leaves only the login screen, so back does not return here.
        startActivity(new Intent(this,Act_NewLogin.class));
        finish();
    }

    @Subscribe
    public void onRegisterResponse(RegisterResponse response){
        // The panel is hidden for both outcomes, so the user can submit again after a failure.
        pb_register.setVisibility(View.GONE);
        if (response.isSuccess()){
            // The toast is the word "Registration" followed by the server's status message.
            Toast.makeText(context,"Registration "+response.status_msg,Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Act_NewLogin.class));
            finish();
        }
        else{
            terror.setVisibility(View.VISIBLE);
            terror.setText("Registration Failed : "+response.status_msg);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour finishes this activity, and the login screen is started right
        // after it.
        super.onBackPressed();
        Intent in = new Intent(RegisterActivity.this,Act_NewLogin.class);
        // Unregistering here means the later unregister in onDestroy throws, which that try block
        // catches.
        bus.unregister(this);
        startActivity(in);
        finish();
    }

    /**
     * The AlertDialog.Builder constructor that takes a theme needs API 11, hence the NewApi
     * suppression.
     */
    @SuppressLint("NewApi")
    public void showNetDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context, AlertDialog.THEME_TRADITIONAL);
        alertDialogBuilder
                .setMessage("Do you want to enable?")
                .setTitle("No Internet Connection")
                .setPositiveButton(" Enable Internet ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent settingsIntent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // This opens the main system Settings screen and leaves this
                                // activity open, so the user can come back and submit again.
                                context.startActivity(settingsIntent);
                            }
                        }
                );
        alertDialogBuilder.setNegativeButton(" Cancel ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves registration completely and goes to the login screen.
                        dialog.cancel();
                        Intent in = new Intent(RegisterActivity.this,Act_NewLogin.class);
                        startActivity(in);
                        finish();
                    }
                }
        );
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }


}
