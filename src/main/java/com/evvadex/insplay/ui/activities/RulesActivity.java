/*
 * Shows the static rules screen by applying the app theme, setting the rules layout before the
 * toolbar base class's onCreate, and titling the toolbar.
 */
package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

public class RulesActivity extends AbsToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_rules);

        super.onCreate(savedInstanceState);

        setToolbarTitle("Правила игры");

    }

}
