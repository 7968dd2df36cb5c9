/*
 * A frame layout whose setCount writes text into a child TextView with id textView_count; its
 * onMeasure only defers to FrameLayout.
 */
package com.evvadex.insplay.ui.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.max.insplay.R;

public class GridViewItem extends FrameLayout{

    private int count;

    public GridViewItem(@NonNull Context context) {
        super(context);
    }

    public GridViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The child with id textView_count must already be inside this view, for example from inflated
     * XML. Otherwise findViewById returns null and setText throws. String.valueOf turns a null
     * argument into the text "null".
     */
    public void setCount(String text) {
        TextView textView = (TextView) findViewById(R.id.textView_count);
        textView.setText(String.valueOf(text));
    }
}
