/*
 * Shows a fixed list of four insurance product cards, filling each one from its row position
 * rather than from a data set. onBindViewHolder picks a title, a description string, a background
 * drawable and button labels for the position, along with a product id that the click listeners
 * capture. The open button starts an activity chosen by that id, and the show button opens
 * DetailActivity with the id. The expand area toggles the description between two and a hundred
 * lines. getItemCount has to stay in step with the cases of the position switch.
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
import com.evvadex.insplay.ui.activities.ChooseCascoActivity;
import com.evvadex.insplay.ui.activities.ChooseLatActivity;
import com.evvadex.insplay.ui.activities.DetailActivity;
import com.evvadex.insplay.ui.activities.count_activities.CountOsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditVzrActivity;
import com.squareup.picasso.Picasso;

public class CategoryFragmentAdapter extends RecyclerView.Adapter<CategoryFragmentAdapter.RecyclerViewHolder> {

    /**
     * Used for resources, for Picasso and for startActivity, so it must be able to start
     * activities, such as an Activity.
     */
    private Context mContext;

    public CategoryFragmentAdapter(Context context){
        mContext = context;
    }

    /**
     * Looks up the card's views once for each inflated item, so binding does no lookups. The
     * fields are public so the adapter can set them directly.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTextView;
        public TextView mDescriptionTextView;
        public TextView mOpenTextView;
        public TextView mShowTextView;
        public View mPressOpen;
        public View mPressShow;
        public View mPressExpand;
        public ImageView mImageViewExpand;
        public View mBackground;
        public ImageView mBackgroundImage;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mNameTextView = (TextView) itemView.findViewById(R.id.textView_name);
            mDescriptionTextView= (TextView) itemView.findViewById(R.id.textView_description);
            mOpenTextView = (TextView) itemView.findViewById(R.id.textView_open);
            mShowTextView = (TextView) itemView.findViewById(R.id.textView_show);
            mPressOpen = itemView.findViewById(R.id.frame_open);
            mPressShow = itemView.findViewById(R.id.frame_show);
            mPressExpand = itemView.findViewById(R.id.expand_view);
            mImageViewExpand = (ImageView) itemView.findViewById(R.id.imageView_expand);
            mBackground = itemView.findViewById(R.id.frame_title);
            mBackgroundImage = (ImageView) itemView.findViewById(R.id.imageView_background);

        }
    }

    @Override
    public CategoryFragmentAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives correct layout params, and false leaves attaching the view to
        // RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category,parent,false);
        return new RecyclerViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // These defaults remain only when the default branch runs.
        String name = "";
        String description = "";
        // Product id: 1 - OSAGO, 2 - TO, 3 - CASKO, 4 - LAT, 5 - VZR
        final int action;

        int backgroundImageResource = 0;

        // Each branch assigns action exactly once, which lets it stay final so the lambdas below
        // can capture it. For example, position 3 yields action 5.
        switch (position){
            case 0:
                name = "ОСАГО";
                action = 1;
                backgroundImageResource = R.drawable.osago_image;
                description = mContext.getResources().getString(R.string.osago_description);

                holder.mOpenTextView.setText("ОФОРМИТЬ");
                holder.mShowTextView.setText("СЕГМЕНТ");
                // Every branch sets the show label's visibility because holders are recycled: a
                // holder bound at position 0 would otherwise still show the label when rebound at
                // position 1.
                holder.mShowTextView.setVisibility(View.VISIBLE);
                break;
            case 1:
                name = "Диагностическая карта";
                action = 2;
                backgroundImageResource = R.drawable.to_image;
                description = mContext.getResources().getString(R.string.to_description);

                holder.mOpenTextView.setText("КУПИТЬ");
                holder.mShowTextView.setVisibility(View.GONE);
                break;
            case 2:
                name = "КАСКО";
                action = 3;
                backgroundImageResource = R.drawable.casko;
                description = mContext.getResources().getString(R.string.casko_description);

                holder.mOpenTextView.setText("ОФОРМИТЬ");
                holder.mShowTextView.setVisibility(View.GONE);
                break;
            case 3:
                name = "ВЗР";
                action = 5;
                backgroundImageResource = R.drawable.vzr_image;
                description = mContext.getResources().getString(R.string.vzr_description);

                holder.mOpenTextView.setText("ОФОРМИТЬ");
                holder.mShowTextView.setText("ПОДРОБНЕЕ");
                holder.mShowTextView.setVisibility(View.VISIBLE);
                break;
            default:
                // Any other position gets -1, which no case of the open listener matches, so the
                // open button does nothing. The background resource stays 0 and is still passed to
                // Picasso.
                action = -1;
        }

        Picasso.with(mContext).load(backgroundImageResource).into(holder.mBackgroundImage);
        holder.mNameTextView.setText(name);
        holder.mDescriptionTextView.setText(description);

        // Registered on every bind, so a recycled holder's listener is replaced and reads this
        // position's action.
        holder.mPressOpen.setOnClickListener(v -> {
            switch (action){
                case 1:
                    mContext.startActivity(new Intent(mContext, CountOsagoActivity.class));
                    break;
                case 2:
                    Intent intent = new Intent(mContext, EditToActivity.class);
                    // Only this product passes the "empty" flag, set to true.
                    intent.putExtra("empty", true);
                    mContext.startActivity(intent);
                    break;
                case 3:
                    mContext.startActivity(new Intent(mContext, ChooseCascoActivity.class));
                    break;
                case 4:
                    mContext.startActivity(new Intent(mContext, ChooseLatActivity.class));
                    break;
                case 5:
                    mContext.startActivity(new Intent(mContext, EditVzrActivity.class));
                    break;
            }
        });

        holder.mPressExpand.setOnClickListener(v -> {
            // The current max lines serve as the state: 2 becomes 100, and any other value becomes
            // 2.
            holder.mDescriptionTextView.setMaxLines(holder.mDescriptionTextView.getMaxLines() == 2 ?
                100 : 2);
            // A fresh view has no tag, so it counts as collapsed. On the first tap the tag goes
            // from null to false, then the arrow becomes up and the tag becomes true.
            if (holder.mImageViewExpand.getTag() == null)
                holder.mImageViewExpand.setTag(false);
            if ((boolean)holder.mImageViewExpand.getTag()) {
                holder.mImageViewExpand.setImageResource(R.drawable.down);
                holder.mImageViewExpand.setTag(false);
            }
            else {
                holder.mImageViewExpand.setImageResource(R.drawable.up);
                holder.mImageViewExpand.setTag(true);
            }
        });

        // Sends the captured action as "product_id", so position 0 sends 1 and position 3 sends 5.
        holder.mPressShow.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("product_id", action);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at four to match positions 0 to 3 in onBindViewHolder. A higher count would reach
        // the default branch.
        return 4;
    }



}
