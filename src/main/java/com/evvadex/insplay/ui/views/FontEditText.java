/*
 * An edit text that applies the regular Open Sans font from the app assets in every constructor.
 * This covers views built in code and views inflated from XML.
 */
package com.evvadex.insplay.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) {
        super(context);
        applyCustomFont();
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    /**
     * A new Typeface is loaded from assets each time a view is constructed.
     */
    private void applyCustomFont() {
        final Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/openSans_regular.ttf");
        setTypeface(custom_font);
    }
}
