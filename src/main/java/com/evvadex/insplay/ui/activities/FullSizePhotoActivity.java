/*
 * Shows a single image full screen, loading the URL passed in the "url" intent extra with Picasso.
 */
package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class FullSizePhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        // The window is made fullscreen before setContentView, so the layout is inflated without
        // the status bar.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_size);
        // The progress bar hides only when the image loads successfully; on error nothing changes
        // and it stays visible.
        Picasso.with(this).load(getIntent().getStringExtra("url")).into((ImageView) findViewById(R.id.imageView_full_size), new Callback() {
            @Override
            public void onSuccess() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

    }
}
