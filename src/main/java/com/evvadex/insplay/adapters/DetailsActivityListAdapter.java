/*
 * Shows a Details collection as a list of two-text rows, one per Details.Detail, with its segment
 * and its kv value. Rows have no listeners. Both the item count and the lookup by position go to
 * the Details object passed to the constructor.
 */
package com.evvadex.insplay.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.network.model.Details;

public class DetailsActivityListAdapter extends RecyclerView.Adapter<DetailsActivityListAdapter.RecyclerViewHolder> {

    private Context mContext;
    private Details mDetails;

    public DetailsActivityListAdapter(Context context, Details details) {
        mContext = context;
        mDetails = details;
    }

    @Override
    public DetailsActivityListAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_detail, parent, false);
        return new DetailsActivityListAdapter.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DetailsActivityListAdapter.RecyclerViewHolder holder, int position) {
        // The position indexes straight into mDetails, the same collection whose size sets
        // getItemCount.
        Details.Detail detail = mDetails.get(position);

        holder.mSegment.setText(detail.segment);
        holder.mCount.setText(detail.kv);
    }

    @Override
    public int getItemCount() {
        // Rows reflect mDetails as it is when they are bound. If the collection changes later, the
        // list only updates after one of this adapter's notify methods is called.
        return mDetails.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView mSegment;

        public TextView mCount;

        public RecyclerViewHolder(View view) {
            super(view);

            // The views are looked up once per holder, so rebinding only sets text.
            mSegment = (TextView)view.findViewById(R.id.textView_segment);
            mCount = (TextView)view.findViewById(R.id.textView_count);
        }
    }

}
