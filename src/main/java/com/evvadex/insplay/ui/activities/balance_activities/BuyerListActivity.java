/*
 * Shows whether the user is currently a buyer, with their price, lets them set a new price or
 * leave the buyer list through a dialog, and opens a chat when a buyer in the list is tapped.
 * onCreate builds the views, loads the buyer data, then registers on the Provider bus so
 * onClickInAdapter can receive list taps. The fields isActive and mPrice hold the state shared by
 * setActive, the dialog and the server responses. Each network call runs on the io scheduler,
 * reports back on the main thread, and is tracked in mDisposables.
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
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.balance.BuyerListAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.BuyerActivityAdapterEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.Thread;
import com.evvadex.insplay.network.model.balance.Buyers;
import com.evvadex.insplay.ui.activities.ChatFriendActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BuyerListActivity extends AbsToolbarActivity {

    /**
     * Both fields follow the server's is_buyer value, which is a flag and a price at once: nonzero
     * means the user is a buyer, and the number is the price shown.
     */
    private boolean isActive = false;
    private double mPrice = 0;
    private View mBuyerView;
    private View mNoBuyerView;
    private RecyclerView mRecyclerView;
    /**
     * Keeps the last dialog shown so that a new one can cancel it and the request callbacks can
     * close it.
     */
    AlertDialog mDialog;
    /**
     * Every subscription is added here so onDestroy can dispose all of them, and callbacks then
     * stop reaching the views of a finished activity.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView because theme attributes apply when the layout is
        // inflated.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_buyer_list);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Выберите покупателя");

        initViews();

        // This runs after initViews because the response handler uses mRecyclerView and both
        // frames.
        sendBuyers();

        // Any exception from registering is ignored; if registration fails, list taps never reach
        // onClickInAdapter.
        try{
            Provider.getInstance().register(this);
        }catch(Exception e){}
    }

    private void initViews() {

        mBuyerView = findViewById(R.id.buyer_frame);
        mNoBuyerView = findViewById(R.id.no_buyer_frame);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChatVerticalSpaceItemDecoration dividerItemDecoration = new ChatVerticalSpaceItemDecoration((int) (getResources().getDimension(R.dimen.item_card_margin)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Both frames open the same dialog, so it works whether or not the user is already a
        // buyer.
        findViewById(R.id.click_buyer).setOnClickListener(view -> {
            createBuyDialog();
        });
        findViewById(R.id.click_no_buyer).setOnClickListener(view -> {
            createBuyDialog();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            Provider.getInstance().unregister(this);
        }catch(Exception e){}
        mDisposables.clear();
    }

    /**
     * The bus calls this for each BuyerActivityAdapterEvent posted while this activity is
     * registered, and the event id selects the chat to open.
     */
    @Subscribe
    public void onClickInAdapter(BuyerActivityAdapterEvent event){
        getThread(event.getId());
    }

    /**
     * Asks the server for the thread for this id, parses the JSON into Thread, and starts
     * ChatFriendActivity with its thread field under the "thread" key.
     */
    private void getThread(int id){
        mDisposables.add(new Request(this).sendThread(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Thread thread = new GsonBuilder().create().fromJson(response.string(), Thread.class);
                    Intent intent = new Intent(this, ChatFriendActivity.class);
                    intent.putExtra("thread", thread.thread);
                    startActivity(intent);
                }, throwable -> Utils.error(this, throwable)));
    }


    /**
     * Loads the buyer data and derives the state from is_buyer. For example, 2.5 gives isActive
     * true, mPrice 2.5 and the text "1 / 2.5", while 0 shows the no-buyer frame. The progress view
     * is hidden only on success, so after an error it stays visible.
     */
    private void sendBuyers(){
        mDisposables.add(new Request(this).sendBuyers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Buyers buyers = new GsonBuilder().create().fromJson(response.string(), Buyers.class);

                    isActive = (buyers.is_buyer != 0);
                    mPrice = buyers.is_buyer;
                    setActive();
                    mRecyclerView.setAdapter(new BuyerListAdapter(this, buyers.buyers));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable)));
    }

    private void setActive(){
        if(isActive) {
            ((TextView) findViewById(R.id.textView_price)).setText("1 / " + String.valueOf(mPrice));
            mNoBuyerView.setVisibility(View.GONE);
            mBuyerView.setVisibility(View.VISIBLE);
        } else {
            mBuyerView.setVisibility(View.GONE);
            mNoBuyerView.setVisibility(View.VISIBLE);
        }
    }

    private void createBuyDialog(){
        // Cancelling the previous dialog keeps only one open when the frames are tapped
        // repeatedly.
        if (mDialog != null) {
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_buyer, null);
        // The field is prefilled only for a known price, so a user who is not a buyer sees it
        // empty.
        if(mPrice != 0){
            ((EditText)view.findViewById(R.id.editText_price)).setText(String.valueOf(mPrice));
        }

        view.findViewById(R.id.view_ok).setOnClickListener(view1 -> {
            EditText editText = (EditText) view.findViewById(R.id.editText_price);
            String priceText = editText.getText().toString();
            // Empty input is caught here before parsing, which would otherwise throw.
            if(priceText.equals("")) {
                Utils.toast(this, "Ошибка");
            } else {
                // The typed value is stored before the request, so it stays in mPrice even if the
                // server then rejects it. A field the number keyboard leaves unparsable, such as a
                // lone ".", is refused like zero.
                try {
                    mPrice = Double.valueOf(priceText);
                } catch (NumberFormatException e) {
                    Utils.toast(this, "Неверная цена");
                    return;
                }
                // Only zero is refused at this point; any other parsed value is sent as the rate.
                if(mPrice != 0) {
                    mDisposables.add(new Request(this).sendBuyerRate(mPrice).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();

                                Success success = gson.fromJson(response.string(), Success.class);
                                // On success the buyer frame is shown at once, and sendBuyers then
                                // reloads the list and the price from the server.
                                if (success.success) {
                                    Utils.toast(this, "Вы стали покупателем");
                                    Utils.hideKeyboard(this, editText);
                                    // This reads mDialog when the response arrives, by which time
                                    // it holds the dialog that was assigned before any click could
                                    // happen.
                                    mDialog.cancel();
                                    isActive = true;
                                    setActive();
                                    sendBuyers();
                                } else {
                                    Utils.toast(this, "Ошибка");
                                }
                            }, throwable -> Utils.error(this, throwable)));
                } else {
                    Utils.toast(this, "Неверная цена");
                }
            }
        });

        // Sends a leave request at once, without confirmation and without reading the price field.
        view.findViewById(R.id.view_delete).setOnClickListener(view1 -> {
            EditText editText = (EditText) view.findViewById(R.id.editText_price);

            Utils.hideKeyboard(this, editText);

            // A rate of -1 removes the user from the buyer list
            mDisposables.add(new Request(this).sendBuyerRate(-1.0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();

                        Success success = gson.fromJson(response.string(), Success.class);
                        if (success.success) {
                            Utils.toast(this, "Вы больше не покупатель");
                            Utils.hideKeyboard(this, editText);
                            mDialog.cancel();
                            isActive = false;
                            // Resetting the price means the next dialog opens empty, as it does
                            // for a user who is not a buyer.
                            mPrice = 0.0;
                            setActive();
                            sendBuyers();
                        } else {
                            Utils.toast(this, "Ошибка");
                        }
                    }, throwable -> Utils.error(this, throwable)));
        });

        builder.setView(view);

        // Assigning mDialog here is enough for the listeners, because they read it only after a
        // click.
        mDialog = builder.create();
        mDialog.show();
    }

}
