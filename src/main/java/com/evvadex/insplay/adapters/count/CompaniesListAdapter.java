/*
 * Shows each entry of a DetailsCompany as one row of title text and turns a tap on the row into a
 * CompaniesActivityAdapterClickEvent with that entry's title and id, posted through
 * Provider.getInstance(). The RecyclerView sizes the list with getItemCount, builds holders from
 * a_item_count_list_activity and calls onBindViewHolder for each position. Each bind replaces the
 * click listener, so a recycled holder reports the entry it currently shows.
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
import com.evvadex.insplay.events.CompaniesActivityAdapterClickEvent;
import com.evvadex.insplay.network.model.DetailsCompany;

public class CompaniesListAdapter extends RecyclerView.Adapter<CompaniesListAdapter.RecyclerViewHolder> {
    private Context mContext;
    private DetailsCompany mList;

    public CompaniesListAdapter(Context context, DetailsCompany dataList) {
        mContext = context;
        mList = dataList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // An exception while binding is printed and goes no further than this catch, so the row
        // keeps whatever the holder showed before.
        try {
            holder.mTitle.setText(mList.get(position).title);
            // The listener calls mList.get(position) when the row is tapped, not when it is bound,
            // so the event carries what the list holds at that position at tap time.
            holder.mPressView.setOnClickListener(v -> Provider.getInstance().post(
                    new CompaniesActivityAdapterClickEvent(mList.get(position).title,
                            mList.get(position).id)));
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
