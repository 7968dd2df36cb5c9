/*
 * Lets the user send a chosen value to a phone number, confirmed by an SMS code. onCreate fills
 * the phone field from shared preferences and builds a 3-column grid with one tappable cell per
 * value from getPhoneList. A tap on a cell, or a SendToPhoneEvent from the event bus, goes to
 * sendPhone, which checks the number and requests a transaction. On success createSmsDialog asks
 * for the code and sends it with the returned transaction id, and a confirmed code closes the
 * activity. The activity is registered on the Provider bus in onCreate and unregistered in
 * onDestroy.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.SendToPhoneEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.views.GridViewItem;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SendToPhoneActivity extends AbsToolbarActivity implements View.OnClickListener{

    /**
     * The SMS code dialog currently shown, kept so a new one can cancel it and a confirmed code
     * can close it.
     */
    AlertDialog mDialog;
    GridLayout mGridLayout;

    /**
     * Values shown in the grid, in cell order; each cell's tag holds its value.
     */
    private ArrayList<Integer> mCountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_send_to_friend);

        // Runs after setContentView, so the layout is already set when the base class's onCreate
        // runs.
        super.onCreate(savedInstanceState);

        setToolbarTitle("Перевод на мобильный");
        initViews();
        initGridLayout();
        Provider.getInstance().register(this);
    }

    private void initViews() {
        // Prefills the phone field with the stored number, passed through the same cutPhoneNumber
        // that sendPhone applies before sending; a missing value gives an empty string.
        SharedPreferences preferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        String phone = preferences.getString("PHONE_KEY", "");
        ((EditText)findViewById(R.id.editText_tel)).setText(Utils.cutPhoneNumber(phone));
        mGridLayout = (GridLayout)findViewById(R.id.gridLayout);
    }

    private void initGridLayout() {
        mCountList = getPhoneList();
        mGridLayout.removeAllViews();
        mGridLayout.setColumnCount(3);
        mGridLayout.setRowCount(4);

        // Deferred with post so the grid has been laid out and getWidth returns its real width
        // rather than 0.
        mGridLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mGridLayout.getLayoutParams();
                lp.width = mGridLayout.getWidth();
                // Height is 4/3 of the width for 4 rows of 3 columns, e.g. width 300 gives height
                // 399.
                lp.height = (int)(lp.width*1.333F);
                mGridLayout.setLayoutParams(lp);

                LayoutInflater inflater = LayoutInflater.from(SendToPhoneActivity.this);

                int margin = (int)getResources().getDimension(R.dimen.auth_activity_editText_side_margin);

                int i = 0;
                for(int r = 0; r < 4; r++){
                    for(int c =0; c < 3; c++){

                        // With 10 values and 12 cells the loop stops at i = 10, leaving one cell
                        // in the last row.
                        if (i >= mCountList.size()) return;

                        GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();

                        GridViewItem gvi = (GridViewItem) inflater.inflate(R.layout.a_grid_phone_item, null);
                        gvi.setTag(mCountList.get(i));
                        gvi.setOnClickListener(SendToPhoneActivity.this);
                        gvi.setCount(String.valueOf(mCountList.get(i)));

                        // Zero size with weight 1.0 on both specs makes the cells share the grid's
                        // width and height evenly.
                        cellParams.width = 0;
                        cellParams.height = 0;
                        cellParams.setMargins(margin, margin, margin, margin);
                        cellParams.columnSpec = GridLayout.spec(c, 1.0F);
                        cellParams.rowSpec = GridLayout.spec(r, 1.0F);
                        mGridLayout.addView(gvi, cellParams);

                        i++;
                    }
                }
            }
        });
    }

    /**
     * Returns 100, 200, ... 1000: ten values in steps of 100.
     */
    private ArrayList<Integer> getPhoneList() {
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = 100; i <= 1000; i+=100) {
            array.add(i);
        }
        return array;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.grid_phone_item:
                // The tag set in initGridLayout is an Integer, unboxed here.
                int count = (int)v.getTag();
                sendPhone(count);
                break;
        }
    }

    private void createSmsDialog(int transactionId){
        // Only one code dialog is kept open; a repeated send replaces the previous one.
        if(mDialog != null) {
            mDialog.cancel();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);
        v.findViewById(R.id.view_ok).setOnClickListener(view -> {
            EditText editText= (EditText)v.findViewById(R.id.editText_sms);
            String codeText = editText.getText().toString();

            // An empty field shows a toast and keeps the dialog open without sending a request.
            if(codeText.equals("")){
                Utils.toast(this, "Введите код");
                return;
            }

            int code = Integer.valueOf(codeText);

            new Request(this)
                    .sendTransactionCode(transactionId, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        Gson gson = new GsonBuilder().create();
                        Success success = gson.fromJson(responseBody.string(), Success.class);
                        // On success the keyboard is hidden, the dialog closed and the activity
                        // finished; a false success leaves the dialog open.
                        if (success.success) {
                            Utils.toast(this, "Отправлено");
                            Utils.hideKeyboard(this, editText);
                            mDialog.cancel();
                            finish();
                        }
                    }, e -> Utils.error(this, e));
        });
        alert.setView(v);
        mDialog = alert.create();
        mDialog.show();
    }

    private void sendPhone(int count) {

        EditText editText = (EditText)findViewById(R.id.editText_tel);
        String phone = Utils.cutPhoneNumber(editText.getText().toString());

        // cutPhoneNumber must leave exactly 10 characters, otherwise a toast is shown and nothing
        // is sent.
        if(phone.length() != 10) {
            Toast.makeText(this, "Номер введен неправильно", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs on the io scheduler and handles the reply on the main thread, where the dialog and
        // toasts are shown.
        new Request(this)
                .sendTransactionPhone(phone, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    Transaction transaction = gson.fromJson(responseBody.string(), Transaction.class);
                    if(transaction.success){
                        Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");
                        createSmsDialog(transaction.transaction_id);
                    }else {
                        // A refused transfer reports the wait in seconds as minutes and seconds,
                        // e.g. timer 125 gives 2 and 5.
                        int min = transaction.timer / 60;
                        int sec = transaction.timer % 60;
                        Toast.makeText(this, "До следующей отправки " +
                                min + " минут " +
                                sec + " секунд", Toast.LENGTH_SHORT).show();
                    }
                }, e -> Utils.error(this, e));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Bus handler: a SendToPhoneEvent posted elsewhere triggers the same send as a grid tap, with
     * the event's count.
     */
    @Subscribe
    public void onClickInAdapter(SendToPhoneEvent event){
        sendPhone(event.count);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        Provider.getInstance().unregister(this);
    }
}
