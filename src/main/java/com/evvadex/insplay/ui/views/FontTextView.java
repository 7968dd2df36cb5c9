/*
 * A text view that starts with the regular Open Sans font and can switch between bold and regular
 * through setBold. The photo slot views use it for the "current/total" label, turning it bold when
 * the count is full.
 */
package com.evvadex.insplay.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    /**
     * Runs in every constructor, so each instance starts in the regular weight.
     */
    private void applyCustomFont() {
        final Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/openSans_regular.ttf");
        setTypeface(custom_font);
    }

    /**
     * Each call loads the chosen font file from assets again and replaces the whole typeface.
     */
    public void setBold(boolean isBold) {
        Typeface typeface;
        if (isBold) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/openSans_bold.ttf");
        } else {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/openSans_regular.ttf");
        }
        setTypeface(typeface);
    }
}
