/*
 * Shows the user's balance and available profit, and offers balance actions: each row starts a
 * screen, except the friend row, which opens a phone-entry dialog. The figures are fetched by
 * sendBalance. It runs on view creation, on every resume and whenever a BalanceChangeEvent arrives
 * through Provider while the view exists. Network work is tracked in mDisposables and the dialog
 * in mDialog. Both are released in onDestroyView, together with the Provider registration.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.BalanceChangeEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.Balance;
import com.evvadex.insplay.ui.activities.balance_activities.BalanceDetailActivity;
import com.evvadex.insplay.ui.activities.balance_activities.BuyerListActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FillBalanceActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FriendInfoActivity;
import com.evvadex.insplay.ui.activities.balance_activities.GetPriceActivity;
import com.evvadex.insplay.ui.activities.balance_activities.IpListActivity;
import com.evvadex.insplay.ui.activities.balance_activities.SendToPhoneActivity;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class RootBalanceFragment extends AbsToolbarFragment implements View.OnClickListener{

    /**
     * The dialog currently shown by either dialog builder. Each builder cancels the previous
     * dialog first, so at most one is open.
     */
    AlertDialog mDialog;

    /**
     * Holds every balance request, so onDestroyView can dispose those still in flight before the
     * view is gone.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    private void createFriendDialog() {
        if(mDialog != null){
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.dialog_phone, null);

        v.findViewById(R.id.view_ok).setOnClickListener(v1 -> {

            EditText editText = v.findViewById(R.id.editText_phone);

            // The typed text is normalized by Utils.cutPhoneNumber and accepted only at exactly 10
            // characters. A shorter or longer result keeps the dialog open and shows a toast.
            String number = Utils.cutPhoneNumber(editText.getText().toString());
            if(number.length() == 10){

                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                // FriendInfoActivity receives the normalized number under the "phone" key, and the
                // dialog closes only after this hand-off.
                intent.putExtra("phone", number);
                startActivity(intent);

                mDialog.cancel();
            }else{
                Utils.toast(getContext(), "Неверный номер");
            }
        });

        builder.setView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Same entry flow as createFriendDialog, but a valid number goes to GetPriceActivity, with
     * TYPE_KEY set to PHONE alongside the "phone" extra.
     */
    private void createPhoneDialog() {

        if(mDialog != null){
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.dialog_phone, null);

        v.findViewById(R.id.view_ok).setOnClickListener(v1 -> {

            EditText editText = v.findViewById(R.id.editText_phone);

            String number = Utils.cutPhoneNumber(editText.getText().toString());
            if(number.length() == 10){

                Intent intent = new Intent(getContext(), GetPriceActivity.class);
                intent.putExtra(GetPriceActivity.TYPE_KEY, GetPriceActivity.PHONE);
                intent.putExtra("phone", number);
                startActivity(intent);

                mDialog.cancel();
            }else{
                Utils.toast(getContext(), "Неверный номер");
            }
        });

        builder.setView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Wires the six action rows to onClick; requires mView to be inflated already.
     */
    private void initViews() {
        mView.findViewById(R.id.click_phone).setOnClickListener(this);
        mView.findViewById(R.id.click_card).setOnClickListener(this);
        mView.findViewById(R.id.click_buy).setOnClickListener(this);
        mView.findViewById(R.id.click_friend).setOnClickListener(this);
        mView.findViewById(R.id.click_ip).setOnClickListener(this);
        mView.findViewById(R.id.click_detail).setOnClickListener(this);

    }

    @Override public void onClick(View view) {
        switch (view.getId()){
            case R.id.click_phone:
                startActivity(new Intent(getContext(), SendToPhoneActivity.class));
                break;
            case R.id.click_card:
                startActivity(new Intent(getContext(), FillBalanceActivity.class));
                break;
            case R.id.click_friend:
                createFriendDialog();
                break;
            case R.id.click_buy:
                startActivity(new Intent(getContext(), BuyerListActivity.class));
                break;
            case R.id.click_ip:
                startActivity(new Intent(getContext(), IpListActivity.class));
                break;
            case R.id.click_detail:
                startActivity(new Intent(getContext(), BalanceDetailActivity.class));
                break;
        }
    }

    private void sendBalance(){
        Request request = new Request(getContext());
        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // views may be touched. The subscription is added to mDisposables so it can be cut off
        // when the view is destroyed.
        mDisposables.add(request.sendBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseBody -> {

                            Gson gson = new GsonBuilder().create();
                            // The raw body is parsed with Gson into Balance, and balance and
                            // profit are shown through Utils.addScore. The spinner is hidden only
                            // on success, so after a failure it stays visible while Utils.error
                            // reports the throwable.
                            Balance balance = gson.fromJson(responseBody.string(), Balance.class);

                            TextView balanceTextView = mView.findViewById(R.id.textView_balance);
                            balanceTextView.setText(Utils.addScore(balance.balance));

                            TextView availableTextView = mView.findViewById(R.id.textView_available);
                            availableTextView.setText(Utils.addScore(balance.profit));

                            mView.findViewById(R.id.progressView).setVisibility(View.INVISIBLE);
                        }, throwable -> {
                            Utils.error(getContext(), throwable);
                        }
                ));
    }

    /**
     * Refreshes the figures each time the fragment returns to the foreground, for example after
     * coming back from one of the started balance screens.
     */
    @Override public void onResume() {
        super.onResume();

        sendBalance();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_root_balance, null);

        setToolbarTitle("Баланс");

        initViews();

        sendBalance();

        // Subscribes this fragment so onBalanceChanged can reload. Any exception from registering
        // is swallowed, and the fragment then simply misses those events.
        try {
            Provider.getInstance().register(this);
        }catch (Exception ignored){}

        return mView;
    }

    /**
     * Undoes onCreateView's setup: unregisters from Provider, clears pending requests and
     * dismisses any open dialog. clear is used so mDisposables stays usable if the view is created
     * again.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();

        try {
            Provider.getInstance().unregister(this);
        }catch (Exception ignored){}
        mDisposables.clear();
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * Delivered only between register in onCreateView and unregister in onDestroyView, so mView is
     * set when sendBalance starts.
     */
    @Subscribe public void onBalanceChanged(BalanceChangeEvent event){

        sendBalance();
    }
}
