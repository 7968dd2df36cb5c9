/*
 * Fetches a list from the server with Request.sendChooseLat, parses the JSON body into a ChooseLat
 * model with Gson and shows it in a vertical RecyclerView through ChooseLatAdapter. onCreate
 * applies the theme and content view before calling super, sets up the list, then starts the
 * request. Any error goes to Utils.error.
 */
package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.ChooseLatAdapter;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.ChooseLat;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChooseLatActivity extends AbsToolbarActivity{

    RecyclerView mRecyclerView;

    private void initViews() {
        // This field is read later by the request callback, which sets the adapter on it.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void send() {
        new Request(this).sendChooseLat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    ChooseLat chooseLat = gson.fromJson(responseBody.string(), ChooseLat.class);
                    mRecyclerView.setAdapter(new ChooseLatAdapter(this, chooseLat));
                }, e->Utils.error(this, e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_choose_lat);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Выберите продукт");

        initViews();
        send();

    }
}
