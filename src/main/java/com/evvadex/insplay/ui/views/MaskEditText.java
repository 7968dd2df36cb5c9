/*
 * A MaskedEditText that installs an editor-action listener in each constructor. The listener
 * returns false for every action, so the action counts as not consumed and TextView's default
 * handling of the keyboard action still runs.
 */
package com.evvadex.insplay.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

public class MaskEditText extends MaskedEditText {

    public MaskEditText(Context context) {
        super(context);

        // setOnEditorActionListener replaces any listener set earlier, including one the
        // superclass constructor may have set.
        this.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }

    public MaskEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }
}
