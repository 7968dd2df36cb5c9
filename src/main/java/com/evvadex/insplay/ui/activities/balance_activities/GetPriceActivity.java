/*
 * Lets the user pick an amount from a fixed list and starts a transaction for it, either for a
 * phone number or for a card, then confirms it with an SMS code. initViews fills a RecyclerView
 * through GetPriceAdapter, and a tap arrives as a GetPriceAdapterClickEvent on the Provider bus,
 * which routes to sendPhone or sendCard by mType. A successful reply carries a transaction_id that
 * opens a code dialog, and an accepted code closes the activity. Every request runs on the io
 * scheduler, answers on the main thread and is held in mDisposables until onDestroy clears them.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.balance.GetPriceAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.GetPriceAdapterClickEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GetPriceActivity extends AbsToolbarActivity {

    /**
     * Intent extra that selects PHONE or CARD; it decides both the list of amounts and which
     * request is sent.
     */
    public static final String TYPE_KEY = "TYPE_KEY";

    /**
     * Intent extra with the card id used only in CARD mode; if it is absent, 0 is sent.
     */
    public static final String CARD_ID_KEY = "CARD_ID_KEY";

    public static final int PHONE = 0;

    public static final int CARD = 1;

    /**
     * Holds the code dialog currently shown, so a new one can cancel the previous one and the
     * success callback can close it.
     */
    AlertDialog mDialog;

    /**
     * Collects every request subscription so onDestroy can drop them, and their callbacks never
     * touch a destroyed activity.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    private int mPrice;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before the layout is inflated and before super.onCreate, so the
        // views and the toolbar set up by the base class use it.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_get_price);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Выберите сумму");

        // Without the extra the screen behaves as PHONE.
        mType = getIntent().getIntExtra(TYPE_KEY, PHONE);

        initViews();

        // Registration is what lets onClickInAdapter receive adapter clicks; it is undone in
        // onDestroy.
        Provider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Provider.getInstance().unregister(this);
        mDisposables.clear();
    }

    /**
     * Called through the Provider bus when an amount is tapped. A type other than PHONE or CARD
     * sends nothing.
     */
    @Subscribe
    public void onClickInAdapter(GetPriceAdapterClickEvent event) {
        mPrice = event.getPrice();

        if (mType == PHONE) {
            sendPhone(event.getPrice());
        } else if (mType == CARD) {
            sendCard(event.getPrice(), getIntent().getIntExtra(CARD_ID_KEY, 0));
        }
    }

    /**
     * Builds a code dialog for a card transaction; it differs from createSmsDialog only in sending
     * cardId with the code.
     */
    private void createSmsCardDialog(int transaction_id, int cardId) {
        if (mDialog != null) {
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);

        v.findViewById(R.id.view_ok).setOnClickListener(v1 -> {
            EditText editText = (EditText) v.findViewById(R.id.editText_sms);

            String codeText = editText.getText().toString();

            // An empty field only shows a toast and keeps the dialog open.
            if (codeText.equals("")) {
                Utils.toast(GetPriceActivity.this, "Введите код");
                return;
            }

            int sms = Integer.valueOf(codeText);

            mDisposables.add(new Request(this).sendCardCode(transaction_id, cardId, sms)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> {
                        Success success = new GsonBuilder().create().fromJson(body.string(), Success.class);
                        // When success is false nothing happens, so the dialog stays open for
                        // another try.
                        if (success.success) {
                            Utils.toast(GetPriceActivity.this, "Отправлено");
                            Utils.hideKeyboard(this, editText);
                            // The dialog is cancelled before finish so it is not left attached to
                            // the closing activity.
                            mDialog.cancel();
                            finish();
                        }
                    }, throwable -> {
                        // Network or parsing failures go to Utils.error, and the dialog stays
                        // open.
                        Utils.error(this, throwable);
                    }));

        });


        builder.setView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Builds the code dialog for a phone transaction and sends the code with only the
     * transaction_id.
     */
    private void createSmsDialog(int transaction_id) {


        // At most one code dialog is kept: a repeated tap on an amount replaces the old one.
        if (mDialog != null) {
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);

        v.findViewById(R.id.view_ok).setOnClickListener(v1 -> {
            EditText editText = (EditText) v.findViewById(R.id.editText_sms);

            String codeText = editText.getText().toString();

            if (codeText.equals("")) {
                Utils.toast(GetPriceActivity.this, "Введите код");
                return;
            }

            int sms = Integer.valueOf(codeText);

            mDisposables.add(new Request(this).sendTransactionCode(transaction_id, sms)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> {
                        Success success = new GsonBuilder().create().fromJson(body.string(), Success.class);
                        if (success.success) {
                            Utils.toast(GetPriceActivity.this, "Отправлено");
                            Utils.hideKeyboard(this, editText);
                            mDialog.cancel();
                            finish();
                        }
                    }, throwable -> {
                        Utils.error(this, throwable);
                    }));

        });


        builder.setView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * The number comes from the "phone" extra. The returned transaction_id opens the code dialog;
     * a refusal (success false) shows the wait until the next SMS instead.
     */
    private void sendPhone(int price) {
        mDisposables.add(new Request(this).sendTransactionPhone(getIntent().getStringExtra("phone"), price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Transaction transaction = new GsonBuilder().create().fromJson(body.string(), Transaction.class);

                    if (transaction.success) {
                        Utils.toast(GetPriceActivity.this, "Вам отправлено SMS с кодом подтверждения");

                        createSmsDialog(transaction.transaction_id);
                    } else {
                        // The timer is split into whole minutes and the remaining seconds, e.g.
                        // 125 gives 125 / 60 = 2 minutes and 125 % 60 = 5 seconds.
                        Utils.toast(this, "До следующей отправки " + transaction.timer / 60 + " минут " + transaction.timer % 60 + " секунд");
                    }
                }, throwable -> {
                    Utils.error(this, throwable);
                }));
    }

    /**
     * The returned transaction_id and the same cardId are passed on to the card code dialog; a
     * refusal (success false) shows the wait until the next SMS instead.
     */
    private void sendCard(int price, int cardId) {
        mDisposables.add(new Request(this).sendCardSum(cardId, price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Transaction transaction = new GsonBuilder().create().fromJson(body.string(), Transaction.class);

                    if (transaction.success) {
                        Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");

                        // The card id is passed through so the code request refers to the same
                        // card as the sum request.
                        createSmsCardDialog(transaction.transaction_id, cardId);
                    } else {
                        Utils.toast(this, "До следующей отправки " + transaction.timer / 60 + " минут " + transaction.timer % 60 + " секунд");
                    }
                }, throwable -> {
                    Utils.error(this, throwable);
                }));
    }

    /**
     * Uses a vertical list; if mType is neither PHONE nor CARD, no adapter is set and the list
     * stays empty.
     */
    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (mType == PHONE) {
            recyclerView.setAdapter(new GetPriceAdapter(this, getPhoneList()));
        } else if (mType == CARD) {
            recyclerView.setAdapter(new GetPriceAdapter(this, getCardList()));
        }

    }

    /**
     * Builds ten amounts, 100 to 1000 in steps of 100, for phone top-ups.
     */
    private ArrayList<Integer> getPhoneList() {
        ArrayList<Integer> phoneList = new ArrayList<>();

        for (int i = 100; i <= 1000; i += 100) {
            phoneList.add(i);
        }

        return phoneList;
    }

    /**
     * Card amounts are a fixed list of eight values from 1000 to 15000, not an even step.
     */
    private ArrayList<Integer> getCardList() {
        ArrayList<Integer> cardList = new ArrayList<>();

        cardList.add(1000);
        cardList.add(2000);
        cardList.add(3000);
        cardList.add(5000);
        cardList.add(8000);
        cardList.add(9000);
        cardList.add(10000);
        cardList.add(15000);

        return cardList;
    }
}
