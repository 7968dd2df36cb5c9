/*
 * Shows a wheel-style date picker dialog over a plain dialog layout and returns the chosen date to
 * the caller as a "dd.MM.yyyy" string in the extra "date". The picker opens on today's date.
 * Cancelling the dialog finishes with no result set. When the launching intent sets "any" to
 * false, the earliest date allowed is tomorrow.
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

import java.util.Calendar;

public class DateActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_dialog);
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                String day = String.valueOf(dayOfMonth);
                // DatePicker months are zero-based, hence month+1. Day and month get a leading
                // zero below 10, so day 5 with month index 2 gives "05.03." followed by the year.
                String m = String.valueOf(month+1);
                if (dayOfMonth<10) {
                    day = "0" + day;
                }
                if (month+1<10) {
                    m = "0"+m;
                }
                String date = day + "." + m + "." + year;
                Intent intent = new Intent();
                intent.putExtra("date", date);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // "any" defaults to true, so the minimum date is set only when the intent passes false
        // explicitly.
        if (!getIntent().getBooleanExtra("any", true)) {
            // The dialog was already built with today's date, so moving c one day forward changes
            // only the minimum date, making tomorrow the earliest choice.
            c.add(Calendar.DAY_OF_WEEK, 1);
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        }
        // Showing the spinners and hiding the calendar view, together with the Holo dialog theme
        // passed above, gives the wheel-style picker.
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setCalendarViewShown(false);

        // A transparent window background, so only the dialog content is drawn.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }
}
