/*
 * Shows one of several pick lists, chosen by the "type" extra, and returns the tapped position to
 * the calling activity. onCreate reads the type, sets the toolbar title from getTitleMap and calls
 * initViews, which picks the data source. Types 1 and 2 use static lists from CountOsagoActivity,
 * type 4 reads CategoryTable on the main thread, and type 5 loads CityTable on an io thread
 * through setCityCursor. A click event delivered through the Provider bus finishes the activity
 * with RESULT_OK.
 */
package com.evvadex.insplay.ui.activities.count_activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.count.DataCursorAdapter;
import com.evvadex.insplay.adapters.count.DataListAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.CountActivityAdapterClickEvent;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CountListActivity extends AbsToolbarActivity {
    private RecyclerView mRecyclerView;
    private int mType;
    /**
     * Set only by setCityCursor, so it stays null for every type except 5.
     */
    Disposable mDisposable;

    /**
     * Toolbar titles keyed by type; a type with no entry, such as 0 or 3, maps to null.
     */
    private Map<Integer, String> getTitleMap() {
        Map<Integer, String> titles = new HashMap<>();
        titles.put(2, "Возраст и стаж");
        titles.put(1, "Мощность");
        titles.put(4, "Категория");
        titles.put(5, "Город");
        return titles;
    }

    private void initViews() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChatVerticalSpaceItemDecoration decoration = new ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);

        // Any type other than 1, 2, 4 or 5, including the default 0, sets no adapter and leaves
        // the progress view showing.
        switch (mType) {
            case 1:
                mRecyclerView.setAdapter(new DataListAdapter(this, CountOsagoActivity.getPowerList()));
                findViewById(R.id.progressView).setVisibility(View.GONE);
                break;
            case 2:
                mRecyclerView.setAdapter(new DataListAdapter(this, CountOsagoActivity.getAgeList()));
                findViewById(R.id.progressView).setVisibility(View.GONE);
                break;
            case 4:
                DB db4 = new DB();
                // The type 4 query runs synchronously on the main thread, unlike the city list,
                // and the helper is closed once the adapter holds the cursor.
                Cursor cursor4 = db4.open(this).getCursor("CategoryTable", null, null, null, null, null, null);
                cursor4.moveToFirst();
                mRecyclerView.setAdapter(new DataCursorAdapter(this, cursor4, false));
                db4.close();
                findViewById(R.id.progressView).setVisibility(View.GONE);
                break;
            case 5:
                setCityCursor();
                break;
        }

    }

    /**
     * Called only from initViews, so there is no earlier subscription to dispose first.
     */
    private void setCityCursor() {
        // The subscription is disposed in onDestroy; a load cancelled so closes its cursor.
        mDisposable = Observable.create(e -> {
            DB db = new DB();
            Cursor cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
            cursor.moveToFirst();
            if (!e.isDisposed()) e.onNext(cursor);
            else cursor.close();
            db.close();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mRecyclerView.setAdapter(new DataCursorAdapter(this, (Cursor) o, true));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));
    }

    @Subscribe
    public void onClickInAdapter(CountActivityAdapterClickEvent event) {
        Intent intent = new Intent();
        // Only the position is returned, so the caller must map it back onto the same list it
        // asked for.
        intent.putExtra("position", event.getPosition());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_count_list);

        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent.
        mType = getIntent().getIntExtra("type", 0);

        try {
            // For a type with no map entry, null is passed to setToolbarTitle.
            setToolbarTitle(getTitleMap().get(mType));
        } catch (Exception e) {
        }

        initViews();

        try {
            // Registering on the bus is what routes click events to onClickInAdapter.
            Provider.getInstance().register(this);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending city load from reaching the finished activity.
        if (mDisposable != null) mDisposable.dispose();

        try {
            Provider.getInstance().unregister(this);
        } catch (Exception e) {
        }

    }
}
