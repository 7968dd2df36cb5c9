/*
 * Lets the user pick one of three themes and returns the choice to the activity that started it.
 * The three clickable views share one onClick. It puts 1, 2 or 3 under the "theme" extra, sets
 * RESULT_OK and finishes.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;

public class ThemeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values sent back under the "theme" extra; they differ so the caller can tell the three
     * choices apart.
     */
    public static final int PURPLE = 1;
    public static final int BLUE = 2;
    public static final int GRAY = 3;

    /**
     * Init views.
     */
    private void initViews() {
        findViewById(R.id.click_purple).setOnClickListener(this);
        findViewById(R.id.click_blue).setOnClickListener(this);
        findViewById(R.id.click_gray).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        Intent data = new Intent();

        // Only these three views register this listener, so every click matches one case before
        // the result is set.
        switch (view.getId()) {
            case R.id.click_purple:
                data.putExtra("theme", PURPLE);
                break;
            case R.id.click_blue:
                data.putExtra("theme", BLUE);
                break;
            case R.id.click_gray:
                data.putExtra("theme", GRAY);
                break;
        }

        setResult(RESULT_OK, data);
        // Finishing right after setResult delivers the chosen theme to the caller at once.
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_theme);

        initViews();

    }

}
