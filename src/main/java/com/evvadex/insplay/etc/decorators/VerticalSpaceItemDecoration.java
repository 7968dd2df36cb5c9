package com.evvadex.insplay.etc.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Card lists: the same gap above the first row and below every row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public VerticalSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = mSpace;
        outRect.bottom = mSpace;
    }
}
