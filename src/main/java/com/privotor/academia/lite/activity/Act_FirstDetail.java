/*
 * Activity that only inflates the act__first_detail layout; it binds no data and registers no
 * listeners.
 */
package com.privotor.academia.lite.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privotor.academia.lite.R;

public class Act_FirstDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act__first_detail);


    }
}
