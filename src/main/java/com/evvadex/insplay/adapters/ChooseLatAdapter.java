/*
 * Lists products from a ChooseLat collection, one row per item. Each row shows the title, the
 * price formatted through Utils.addRouble, and the description. Tapping either of two frames opens
 * EditLatActivity with the item's title as the "product" extra and "empty" set to true. The expand
 * view folds or unfolds the description between 2 and 100 lines. It picks the arrow icon from the
 * current line limit rather than from a stored tag. Both the row count and the item lookup go to
 * the same ChooseLat instance, so each position indexes straight into it.
 */
package com.evvadex.insplay.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.model.ChooseLat;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditLatActivity;

public class ChooseLatAdapter extends RecyclerView.Adapter<ChooseLatAdapter.RecyclerViewHolder> {

    private Context mContext;
    private ChooseLat mChooseLat;

    public ChooseLatAdapter(Context context, ChooseLat chooseLat) {
        mContext = context;
        mChooseLat = chooseLat;
    }

    @Override
    public ChooseLatAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_choose_lat, parent, false);
        return new ChooseLatAdapter.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChooseLatAdapter.RecyclerViewHolder holder, int position) {

        // The item is final so the click lambdas below capture this row's product. Because
        // listeners are replaced on every bind, a recycled holder always opens the product it
        // currently shows.
        final ChooseLat.Lat lat = mChooseLat.get(position);

        holder.mProduct.setText(lat.title);
        holder.mPrice.setText(Utils.addRouble(lat.price));
        holder.mDescription.setText(lat.description);

        // frame_open and frame_description start the same activity with the same extras.
        holder.mFirstPressView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, EditLatActivity.class);
            intent.putExtra("product",lat.title);
            intent.putExtra("empty", true);
            mContext.startActivity(intent);
        });

        holder.mSecondPressView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, EditLatActivity.class);
            intent.putExtra("product", lat.title);
            intent.putExtra("empty", true);
            mContext.startActivity(intent);
        });

        holder.mExpandView.setOnClickListener(v -> {
            // Exactly 2 lines unfolds to 100 and shows the up arrow. Any other value folds back to
            // 2 with the down arrow, so the icon always follows the line limit.
            if (holder.mDescription.getMaxLines() == 2){
                holder.mDescription.setMaxLines(100);
                holder.mImageViewExpand.setImageResource(R.drawable.up);

            } else {
                holder.mDescription.setMaxLines(2);
                holder.mImageViewExpand.setImageResource(R.drawable.down);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count must agree with mChooseLat.get in onBindViewHolder. A size larger than the
        // data it can return would fail when that row is bound.
        return mChooseLat.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView mDescription;
        public TextView mPrice;
        public TextView mProduct;
        public View mFirstPressView;
        public View mSecondPressView;
        public View mExpandView;
        public ImageView mImageViewExpand;

        public RecyclerViewHolder(View view) {
            super(view);
            mDescription = (TextView)view.findViewById(R.id.textView_description);
            mProduct = (TextView)view.findViewById(R.id.textView_name);
            mPrice = (TextView)view.findViewById(R.id.textView_price);
            mFirstPressView = view.findViewById(R.id.frame_open);
            mSecondPressView = view.findViewById(R.id.frame_description);
            mExpandView = view.findViewById(R.id.expand_view);
            mImageViewExpand = (ImageView)view.findViewById(R.id.imageView_expand);
        }
    }

}
