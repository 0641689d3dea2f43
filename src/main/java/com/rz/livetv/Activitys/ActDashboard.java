package com.rz.livetv.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rz.livetv.R;

/**
 * Shows the channel grid of DashboardFragment, which its layout holds.
 */
public class ActDashboard extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The fragment in this layout does all the grid work; the activity keeps no state.
        setContentView( R.layout.act_dashboard );
    }
}
