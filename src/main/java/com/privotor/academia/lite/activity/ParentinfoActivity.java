/*
 * Collects a parent's details from seven text fields, checks the name and the phone number, and
 * posts a user-info request on the shared Otto bus together with the stored user id. The reply
 * arrives in onParentInfoUpdate, which hides the loading panel and then either opens MainActivity
 * or shows the server's message. The activity registers with the bus in onCreate and unregisters
 * in onDestroy, so replies reach it only between those two calls.
 */
package com.privotor.academia.lite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.apiresponse.UserInfoResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class ParentinfoActivity extends Activity{

    MyApplication application;
    Bus bus;
    Context context;

    EditText etfullname,etaddrline1,etaddrline2,etemail,etplace,etphno,etoccupation;
    String stfullname,staddrline1,staddrline2,stemail,stplace,stphno,stoccupation;

    LinearLayout pb_loading;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Otto throws when an object that is not registered is unregistered, and that
            // exception is swallowed here.
            bus.unregister(this);
        }
        catch (Exception ignored){}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parentinfo);
        application = (MyApplication) getApplication();
        bus = MyApplication.bus;
        // Registering here, before any submit is possible, puts the subscriber in place before a
        // request can be posted.
        bus.register(this);
        context = this;

        etfullname = (EditText) findViewById(R.id.edit_userinfo_name);
        etaddrline1 = (EditText) findViewById(R.id.edit_userinfo_addrline1);
        etaddrline2 = (EditText) findViewById(R.id.edit_userinfo_addrline2);
        etplace = (EditText) findViewById(R.id.edit_userinfo_Place);
        etemail = (EditText) findViewById(R.id.edit_userinfo_email);
        etphno = (EditText) findViewById(R.id.edit_userinfo_phno);
        etoccupation = (EditText) findViewById(R.id.edit_userinfo_occupation);

        pb_loading = (LinearLayout) findViewById(R.id.pb_parentinfo);
        // The panel is hidden at start and shown only while a request is waiting for its reply.
        pb_loading.setVisibility(View.GONE);

    }

    public void onclickSaveUserinfo(View view) {
        if (etfullname.length() > 0){
            // The phone must be exactly 10 characters long, so 9 or 11 characters shows the error
            // toast.
            if(etphno.length() >0 && etphno.length()==10) {
                fillStringVariable();
                // When the stored uid is "NOT_SET", nothing is posted and no message is shown.
                if (!application.getSharedPref(Utils.SH_UID).toString().equals("NOT_SET")) {
                    pb_loading.setVisibility(View.VISIBLE);
                    // The request takes its arguments as uid, name, phone, address lines, place,
                    // occupation and email, which is not the order of the fields on screen.
                    bus.post(new APIRequests.UserInfoRequest(application.getSharedPref(Utils.SH_UID), stfullname, stphno, staddrline1, staddrline2, stplace, stoccupation, stemail));
                }
            }
            else
            {
                showMessage("Enter Correct Contact Number");
            }
        }
        else{
            showMessage("Enter name of Parent");
        }
    }

    /**
     * Must run before the request is built, because the request reads these string fields and not
     * the EditTexts.
     */
    public void fillStringVariable() {
        stfullname = etfullname.getText().toString();
        staddrline1 = etaddrline1.getText().toString();
        staddrline2 = etaddrline2.getText().toString();
        stphno = etphno.getText().toString();
        stoccupation = etoccupation.getText().toString();
        stemail = etemail.getText().toString();
        stplace = etplace.getText().toString();
    }

    public void showMessage(String msg)
    {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onParentInfoUpdate(UserInfoResponse response){
        // The panel is hidden for both success and failure.
        pb_loading.setVisibility(View.GONE);
        if(response.isSuccess()){
            Toast.makeText(context,"Parent Info Suceesfully Updated",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,MainActivity.class));
            // Finishing the activity keeps back navigation from MainActivity from returning to
            // this form.
            finish();
        }
        else{
            Toast.makeText(context,response.status_msg,Toast.LENGTH_SHORT).show();
        }
    }
}
