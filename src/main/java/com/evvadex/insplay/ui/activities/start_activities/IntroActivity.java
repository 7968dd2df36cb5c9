/*
 * Shows a two-slide intro carousel built with the material intro screen library, each slide using
 * the intro background and button colours. Finishing the carousel simply closes the activity,
 * which returns control to whatever started it.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.max.insplay.R;

public class IntroActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set to the accent colour so that it matches the slides.
        getWindow().setStatusBarColor( getResources().getColor( R.color.colorAccent1 ));

        addSlide( new SlideFragmentBuilder()
                .backgroundColor( R.color.colorIntroBackground)
                .buttonsColor( R.color.colorIntroButton )
                .text("1")
                .build());

        addSlide( new SlideFragmentBuilder()
                .backgroundColor( R.color.colorIntroBackground)
                .buttonsColor( R.color.colorIntroButton )
                .text("2")
                .build());
    }

    /**
     * Closing here returns to the previous screen instead of starting another one.
     */
    @Override
    public void onFinish() {
        finish();
    }
}
