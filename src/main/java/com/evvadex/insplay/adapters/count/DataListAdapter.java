/*
 * Shows each String of an ArrayList as one title row and, on tap, posts a
 * CountActivityAdapterClickEvent holding only the row's position through Provider.getInstance().
 * The event carries no text, so its receiver has to look the position up in the same list that was
 * passed to this adapter.
 */
package com.evvadex.insplay.adapters.count;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.CountActivityAdapterClickEvent;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.RecyclerViewHolder> {
    private Context mContext;
    private ArrayList<String> mList;

    public DataListAdapter(Context context, ArrayList<String> dataList) {
        mContext = context;
        mList = dataList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        try {
            // A position outside the list makes get throw; the catch prints it, and the holder
            // keeps its previous text and listener.
            holder.mTitle.setText(mList.get(position));
            holder.mPressView.setOnClickListener(v -> Provider.getInstance().post(
                    new CountActivityAdapterClickEvent(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_count_list_activity, parent, false));
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public View mPressView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.textView_title);

            mPressView = itemView.findViewById(R.id.press_view);
        }
    }
}
