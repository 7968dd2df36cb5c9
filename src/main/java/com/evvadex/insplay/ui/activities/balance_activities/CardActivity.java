/*
 * Shows the user's cards in a vertical list fetched from the server. onCreate sets the layout,
 * initViews prepares the RecyclerView, and sendCards then requests the data off the main thread.
 * The response is parsed into Cards and shown through a CardAdapter. The subscription is kept in a
 * field so onDestroy can dispose it.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.balance.CardAdapter;
import com.evvadex.insplay.etc.decorators.VerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.Cards;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CardActivity extends AbsToolbarActivity {

    RecyclerView mRecyclerView;
    /**
     * Subscription of the card request; onDestroy disposes it so the callbacks stop touching views
     * once the screen is gone.
     */
    Disposable mDisposable;

    private void initViews() {
        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        // getDimension returns a float in pixels, and the cast drops the fraction before it
        // becomes the gap between cards.
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void sendCards() {
        // The network call runs on an IO thread, and only the result handling comes back to the
        // main thread, where views may be touched.
        mDisposable = new Request(this)
                .sendCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Gson gson = new GsonBuilder().create();
                    // observeOn above puts reading and parsing the body on the main thread. A
                    // parse failure goes to the error handler, and the list is left without an
                    // adapter.
                    Cards cards = gson.fromJson(body.string(), Cards.class);
                    mRecyclerView.setAdapter(new CardAdapter(this, cards));
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_card);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Карты");
        initViews();
        // initViews has to run first, because the success callback sets an adapter on
        // mRecyclerView.
        sendCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) mDisposable.dispose();
    }
}
