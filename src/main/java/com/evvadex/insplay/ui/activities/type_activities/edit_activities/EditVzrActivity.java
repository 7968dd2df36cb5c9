/*
 * Sets the theme, loads the activity_edit_vzr layout, lets the base toolbar activity initialise,
 * then titles the toolbar; the theme goes first so inflated views use it.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.os.Bundle;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

public class EditVzrActivity extends AbsToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_edit_vzr);

        super.onCreate(savedInstanceState);

        setToolbarTitle("ВЗР");
    }
}
