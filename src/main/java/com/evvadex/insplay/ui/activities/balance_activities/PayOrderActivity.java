/*
 * Loads one order by its id, shows its organization name, document number and date, and lets the
 * user submit a sum, act number and date for it. A successful submission returns a transaction id
 * and opens a dialog where an SMS code is entered and sent with that id, after which the activity
 * closes. The date comes from a separate activity started for result and is written into the date
 * field on return. Network calls run on the io scheduler, deliver on the main thread, and are kept
 * in one CompositeDisposable that onDestroy clears.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.IpOrder;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class PayOrderActivity extends AbsToolbarActivity {

    /**
     * Tracks the SMS dialog now shown, so a newer one can replace it and the success handler can
     * close it.
     */
    Dialog mDialog;

    /**
     * Holds the subscriptions made here; onDestroy clears it so late responses no longer reach the
     * activity.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Taken from the "order_id" extra; it is 0 when the extra is absent, and that value is still
     * used in both requests.
     */
    int mOrderId;

    /**
     * Request code that onActivityResult matches to know the result carries a date.
     */
    private int DATE_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so the layout inflates with it.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_pay_order);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Перевод на ООО и ИП");

        mOrderId = getIntent().getIntExtra("order_id", 0);

        initViews();
        // The order is fetched at once; the progress view stays up until initOrder runs.
        sendOrder();
    }

    private void initViews() {
        findViewById(R.id.button_date).setOnClickListener(view -> {
            Intent intent = new Intent(this, DateActivity.class);
            intent.putExtra("any", true);
            startActivityForResult(intent, DATE_CODE);
        });

        findViewById(R.id.view_send).setOnClickListener(view -> {
            String sum = ((EditText) findViewById(R.id.editText_sum)).getText().toString();
            String num = ((EditText) findViewById(R.id.editText_num)).getText().toString();
            String date = ((TextView) findViewById(R.id.date)).getText().toString();

            // Checks run in the order sum, number, date, and the first empty field shows a toast
            // and stops before anything is sent.
            if (sum.equals("")) {
                Utils.toast(this, "Введите сумму");
                return;
            }
            if (num.equals("")) {
                Utils.toast(this, "Введите номер акта");
                return;
            }
            if (date.equals("")) {
                Utils.toast(this, "Введите дату");
                return;
            }
            // The field takes digits only, but a sum past the int range cannot be sent.
            int amount;
            try {
                amount = Integer.parseInt(sum);
            } catch (NumberFormatException e) {
                Utils.toast(this, "Неверная сумма");
                return;
            }

            mDisposables.add(new Request(this).sendOneSum(mOrderId, amount, num, date)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Transaction transaction = new GsonBuilder().create()
                                .fromJson(response.string(), Transaction.class);

                        // On success the returned transaction id is bound into the dialog so the
                        // later SMS code is tied to this submission.
                        if (transaction.success) {
                            Utils.toast(this, "Вам отправлено SMS с кодом подтверждения");

                            createSmsDialog(transaction.transaction_id);
                        } else {
                            // The timer is split into whole minutes and leftover seconds, so 125
                            // gives 2 and 5.
                            int minutes = transaction.timer / 60;
                            int seconds = transaction.timer % 60;
                            Toast.makeText(this, "До следующей отправки " + minutes + " минут " + seconds + " секунд", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> Utils.error(this, throwable)));
        });
    }

    private void createSmsDialog(int transactionId) {
        // A dialog from an earlier successful submission is cancelled, so dialogs don't stack and
        // mDialog names only the newest.
        if (mDialog != null) {
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms, null);
        view.findViewById(R.id.view_ok).setOnClickListener(v -> {
            EditText editText = (EditText) view.findViewById(R.id.editText_sms);
            String enterSms = editText.getText().toString();

            // The keyboard is hidden before validation, so it closes even when the code is empty.
            Utils.hideKeyboard(this, editText);

            if (enterSms.equals("")) {
                Utils.toast(this, "Введите код из смс");
                return;
            }

            // The typed code is sent as an integer together with the transaction id captured when
            // this dialog was built.
            mDisposables.add(new Request(this).sendSmsContract(transactionId, Integer.valueOf(enterSms))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Success success = new GsonBuilder().create()
                                .fromJson(response.string(), Success.class);
                        if (!success.success) {
                            Utils.toast(this, "Ошибка");
                            return;
                        }

                        Utils.toast(this, "Отправлено");
                        // mDialog is the dialog built in this call unless a newer submission
                        // replaced it; finish then closes the activity.
                        mDialog.cancel();
                        finish();
                    }, throwable -> Utils.error(this, throwable)));
        });
        builder.setView(view);
        // Assigned before show, so the OK handler above can cancel it.
        mDialog = builder.create();
        mDialog.show();
    }

    private void sendOrder() {
        mDisposables.add(new Request(this).sendOneOrder(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    IpOrder order = new GsonBuilder().create()
                            .fromJson(response.string(), IpOrder.class);

                    // Only a successful response reaches initOrder; on error the fields stay empty
                    // and Utils.error handles the throwable.
                    initOrder(order);
                }, throwable -> Utils.error(this, throwable)));
    }

    private void initOrder(IpOrder order) {
        ((TextView) findViewById(R.id.textView_name_org)).setText(order.org_name);
        ((TextView) findViewById(R.id.textView_number)).setText(order.doc_num);
        ((TextView) findViewById(R.id.textView_date)).setText(order.doc_date);
        // This is the only place the progress view is hidden, so it stays visible if loading
        // fails.
        findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return early and leave the date field unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        // The "date" extra becomes the field text that the send handler checks for emptiness.
        if (requestCode == DATE_CODE) {
            ((TextView) findViewById(R.id.date)).setText(data.getStringExtra("date"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every held subscription while leaving the container usable, so pending
        // callbacks never run on the destroyed activity.
        mDisposables.clear();
    }
}
