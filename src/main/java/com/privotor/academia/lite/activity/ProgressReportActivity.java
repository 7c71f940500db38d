/*
 * Shows a student's progress card: each subject becomes one inflated row with three term marks,
 * added to a LinearLayout. postRequest checks the network and the stored student id, then posts
 * GetProgressReport on the shared bus. onProgressCardResponse receives the reply, switches the
 * loading and no-network views, and appends the rows. Pull-to-refresh clears the rows before it
 * requests again. The try-again button requests again without clearing the rows.
 */
package com.privotor.academia.lite.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.network.APIRequests;
import com.privotor.academia.lite.network.ResponseData;
import com.privotor.academia.lite.network.apiresponse.ProgressCardReportResponse;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class ProgressReportActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private MyApplication application;
    private View noNetwork;
    private View loading;
    public Bus bus;
    private Button tryAgain;
    private Context context;
    private SwipeRefreshLayout refresh;
    private LinearLayout progressCard;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This mirrors the register in onCreate, and any exception from unregistering is
            // ignored.
            bus.unregister(this);
        }
        catch (Exception ignored){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        bus = MyApplication.bus;
        bus.register(this);
        context = this;
        setContentView(R.layout.activity_progress_report);
        progressCard = (LinearLayout) findViewById(R.id.progressCard);
        noNetwork = findViewById(R.id.noNetworkView);
        loading = findViewById(R.id.loadingView);
        tryAgain = (Button) findViewById(R.id.bt_no_network_try_again);
        refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refresh.setOnRefreshListener(this);
        // The first load starts right away, after all views are found and the refresh listener is
        // attached.
        postRequest();
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No rows are cleared here, unlike onRefresh.
                postRequest();
            }
        });
    }


    private void postRequest() {
        if (application.isNetworkAvailable()) {
            // Without a stored student id, no request is posted and the views are left as they
            // are.
            if (!application.getSharedPref(Utils.SH_SUID).equals("NOT_SET")) {
                noNetwork.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                bus.post(new APIRequests.GetProgressReport(application.getSharedPref(Utils.SH_SUID)));
            }
        } else {
            // The spinner is stopped here because no response will arrive for this attempt.
            refresh.setRefreshing(false);
            loading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }

    }

    private void clearView() {
        progressCard.removeAllViews();
    }

    @Subscribe
    public void onProgressCardResponse(ProgressCardReportResponse response) {
        // Only a success hides both overlays.
        if (response.isSuccess()) {
            refresh.setRefreshing(false);
            loading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // Null or empty data leaves the card with no rows.
            if (response.data != null && response.data.size() >0){
                for (int i = 0 ;i < response.data.size();i++){
                    addSubjectMark(response.data.get(i));
                }
            }
        } else {
            refresh.setRefreshing(false);
            loading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }

    }

    private void addSubjectMark( ResponseData.ProgressSubjectData data){

        // Inflating with a null parent means the row gets default layout params when addView
        // attaches it to progressCard.
        View convertView = getLayoutInflater().inflate(R.layout.adapter_subject_field,null);
        TextView subject = (TextView) convertView.findViewById(R.id.subject);
        TextView term1 = (TextView) convertView.findViewById(R.id.term1);
        TextView term2 = (TextView) convertView.findViewById(R.id.term2);
        TextView term3 = (TextView) convertView.findViewById(R.id.term3);
        subject.setText(data.subject);
        term1.setText(data.term_1);
        term2.setText(data.term_2);
        term3.setText(data.term_3);
        progressCard.addView(convertView);
    }

    @Override
    public void onRefresh() {
        // Clearing first makes the refreshed rows replace the old ones instead of being appended
        // after them.
        clearView();
        postRequest();

    }
}
