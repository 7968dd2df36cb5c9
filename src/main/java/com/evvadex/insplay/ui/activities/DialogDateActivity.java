/*
 * Shows a spinner-style date picker over a transparent activity. The chosen date goes back to the
 * caller as the "date" extra in dd.MM.yyyy form with RESULT_OK. Cancelling only finishes the
 * activity, so the caller receives the default cancelled result.
 */
package com.evvadex.insplay.ui.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;

public class DialogDateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_dialog);

        // The initial selection is year 1999, month index 1 and day 1. Month indexes start at
        // zero, so index 1 is February 1.
        DatePickerDialog newDateDialog = new DatePickerDialog(
                this, android.R.style.Theme_Holo_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String dayS = String.valueOf(day);
                        // DatePicker months are zero-based, so 1 is added. For example, year 2001,
                        // month 0, day 5 gives "05" and "01", which produces "05.01.2001".
                        String monthS = String.valueOf(month + 1);
                        if (day < 10) dayS = "0" + dayS;
                        if (month + 1 < 10) monthS = "0" + monthS;
                        String date = dayS + "." + monthS + "." + year;
                        Intent intent = new Intent();
                        intent.putExtra("date", date);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 1999, 1, 1);

        newDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // No setResult here, so the caller gets RESULT_CANCELED with no intent data.
                finish();
            }
        });

        newDateDialog.getDatePicker().setSpinnersShown(true);
        newDateDialog.getDatePicker().setCalendarViewShown(false);
        // A transparent window background lets only the dialog show on top of the previous screen.
        newDateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newDateDialog.show();
    }
}
