/*
 * Picker screen that reads the serialized "country_list" extra from its launching intent and hands
 * it to the base class's showCountryList after the base onCreate has run.
 */
package com.oblemex.activity.customerservice.roaming;

import android.os.Bundle;

import java.util.ArrayList;

import picker.RoamingPickBaseActivity;

public class RoamingCountryPickActivity extends RoamingPickBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList extras = (ArrayList)getIntent().getExtras().getSerializable("country_list");
        showCountryList(extras);
    }

}
