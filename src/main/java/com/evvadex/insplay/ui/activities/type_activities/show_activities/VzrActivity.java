/*
 * Shows the VZR screen, applying the theme and layout before super.onCreate and setting the
 * toolbar title, with no data loading or listeners.
 */
package com.evvadex.insplay.ui.activities.type_activities.show_activities;

import android.os.Bundle;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

public class VzrActivity extends AbsToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_vzr);
        super.onCreate(savedInstanceState);
        setToolbarTitle("ВЗР");
    }
}
