/*
 * Collects organization and contact details from a form, checks three of them and posts them as a
 * new order through Request, closing the screen when the server reports success. The service type
 * is picked on ServiceActivity, started for a result; onActivityResult shows its title and keeps
 * its id in mTypeId, which sendOrder sends as it stands. The request runs on an io thread, its
 * result comes back on the main thread, and its subscription is held in mDisposables so onDestroy
 * can drop it.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class AddOrderActivity extends AbsToolbarActivity {
    /**
     * Request code for the ServiceActivity result; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_CODE = 3;
    AlertDialog mDialog;
    CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Stays 0 until a service is chosen, and 0 is sent if the user never picks one.
     */
    int mTypeId;
    private void initViews(){
        findViewById(R.id.view_send).setOnClickListener(view -> sendOrder());
        findViewById(R.id.click_service).setOnClickListener(view -> startActivityForResult(new Intent(this,ServiceActivity.class), REQUEST_CODE));
    }
    /**
     * Reads all fields fresh on each tap, so edits made after a failed check are picked up on the
     * next try.
     */
    private void sendOrder(){
        final String organization = ((EditText) findViewById(R.id.editText_organization)).getText().toString();
        final String address = ((EditText) findViewById(R.id.editText_address)).getText().toString();
        final String name = ((EditText) findViewById(R.id.editText_name)).getText().toString();
        final String bankName = ((EditText) findViewById(R.id.editText_bank_name)).getText().toString();
        final String corCount = ((EditText) findViewById(R.id.editText_cor_count)).getText().toString();
        final String phone = Utils.cutPhoneNumber(((EditText) findViewById(R.id.editText_phone)).getText().toString());
        final String email = ((EditText) findViewById(R.id.editText_email)).getText().toString().replaceAll(" ","");
        final String inn = ((EditText) findViewById(R.id.editText_inn)).getText().toString();
        final String kpp = ((EditText) findViewById(R.id.editText_kpp)).getText().toString();
        final String ogrn = ((EditText) findViewById(R.id.editText_ogrn)).getText().toString();
        final String okpo = ((EditText) findViewById(R.id.editText_okpo)).getText().toString();
        final String checkCount = ((EditText) findViewById(R.id.editText_check_count)).getText().toString();
        final String bik = ((EditText) findViewById(R.id.editText_bik)).getText().toString();
        final String comment = ((EditText) findViewById(R.id.editText_comment)).getText().toString();

        // Only organization, phone and email are checked; every other field may be sent empty, and
        // the first failed check shows a toast and stops.
        if (organization.equals("")){
            Utils.toast(this,"Заполните название организации");
            return;
        }
        // The phone is measured after Utils.cutPhoneNumber, so it must come out as exactly 10
        // characters.
        if (phone.length() != 10){
            Utils.toast(this,"Неверный номер телефона");
            return;
        }
        if (!Utils.isValidEmail(email)){
            Utils.toast(this,"E-mail введен неверно");
            return;
        }
        // Adding the subscription to mDisposables lets onDestroy cancel it, so a late reply cannot
        // toast or finish a destroyed activity.
        mDisposables.add(new Request(this)
                .sendCreateOrder(organization,address,name,inn,kpp,ogrn,okpo,checkCount,corCount,bik,bankName,phone,email,comment,mTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body->{
                    // The body is parsed as Success; only a true success flag closes the screen,
                    // while a false flag leaves the form filled in for another try.
                    Success success = new GsonBuilder().create().fromJson(body.string(), Success.class);
                    if (success.success){
                        Utils.toast(this,"Отправлено");
                        finish();
                    }else {
                        Utils.toast(this,"Ошибка");
                    }
                },e->Utils.error(this,e)));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE){
            ((TextView) findViewById(R.id.textView_value_service)).setText(data.getStringExtra("title"));
            // Falls back to 0 when the result has no id extra.
            mTypeId = data.getIntExtra("id",0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated, since views take their styling from
        // the theme in force when they are created.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_add_order);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Новый договор");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any request still in flight.
        mDisposables.clear();
    }
}
