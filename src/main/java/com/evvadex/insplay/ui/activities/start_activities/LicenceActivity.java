/*
 * Shows the licence text from a static layout, after applying the theme chosen through Utils; the
 * screen has no other behaviour.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;

public class LicenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme( this );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_licence );
    }
}
