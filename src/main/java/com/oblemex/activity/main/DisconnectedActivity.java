/*
 * Shows the activity_disconnented_view layout through BaseActivity and adds no behavior of its
 * own.
 */
package com.oblemex.activity.main;

import android.os.Bundle;

import com.oblemex.tstarcs.R;

public class DisconnectedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutWithOptions(R.layout.activity_disconnented_view, false, true);
    }
}
