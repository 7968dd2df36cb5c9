/*
 * Shows details for one product in a chosen city and company. On creation it finds the stored city
 * in the local CityTable, asks the server for companies serving that product there, takes the
 * first one as the default, then loads the detail list into the RecyclerView. Tapping the city or
 * company row opens a picker for a result. A returned choice updates the label and id, and reload
 * fetches the detail list again. mLocationId, mCompanyId and mProductId are the shared state each
 * request reads, and mDisposable holds the current request so it can be cancelled on reload or
 * destroy.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.DetailsActivityListAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Details;
import com.evvadex.insplay.network.model.DetailsCompany;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DetailActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Request codes that tell the two picker results apart in onActivityResult; CITY_CODE is also
     * sent to CityActivity as its "type" extra.
     */
    private final int CITY_CODE = 5;
    private final int COMPANY_CODE = 6;
    /**
     * Each id stays 0 until the load chain or a picker result sets it.
     */
    int mLocationId, mCompanyId, mProductId;
    private TextView mTextViewCity;
    private TextView mTextViewCompany;
    RecyclerView mRecyclerView;
    Disposable mDisposable;

    private void initViews() {
        findViewById(R.id.click_city).setOnClickListener(this);
        findViewById(R.id.click_company).setOnClickListener(this);

        mTextViewCity = ((TextView) findViewById(R.id.textView_city));
        mTextViewCompany = ((TextView) findViewById(R.id.textView_company));
        mRecyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration =
                new ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Returns a cursor over every row of CityTable, positioned on the first row; the caller is
     * responsible for closing it.
     */
    private Cursor getCursor() {
        DB helper = new DB();
        Cursor cursor = helper.open(this).getCursor("CityTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        helper.close();
        return cursor;
    }

    private void onClickCity() {
        Intent intent = new Intent(this, CityActivity.class);
        intent.putExtra("type", CITY_CODE);
        startActivityForResult(intent, CITY_CODE);
    }

    private void onClickCompany() {
        Intent intent = new Intent(this, CompanyListActivity.class);
        intent.putExtra("location_id", mLocationId);
        intent.putExtra("product_id", mProductId);
        startActivityForResult(intent, COMPANY_CODE);
    }

    private void startLoad() {
        // Observable.just evaluates getCursor immediately on the calling thread, here the main
        // thread, because subscribeOn only moves the later steps to the io scheduler. An empty
        // table fails the filter, so the chain completes without any request.
        mDisposable = Observable
                .just(getCursor())
                .filter(c -> c.moveToFirst())
                .flatMap(c -> {
                    // Runs on an io thread, which is why initLocation and initCompany post their
                    // label updates to the main looper.
                    initLocation(c);
                    c.close();
                    // Uses the mLocationId just set by initLocation; if no row matched the stored
                    // id, the value stays at 0.
                    return new Request(this).sendSegmentationCompanies(mProductId, mLocationId);
                })
                .map(o -> {
                    DetailsCompany detailsCompany = new GsonBuilder().create().fromJson(o.string(), DetailsCompany.class);
                    // Writes the first company's id into mCompanyId here, so the following
                    // sendSegmentation call sees it. An empty list is dropped by the next filter,
                    // and the detail request is never sent.
                    if (detailsCompany.size() != 0) {
                        initCompany(detailsCompany);
                    }
                    return detailsCompany;
                })
                .filter(d -> d.size() != 0)
                .flatMap(d -> new Request(this).sendSegmentation(mProductId, mCompanyId, mLocationId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Runs on the main thread because of observeOn, so the adapter can be set
                    // directly.
                    Details detail = new GsonBuilder().create().fromJson(o.string(), Details.class);
                    mRecyclerView.setAdapter(new DetailsActivityListAdapter(this, detail));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, e -> Utils.error(this, e));
    }

    private void initLocation(Cursor cursor) {
        // The stored city id is kept as a string and defaults to "1". A non-numeric value throws
        // inside the chain and reaches Utils.error.
        int id = Integer.valueOf(getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE).getString("CITY_ID_KEY", "1"));
        if (cursor.moveToFirst()) {
            do {
                int currentID = cursor.getInt(cursor.getColumnIndex("id"));
                if (currentID == id) {
                    mLocationId = currentID;
                    // The title is read here, before startLoad closes the cursor.
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // The title is captured in a local before posting, so the posted runnable does
                    // not touch the cursor.
                    new Handler(Looper.getMainLooper()).post(() -> mTextViewCity.setText(title));
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    private void initCompany(DetailsCompany detailsCompany) {
        new Handler(Looper.getMainLooper()).post(() ->
                mTextViewCompany.setText(detailsCompany.get(0).title));
        mCompanyId = detailsCompany.get(0).id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CITY_CODE) {
            mTextViewCity.setText(data.getStringExtra("title"));
            // The city id arrives as a long extra and is narrowed to int, while the company id
            // below arrives as an int; a missing extra gives 0.
            mLocationId = (int) data.getLongExtra("id", 0);
            reload();
        } else if (resultCode == RESULT_OK && requestCode == COMPANY_CODE) {
            mTextViewCompany.setText(data.getStringExtra("title"));
            mCompanyId = data.getIntExtra("id", 0);
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_city:
                onClickCity();
                break;
            case R.id.click_company:
                onClickCompany();
                break;
        }
    }

    private void reload() {
        findViewById(R.id.progressView).setVisibility(View.VISIBLE);
        // Cancelling the earlier request keeps its late response from replacing the list loaded
        // for the new selection.
        mDisposable.dispose();
        mDisposable = new Request(this).sendSegmentation(mProductId, mCompanyId, mLocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Details detail = new GsonBuilder().create().fromJson(o.string(), Details.class);
                    mRecyclerView.setAdapter(new DetailsActivityListAdapter(this, detail));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, e -> {
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    Utils.error(this, e);
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_detail);
        super.onCreate(savedInstanceState);
        setToolbarTitle("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0435\u0435");
        initViews();
        // A missing extra leaves the product id at 0, and that value is sent to the server.
        mProductId = getIntent().getIntExtra("product_id", 0);
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check in case the activity is destroyed before startLoad has assigned a
        // subscription.
        if (mDisposable != null) mDisposable.dispose();
    }
}
