package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.ChooseCascoAdapter;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

/**
 * Shows the three CASCO variants; a row opens EditCascoActivity for a new order of that variant.
 * Shares ChooseLatActivity's layout.
 */
public class ChooseCascoActivity extends AbsToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_choose_lat);
        super.onCreate(savedInstanceState);

        setToolbarTitle("КАСКО");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ChooseCascoAdapter(this));
    }
}
