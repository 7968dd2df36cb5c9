/*
 * Collects filter choices for balance entries and returns them to the screen that opened it. Two
 * rows open DateActivity for a start and an end date, and onActivityResult writes the picked date
 * into the matching text view by request code. Tapping the back view reads six checkboxes and both
 * date texts, packs them into an Intent and finishes with RESULT_OK.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

public class FilterActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which date field a DateActivity result belongs to:
     * 7 for the start date, 8 for the end date.
     */
    int FROM_REQUEST_CODE = 7;
    int TO_REQUEST_CODE = 8;

    private void initViews() {
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.click_from).setOnClickListener(this);
        findViewById(R.id.click_to).setOnClickListener(this);
    }

    private void sendResult() {

        CheckBox checkBox_plus = findViewById(R.id.checkBox_plus);
        CheckBox checkBox_minus = findViewById(R.id.checkBox_minus);
        CheckBox checkBox_phone = findViewById(R.id.checkBox_phone);
        CheckBox checkBox_friend = findViewById(R.id.checkBox_friend);
        CheckBox checkBox_ip = findViewById(R.id.checkBox_ip);
        CheckBox checkBox_card = findViewById(R.id.checkBox_card);
        TextView textView_from = findViewById(R.id.textView_from);
        TextView textView_to = findViewById(R.id.textView_to);

        boolean incomeBoolean = checkBox_plus.isChecked();
        boolean outGoBoolean = checkBox_minus.isChecked();
        boolean phoneBoolean = checkBox_phone.isChecked();
        boolean friendBoolean = checkBox_friend.isChecked();
        boolean orgBoolean = checkBox_ip.isChecked();
        boolean cardBoolean = checkBox_card.isChecked();

        String from = textView_from.getText().toString();
        String to = textView_to.getText().toString();

        Intent intent = new Intent();

        // Each checkbox goes out as an int, 1 when checked and 0 when not. For example, with only
        // the income box ticked, income is 1 and the other five keys are 0.
        intent.putExtra("income", (incomeBoolean) ? 1 : 0);
        intent.putExtra("outGo", (outGoBoolean) ? 1 : 0);
        intent.putExtra("phone", (phoneBoolean) ? 1 : 0);
        intent.putExtra("friend", (friendBoolean) ? 1 : 0);
        intent.putExtra("org", (orgBoolean) ? 1 : 0);
        intent.putExtra("card", (cardBoolean) ? 1 : 0);

        // The dates are sent as whatever text the views show, so a field the user never picked
        // sends the layout's initial text.
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled date pick does not return RESULT_OK, so the text view keeps its earlier
        // value and data, which may then be null, is not read.
        if (resultCode == RESULT_OK && requestCode == FROM_REQUEST_CODE) {
            TextView textView = findViewById(R.id.textView_from);
            textView.setText(data.getStringExtra("date"));
        } else if (resultCode == RESULT_OK && requestCode == TO_REQUEST_CODE) {
            TextView textView = findViewById(R.id.textView_to);
            textView.setText(data.getStringExtra("date"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_back:
                // This is the only place in this class where a result is set.
                sendResult();
                break;

            case R.id.click_from: {
                Intent intent = new Intent(this, DateActivity.class);
                intent.putExtra("any", true);
                startActivityForResult(intent, FROM_REQUEST_CODE);
            }
            break;

            case R.id.click_to: {
                Intent intent = new Intent(this, DateActivity.class);
                intent.putExtra("any", true);
                startActivityForResult(intent, TO_REQUEST_CODE);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_filter);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Сортировка");
        initViews();
    }
}
