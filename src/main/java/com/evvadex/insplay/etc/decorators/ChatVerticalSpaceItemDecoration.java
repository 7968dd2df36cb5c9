package com.evvadex.insplay.etc.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain lists: a gap between rows only, none after the last one.
 */
public class ChatVerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public ChatVerticalSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
            outRect.bottom = mSpace;
    }
}
