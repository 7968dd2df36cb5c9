/*
 * Lets the user pick a city from a database list, filtered by a search box, and returns the chosen
 * id and title to the calling activity. onCreate reads the "product" extra into mType, which
 * chooses between the casco city data (value 3) and the general city data. initViews styles the
 * search view and starts the unfiltered load. Each text change goes to setFullList or setPartList:
 * the query runs on an io thread and the cursor reaches a new DataCursorAdapter on the main
 * thread. A click event delivered through the Provider bus finishes the activity with RESULT_OK.
 */
package com.evvadex.insplay.ui.activities.count_activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.count.DataCursorAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.CityActivityAdapterClickEvent;
import com.evvadex.insplay.ui.activities.abs_activities.AbsDrawerActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CityActivity extends AbsDrawerActivity implements android.support.v7.widget.SearchView.OnQueryTextListener {

    private SearchView mSearchView;
    private RecyclerView mRecyclerView;

    /**
     * Subscription of the most recent list load; each new load and onDestroy dispose it, so at
     * most one load is pending.
     */
    private Disposable mDisposable;

    /**
     * Product code from the "product" extra: 3 selects the casco queries, and any other value,
     * including the default 0, selects the general city queries.
     */
    private int mType;

    private void initViews() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getDimension returns pixels as a float, cast here to the int spacing the decoration
        // takes.
        ChatVerticalSpaceItemDecoration decoration = new ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);


        mSearchView = (SearchView) findViewById(R.id.chat_list_searchView);
        // The support SearchView's inner EditText is reached by its library id to clear the hint
        // and make the typed text white.
        EditText searchEditText = ((EditText) mSearchView.findViewById(android.support.design.R.id.search_src_text));
        searchEditText.setHint("");
        searchEditText.setTextColor(Color.parseColor("#ffffff"));
        ImageView searchIcon = (ImageView) findViewById(android.support.design.R.id.search_button);
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorFF));
        ImageView searchClose = (ImageView) findViewById(android.support.design.R.id.search_close_btn);
        searchClose.setColorFilter(ContextCompat.getColor(this, R.color.colorFF));
        // Tapping anywhere on the search bar expands the view, not only the icon.
        mSearchView.findViewById(android.support.design.R.id.search_bar).setOnClickListener(view -> mSearchView.setIconified(false));
        mSearchView.setOnQueryTextListener(this);

        // The first load shows every city, with no filter.
        setFullList();
    }

    private void setFullList() {
        // Disposing the earlier load stops a slower previous query from replacing this result.
        if (mDisposable != null) mDisposable.dispose();

        mDisposable = Observable.create(e -> {
            DB db = new DB();
            Cursor cursor;

            if (mType == 3) {
                cursor = db.open(this).getCursor("CityCascoTable", null, null, null, null, null, null);
            } else {
                cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
            }
            cursor.moveToFirst();

            // A load cancelled by a newer query emits nothing and closes its cursor.
            if (!e.isDisposed()) e.onNext(cursor);
            else cursor.close();
            // Only the database helper is closed; the emitted cursor stays open because the
            // adapter reads from it.
            db.close();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                    // Every result replaces the whole adapter instead of updating the old one.
                    mRecyclerView.setAdapter(new DataCursorAdapter(this, (Cursor) o, true));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));

    }

    /**
     * Same flow as setFullList, but the rows come from the city search queries for the given text.
     */
    private void setPartList(String query) {
        if (mDisposable != null) mDisposable.dispose();

        mDisposable = Observable.create(e -> {
            DB db = new DB();
            Cursor cursor;

            if (mType == 3) {
                cursor = db.open(this).getSearchCascoCities(query);
            } else {
                cursor = db.open(this).getSearchCities(query);
            }

            cursor.moveToFirst();

            if (!e.isDisposed()) e.onNext(cursor);
            else cursor.close();
            db.close();
            e.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mRecyclerView.setAdapter(new DataCursorAdapter(this, (Cursor) o, true));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));

    }

    /**
     * Returns the tapped city's id and title as result extras, then closes the activity.
     */
    @Subscribe
    public void onClickInAdapter(CityActivityAdapterClickEvent event) {
        Intent intent = new Intent();
        intent.putExtra("id", event.getId());
        intent.putExtra("title", event.getTitle());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated, and the content view is set before
        // super.onCreate, so the base class starts with the layout already in place.
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_city);

        super.onCreate(savedInstanceState);

        // Without the extra, mType stays 0 and the general city data is used.
        if (getIntent().hasExtra("product"))
            mType = getIntent().getIntExtra("product", 0);

        initViews();

        // Registering on the bus is what routes click events to onClickInAdapter.
        try {
            Provider.getInstance().register(this);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending load from delivering its cursor to the finished activity.
        if (mDisposable != null) mDisposable.dispose();

        try {
            Provider.getInstance().unregister(this);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submitting only hides the keyboard;
        // returning false leaves the SearchView's default submit handling in place.
        Utils.hideKeyboard(this, mSearchView);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Clearing the box ("") brings back the full list, while any other text, such as "Mo",
        // runs a search.
        if (newText.equals("")) {
            setFullList();
        } else {
            setPartList(newText);
        }

        return true;
    }

}
