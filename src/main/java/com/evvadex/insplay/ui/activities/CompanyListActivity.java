/*
 * Loads companies for the product and location ids passed in the launching intent, shows them in a
 * spaced vertical list, and returns the chosen company to the caller. The activity registers with
 * the Provider event bus in onCreate and unregisters in onDestroy. While registered, a
 * CompaniesActivityAdapterClickEvent puts that company's title and id into a result intent and
 * finishes with RESULT_OK.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.count.CompaniesListAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.CompaniesActivityAdapterClickEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.DetailsCompany;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CompanyListActivity extends AbsToolbarActivity{

    RecyclerView mRecyclerView;

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getDimension returns pixels as a float, and the cast truncates it, so 12.75 becomes a
        // 12-pixel gap between cards.
        ChatVerticalSpaceItemDecoration chatVerticalSpaceItemDecoration = new ChatVerticalSpaceItemDecoration((int)getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(chatVerticalSpaceItemDecoration);
    }

    private void loadCompanies() {
        // A missing extra falls back to 0 for either id.
        new Request(this).sendSegmentationCompanies(
                getIntent().getIntExtra("product_id", 0),
                getIntent().getIntExtra("location_id", 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    DetailsCompany companies = new GsonBuilder().create().fromJson(responseBody.string(), DetailsCompany.class);
                    mRecyclerView.setAdapter(new CompaniesListAdapter(this, companies));
                    // The progress view is hidden only on success. On error it stays visible and
                    // Utils.error handles the throwable.
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_company);
        super.onCreate(savedInstanceState);

        initViews();
        setToolbarTitle("Компании");
        loadCompanies();

        // Any exception from registering is swallowed, so a failed registration goes unnoticed and
        // clicks then return no result.
        try {
            Provider.getInstance().register(this);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            Provider.getInstance().unregister(this);
        } catch (Exception ignored) { }
    }

    @Subscribe
    public void onClickInAdapter(CompaniesActivityAdapterClickEvent event) {
        // The result carries the extras "title" and "id"; finish hands them back to the activity
        // that started this one for a result.
        Intent intent = new Intent();
        intent.putExtra("title", event.companyTitle);
        intent.putExtra("id", event.companyId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
