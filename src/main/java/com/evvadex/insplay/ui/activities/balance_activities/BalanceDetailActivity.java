/*
 * Shows a filtered, paged list of balance detail entries. onCreate sets up the views, then
 * changeAdapter loads the first page (offset 0) into a fresh list and adapter. Scrolling to the
 * last row calls loadNewItems with the current item count as offset, which appends to the same
 * mDetails list. mLoadState stops overlapping loads, and mDisposables holds every pending request
 * so a reload or onDestroy can drop them. FilterActivity returns the filter values through
 * onActivityResult, which triggers a reload.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.balance.DetailBalanceActivityAdapter;
import com.evvadex.insplay.adapters.spinner.filter.EventSpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.filter.TypeSpinnerAdapter;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.Details;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BalanceDetailActivity extends AbsToolbarActivity {

    RecyclerView mRecyclerView;
    DetailBalanceActivityAdapter mAdapter;
    /**
     * The adapter's backing list: changeAdapter swaps in a new instance and loadNewItems appends
     * to it in place.
     */
    Details mDetails = new Details();

    /**
     * True while any request is pending; the scroll listener starts a page load only when it is
     * false.
     */
    boolean mLoadState = false;
    CompositeDisposable mDisposables = new CompositeDisposable();
    View mExpandView;
    boolean mExpandState = false;
    Spinner mTypeSpinner;
    Spinner mEventSpinner;

    LinearLayoutManager mManager;

    /**
     * Request codes that onActivityResult uses to tell which screen returned a result.
     */
    int FROM_REQUEST_CODE = 7;
    int TO_REQUEST_CODE = 8;
    int FILTER_REQUEST_CODE = 9;

    /**
     * Filter flags and the date range are sent with every page request; the flags start at 1 and
     * the dates empty until FilterActivity returns new values.
     */
    int income = 1;
    int outGo = 1;
    int phone = 1;
    int card = 1;
    int friend = 1;
    int org = 1;
    String from = "";
    String to = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers leave everything as it was.
        if((resultCode == RESULT_OK) && (requestCode == FROM_REQUEST_CODE)) {
            TextView view = (TextView) findViewById(R.id.textView_from);
            // A date result only sets the label text; it changes neither the from/to fields nor
            // the list.
            view.setText(data.getStringExtra("date"));
        } else if ((resultCode == RESULT_OK) && (requestCode == TO_REQUEST_CODE)) {
            TextView view = (TextView) findViewById(R.id.textView_to);
            view.setText(data.getStringExtra("date"));
        } else if ((resultCode == RESULT_OK) && (requestCode == FILTER_REQUEST_CODE)) {
            // Any flag missing from the result becomes 0, not the initial 1.
            income = data.getIntExtra("income", 0);
            outGo = data.getIntExtra("outGo", 0);
            phone = data.getIntExtra("phone", 0);
            card = data.getIntExtra("card", 0);
            friend = data.getIntExtra("friend", 0);
            org = data.getIntExtra("org", 0);
            from = data.getStringExtra("from");
            to = data.getStringExtra("to");
            changeAdapter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_balance_detail);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Детализация");
        // initViews must run first because changeAdapter sets its adapter on mRecyclerView.
        initViews();
        changeAdapter();
    }

    private void changeAdapter() {
        // A reload drops the requests still loading for the previous filter and counts as loading
        // itself, so no page of the old list, nor one asked for before the new list is in, is
        // added to the new list.
        mDisposables.clear();
        mLoadState = true;
        findViewById(R.id.progressView).setVisibility(View.VISIBLE);
        // Offset 0 asks for the first page under the current filter.
        mDisposables.add(new Request(this).sendBalanceDetail(0,income,outGo,phone,card,friend,org,from,to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodyResponse -> {

                    Gson gson = new GsonBuilder().create();
                    Details details = gson.fromJson(responseBodyResponse.string(), Details.class);
                    // A new Details object, not a cleared one, is built, so the old adapter's list
                    // is never changed while it is replaced.
                    mDetails = new Details();
                    mDetails.addAll(details);
                    mAdapter = new DetailBalanceActivityAdapter(BalanceDetailActivity.this, mDetails);
                    mRecyclerView.setAdapter(mAdapter);
                    mLoadState = false;
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> {
                    Utils.error(BalanceDetailActivity.this, throwable);
                    mLoadState = false;
                }));
    }

    private void initViews() {
        mExpandView = findViewById(R.id.expand_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mManager = new LinearLayoutManager(BalanceDetailActivity.this);
        mAdapter = new DetailBalanceActivityAdapter(BalanceDetailActivity.this, mDetails);

        mRecyclerView.setLayoutManager(mManager);
        ChatVerticalSpaceItemDecoration decoration = new
                ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // last item is visible: load the next page starting after it
                if (((mManager.getItemCount() - 1) == mManager.findLastVisibleItemPosition())
                        && (!mLoadState)) {
                    // The flag is set before the request starts, so further scroll events during
                    // the load do not send it again.
                    mLoadState = true;
                    loadNewItems(mManager.getItemCount());
                }
            }
        });
        mTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        mEventSpinner = (Spinner) findViewById(R.id.spinner_event);
        // Tints both spinner backgrounds white.
        mTypeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        mEventSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        mTypeSpinner.setAdapter(new TypeSpinnerAdapter(BalanceDetailActivity.this));
        mEventSpinner.setAdapter(new EventSpinnerAdapter(BalanceDetailActivity.this));

        findViewById(R.id.date_from).setOnClickListener((v) -> {
            Intent intent = new Intent(this, DateActivity.class);
            intent.putExtra("any", true);
            startActivityForResult(intent, FROM_REQUEST_CODE);
        });

        findViewById(R.id.date_to).setOnClickListener((v) -> {
            Intent intent = new Intent(this, DateActivity.class);
            intent.putExtra("any", true);
            startActivityForResult(intent, TO_REQUEST_CODE);
        });


        // The filter screen's result is handled by the FILTER_REQUEST_CODE branch of
        // onActivityResult.
        findViewById(R.id.expand_click).setOnClickListener(v -> {
            Intent intent = new Intent(this, FilterActivity.class);
            startActivityForResult(intent, FILTER_REQUEST_CODE);
        });
    }

    /**
     * Appends the page that starts at itemCount to mDetails and then redraws the whole adapter.
     * The request is added to mDisposables, so changeAdapter or onDestroy can drop it before it
     * lands.
     */
    private void loadNewItems(int itemCount) {
        mDisposables.add(new Request(BalanceDetailActivity.this).sendBalanceDetail(itemCount,income,outGo,phone,card,friend,org,from,to)
                .doOnNext(responseBodyResponse -> Thread.sleep(1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodyResponse -> {
                    Gson gson = new GsonBuilder().create();
                    Details details = gson.fromJson(responseBodyResponse.string(), Details.class);
                    // mDetails here is whatever list the current adapter holds, so the page joins
                    // the list that is showing.
                    mDetails.addAll(details);
                    mAdapter.notifyDataSetChanged();
                    mLoadState = false;
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> {
                    // A failed page only shows a toast and clears mLoadState, so the next scroll
                    // to the bottom retries the same offset.
                    Utils.toast(BalanceDetailActivity.this, "Ошибка");
                    mLoadState = false;
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes of every pending request so no callback touches views after the activity is
        // gone.
        mDisposables.clear();
    }
}
