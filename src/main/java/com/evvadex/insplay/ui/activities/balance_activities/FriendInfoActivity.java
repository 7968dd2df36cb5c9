/*
 * Shows a friend's profile and transfers a sum of money to that friend, confirmed by an SMS code.
 * On start, the phone number from the launching intent is looked up, and the response fills the
 * name, phone and email fields and stores the friend's id in mFriendId. The send button reads the
 * sum and requests a transfer for that id. A successful reply opens a dialog where the code is
 * entered, and a confirmed code closes the screen. Each network call runs on an IO thread, and its
 * result is handled on the main thread.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.BalanceFriend;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FriendInfoActivity extends AbsToolbarActivity {
    /**
     * Holds the int default of zero until the friend lookup response arrives, and is read by both
     * the transfer and the code-confirmation requests.
     */
    int mFriendId;
    /**
     * The SMS dialog currently shown, kept so it can be cancelled when a new one is built or the
     * code is accepted.
     */
    AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_friend_info);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Перевод другу");
        initViews();
        sendFriend();
    }

    /**
     * Only wires the send button; the overload below fills in the friend's details once they are
     * loaded.
     */
    private void initViews(){
        findViewById(R.id.view_send).setOnClickListener(v -> sendSum());
    }

    private void initViews(BalanceFriend friend){
        ((TextView) findViewById(R.id.textView_name_friend)).setText(friend.name);
        ((TextView) findViewById(R.id.textView_phone)).setText(friend.phone);
        ((TextView) findViewById(R.id.textView_email)).setText(friend.email);
    }

    /**
     * The lookup key is the "phone" extra from the launching intent.
     */
    private void sendFriend(){
        new Request(this)
                .sendBalanceFriend(getIntent().getStringExtra("phone"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    // The raw body is read as a string and mapped by Gson onto BalanceFriend.
                    BalanceFriend friend = gson.fromJson(responseBody.string(), BalanceFriend.class);
                    initViews(friend);
                    mFriendId = friend.id;
                    // The full-screen spinner is hidden only on success; on error it stays visible
                    // while Utils.error handles the throwable.
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));
    }

    private void sendSum(){
        String sumText = ((EditText) findViewById(R.id.editText_sum)).getText().toString();
        ((ProgressBar)findViewById(R.id.progressBarButton)).getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The button spinner is shown first and hidden again on every exit path: empty input, a
        // sum past the int range, response or error.
        findViewById(R.id.progressViewButton).setVisibility(View.VISIBLE);
        if(sumText.equals("")) {
            findViewById(R.id.progressViewButton).setVisibility(View.GONE);
            Utils.toast(this, "Введите сумму");
        } else {
            // The field takes digits only, but a sum past the int range cannot be sent.
            int sum;
            try {
                // For example, "500" parses to 500, while "3000000000" exceeds the int range and
                // throws.
                sum = Integer.parseInt(sumText);
            } catch (NumberFormatException e) {
                findViewById(R.id.progressViewButton).setVisibility(View.GONE);
                Utils.toast(this, "Неверная сумма");
                return;
            }
            new Request(this)
                    .sendTransactionFriend(mFriendId, sum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        // The button spinner is hidden before parsing, so it disappears whether or
                        // not the transfer is accepted.
                        findViewById(R.id.progressViewButton).setVisibility(View.GONE);
                        Gson gson = new GsonBuilder().create();
                        Transaction transaction = gson.fromJson(responseBody.string(), Transaction.class);
                        // A true flag means a code was sent; otherwise the reply carries a wait
                        // time in seconds before the next attempt.
                        if (transaction.success) {
                            Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");
                            createSmsDialog(transaction.transaction_id);
                        } else {
                            // The wait is split into whole minutes and leftover seconds, so a
                            // timer of 125 shows 2 minutes 5 seconds.
                            int min = transaction.timer/60;
                            int sec = transaction.timer%60;
                            Toast.makeText(this, "До следующей отправки "+min+" минут " + sec + " секунд", Toast.LENGTH_SHORT).show();
                        }
            }, throwable -> {
                        findViewById(R.id.progressViewButton).setVisibility(View.GONE);
                        Utils.error(this, throwable);
            });
        }
    }

    private void createSmsDialog(int transactionId){
        // Cancelling the previous dialog keeps at most one code dialog open when a transfer is
        // requested again.
        if(mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated without a parent because the dialog provides its own container via setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);
        view.findViewById(R.id.view_ok).setOnClickListener(v -> {
            EditText editText = (EditText) view.findViewById(R.id.editText_sms);
            String text = editText.getText().toString();
            // An empty code only shows a toast, and the dialog stays open.
            if (text.equals("")) {
                Utils.toast(this, "Введите код");
            } else {
                // The confirmation sends the transaction id from the transfer reply together with
                // the typed code and the friend id.
                new Request(this)
                        .sendTransactionCodeFriend(transactionId, Integer.valueOf(text), mFriendId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(responseBody -> {
                            Gson gson = new GsonBuilder().create();
                            Success success = gson.fromJson(responseBody.string(), Success.class);
                            // When success is false nothing happens, so the dialog stays open for
                            // another code.
                            if (success.success) {
                                Utils.toast(this, "Отправлено");
                                Utils.hideKeyboard(this, editText);
                                // The keyboard is hidden first, then the dialog is cancelled, and
                                // the activity is finished.
                                mDialog.cancel();
                                finish();
                            }
                        }, throwable -> Utils.error(this, throwable));
            }
        });
        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }
}
