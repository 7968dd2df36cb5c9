/*
 * Shows one tab of orders filtered by an integer state carried in the fragment arguments.
 * onCreateView builds a vertical RecyclerView with card spacing, registers on the Provider event
 * bus and fires the first request. Each response is parsed from JSON into an OrderList, which
 * replaces the list adapter. Any OrderStateChangeEvent received while registered fetches the list
 * again. All request subscriptions live in one CompositeDisposable that is cleared, together with
 * unregistering from the bus, when the view is destroyed.
 */
package com.evvadex.insplay.ui.fragments.tab_fragments.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.orders.OrderListAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.VerticalSpaceItemDecoration;
import com.evvadex.insplay.events.OrderStateChangeEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderList;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class OrderListFragment extends Fragment {

    RecyclerView mRecyclerView;

    View mView;

    /**
     * Collects every in-flight request so onDestroyView can drop them together; clear() leaves the
     * container usable when the view is created again.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The state is stored in the arguments Bundle under "state", which survives fragment
     * re-creation; sendOrderList reads it back under the same key.
     */
    public static OrderListFragment newInstance(int state) {
        OrderListFragment fragment = new OrderListFragment();

        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);

        return fragment;
    }

    private void sendOrderList() {
        int state = getArguments().getInt("state");
        // The request runs on the io scheduler and results arrive on the main thread, where
        // setting the adapter on a view is allowed.
        mDisposables.add(new Request(getContext()).sendOrderList(state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // JSON parsing happens in the main-thread callback, after observeOn.
                    final OrderList orderList = new GsonBuilder().create().fromJson(body.string(), OrderList.class);
                    // Every response installs a new adapter, so a refresh after an event rebuilds
                    // all rows.
                    mRecyclerView.setAdapter(new OrderListAdapter(getContext(), orderList, state));
                }, throwable -> {
                    Utils.error(getContext(), throwable);
                }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_list, null);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The card margin dimension is truncated to whole pixels for the vertical spacing between
        // items.
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);

        // Registration is tried on each view creation, and any exception it throws is swallowed.
        try {
            Provider.getInstance().register(this);
        } catch (Exception e) {

        }

        // The first load starts after registration, so a state change posted while it is running
        // also triggers a reload.
        sendOrderList();

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposables here stops a late response from setting an adapter on the
        // RecyclerView of a destroyed view.
        mDisposables.clear();

        try {
            Provider.getInstance().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * Delivered by the Provider bus while registered. The event's contents are not read, so any
     * order state change reloads this tab's list.
     */
    @Subscribe
    public void onOrderStateChange(OrderStateChangeEvent event) {
        sendOrderList();
    }
}
