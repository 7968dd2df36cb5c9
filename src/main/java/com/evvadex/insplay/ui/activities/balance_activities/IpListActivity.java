/*
 * Shows a list of contracts loaded from the server and lets the user open one for payment or start
 * adding a new one. Each time the screen starts it requests the list, parses the JSON body with
 * Gson into an IpOrderList and gives it to a fresh IpListAdapter. Taps in the adapter reach this
 * activity as IpListAdapterClickEvent through the Provider bus. Registration on the bus and the
 * pending requests both live from onCreate to onDestroy.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.balance.IpListAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.VerticalSpaceItemDecoration;
import com.evvadex.insplay.events.IpListAdapterClickEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.IpOrderList;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class IpListActivity extends AbsToolbarActivity {

    RecyclerView mRecyclerView;
    AlertDialog mDialog;
    CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated so the views pick it up.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_ip_list);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Договоры");
        initViews();
        // Registered for the whole lifetime, matching the unregister in onDestroy, so adapter
        // clicks reach onClickInAdapterEvent.
        Provider.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list after returning from AddOrderActivity or
        // PayOrderActivity.
        loadIpList();
    }

    @Subscribe
    public void onClickInAdapterEvent(IpListAdapterClickEvent ev) {
        Intent intent = new Intent(this, PayOrderActivity.class);
        // The tapped order's id travels under the "order_id" extra.
        intent.putExtra("order_id", ev.getOrderId());
        startActivity(intent);
    }

    private void initViews() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        VerticalSpaceItemDecoration itemDecoration =
                new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(itemDecoration);

        findViewById(R.id.view_send).setOnClickListener(v -> {
            startActivity(new Intent(this, AddOrderActivity.class));
        });
    }

    private void createActDialog(int orderId) {
        if (mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ip, null);
        view.findViewById(R.id.view_ok).setOnClickListener(v -> {
            EditText editText = (EditText) view.findViewById(R.id.editText_dialog);
            Utils.toast(this, "Вы стали покупателем");
            Utils.hideKeyboard(this, editText);
            mDialog.cancel();
        });
        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    private void loadIpList() {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the adapter can be set. Keeping the disposable lets onDestroy cancel it.
        mDisposables.add(new Request(this).sendBalanceContracts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    IpOrderList ipOrderList = gson.fromJson(responseBody.string(), IpOrderList.class);
                    // Gson returns null for an empty body, and then the previous adapter stays in
                    // place.
                    if (ipOrderList != null) {
                        IpListAdapter ipListAdapter = new IpListAdapter(this, ipOrderList);
                        mRecyclerView.setAdapter(ipListAdapter);
                    }
                }, throwable -> {
                    Utils.error(this, throwable);
                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Provider.getInstance().unregister(this);
        // Clearing disposes any request still in flight, so its callback cannot touch the
        // destroyed activity.
        mDisposables.clear();
    }
}
