/*
 * Lets the user fill in full name, birth date and licence serial and number, send them with
 * sendKbm, and return the resulting value to the caller. onCreate loads the layout and runs
 * initViews, which restores the last-used fields from shared preferences and shows the value
 * passed in the "kbm" extra. Clicks go through onClick: the date field opens DialogDateActivity
 * and onActivityResult writes the picked date back, clean empties the fields and their stored
 * copies, count stores the fields and replaces the value with the server's answer, and back
 * returns that value as the result.
 */
package com.evvadex.insplay.ui.activities.count_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Kbm;
import com.evvadex.insplay.ui.activities.DialogDateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class KbmActivity extends AbsToolbarActivity implements View.OnClickListener {
    /**
     * Request code for DialogDateActivity; onActivityResult accepts a date only when the result
     * carries this code.
     */
    public static final int DATE_CODE = 8;

    private EditText mEditTextKbm;
    private EditText mEditTextFirstName;
    private EditText mEditTextSecondName;
    private EditText mEditTextThirdName;
    private TextView mTextViewDate;
    private EditText mEditTextSerial;
    private EditText mEditTextNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated so that the inflated views pick it
        // up.
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_kbm);
        super.onCreate(savedInstanceState);
        setToolbarTitle("КБМ");
        initViews();
    }

    private void initViews() {
        mEditTextKbm = (EditText) findViewById(R.id.editText_kbm);
        mEditTextFirstName = (EditText) findViewById(R.id.editText_first_name);
        mEditTextSecondName = (EditText) findViewById(R.id.editText_second_name);
        mEditTextThirdName = (EditText) findViewById(R.id.editText_third_name);
        mEditTextSerial = (EditText) findViewById(R.id.editText_licence_serial);
        mEditTextNumber = (EditText) findViewById(R.id.editText_licence_number);
        mTextViewDate = (TextView) findViewById(R.id.textView_kbm_date);

        // Each field has its own key in this file; count writes the same keys and clean blanks
        // them, so the form reopens with whatever was last sent.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);

        mEditTextFirstName.setText(sharedPreferences.getString("kbm_first_name", ""));
        mEditTextSecondName.setText(sharedPreferences.getString("kbm_second_name", ""));
        mEditTextThirdName.setText(sharedPreferences.getString("kbm_third_name", ""));
        mTextViewDate.setText(sharedPreferences.getString("kbm_birth", ""));
        mEditTextSerial.setText(sharedPreferences.getString("kbm_serial", ""));
        mEditTextNumber.setText(sharedPreferences.getString("kbm_number", ""));

        findViewById(R.id.click_date).setOnClickListener(this);
        findViewById(R.id.frame_clean).setOnClickListener(this);
        findViewById(R.id.frame_know).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);

        // The caller passes the value with a decimal point and only the dot is dropped, so "1.00"
        // is shown as "100", the same digit-only form that count produces.
        String kbm = getIntent().getStringExtra("kbm").replace(".", "");
        mEditTextKbm.setText(kbm);
    }

    /**
     * Clears the personal fields and their stored copies but leaves the value field alone; commit
     * writes synchronously, so a later initViews reads the blanks.
     */
    private void clean() {
        mEditTextFirstName.setText("");
        mEditTextSecondName.setText("");
        mEditTextThirdName.setText("");
        mTextViewDate.setText("");
        mEditTextNumber.setText("");
        mEditTextSerial.setText("");

        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE).edit();
        editor.putString("kbm_first_name", "");
        editor.putString("kbm_second_name", "");
        editor.putString("kbm_third_name", "");
        editor.putString("kbm_birth", "");
        editor.putString("kbm_serial", "");
        editor.putString("kbm_number", "");
        editor.commit();
    }

    /**
     * Saves the current inputs, then sends them off the main thread and handles the reply on it;
     * the progress view stays visible until one of the two callbacks hides it.
     */
    private void count() {
        findViewById(R.id.progressViewInner).setVisibility(View.VISIBLE);

        // Spaces are stripped from the three name fields only; date, serial and number are stored
        // and sent as typed.
        String firstName = mEditTextFirstName.getText().toString().replaceAll(" ", "");
        String secondName = mEditTextSecondName.getText().toString().replaceAll(" ", "");
        String thirdName = mEditTextThirdName.getText().toString().replaceAll(" ", "");
        String date = mTextViewDate.getText().toString();
        String serial = mEditTextSerial.getText().toString();
        String number = mEditTextNumber.getText().toString();

        // Inputs are stored before the request, so they are kept even when the request fails.
        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE).edit();
        editor.putString("kbm_first_name", firstName);
        editor.putString("kbm_second_name", secondName);
        editor.putString("kbm_third_name", thirdName);
        editor.putString("kbm_birth", date);
        editor.putString("kbm_serial", serial);
        editor.putString("kbm_number", number);
        editor.commit();

        new Request(this).sendKbm(firstName, secondName, thirdName, date, serial, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    findViewById(R.id.progressViewInner).setVisibility(View.GONE);
                    // The result is fixed to two decimals with half-even rounding and the dot is
                    // removed, e.g. 1.5 becomes "1.50" and then "150".
                    String result = new BigDecimal(new GsonBuilder().create()
                            .fromJson(body.string(), Kbm.class).result).setScale(2, RoundingMode.HALF_EVEN)
                            .toString().replace(".", "");
                    mEditTextKbm.setText(result);
                }, e -> {
                    Utils.error(this, e);
                    findViewById(R.id.progressViewInner).setVisibility(View.GONE);
                    e.printStackTrace();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any other request code, leaves the date unchanged.
        if (resultCode == RESULT_OK && requestCode == DATE_CODE) {
            mTextViewDate.setText(data.getStringExtra("date"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_back:
                // Back hands the current value, in its digit-only form, to the caller as the "kbm"
                // extra with RESULT_OK, even if it was never recalculated.
                Intent intent = new Intent();
                intent.putExtra("kbm", mEditTextKbm.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.click_date:
                startActivityForResult(new Intent(this, DialogDateActivity.class), DATE_CODE);
                break;
            case R.id.frame_clean:
                clean();
                break;
            case R.id.frame_know:
                count();
                break;
        }
    }
}
