/*
 * Shows a fixed list of three insurance options and opens EditCascoActivity for the one the user
 * taps. Each row takes a title from the switch and a description from string resources. Two tap
 * targets on each row, the description frame and the open frame, build the same intent: a "notice"
 * extra chosen by position, plus "empty" set to true. A third target folds or unfolds the
 * description between 2 and 100 lines and swaps the arrow icon. The arrow state is kept as a
 * boolean in the ImageView's tag.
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
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditCascoActivity;

public class ChooseCascoAdapter extends RecyclerView.Adapter<ChooseCascoAdapter.RecyclerViewHolder> {

    private Context mContext;

    public ChooseCascoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at three to match cases 0 to 2 in onBindViewHolder. A larger count
        // would bind rows that keep the empty defaults below.
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // These empty defaults stay in place for any position that the switch does not handle.
        String name = "";
        String description = "";

        switch (position) {
            case 0:
                name = "ПОЛНОЕ КАСКО";
                description = mContext.getResources().getString(R.string.full_casco);
                break;
            case 1:
                name = "КАСКО С ФРАНШИЗОЙ";
                description = mContext.getResources().getString(R.string.casco_with);
                break;
            case 2:
                name = "УГОН/ТОТАЛ";
                description = mContext.getResources().getString(R.string.ugon_total);
                break;
        }

        holder.mNameTextView.setText(name);
        holder.mDescriptionTextView.setText(description);

        // The lambda captures the final position. Listeners are set again on every bind, so a
        // recycled holder opens the option for its current row, not the row it showed before.
        holder.mPressFrame.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, EditCascoActivity.class);
            switch (position) {
                case 0:
                    intent.putExtra("notice", "Полное каско");
                    break;
                case 1:
                    intent.putExtra("notice", "Каско с франшизой");
                    break;
                case 2:
                    intent.putExtra("notice", "Угон-тотал");
                    break;
            }

            // "empty" is true on every path, whichever option was chosen.
            intent.putExtra("empty", true);
            mContext.startActivity(intent);
        });

        // This gives the same result as tapping the description frame. Only the view that receives
        // the tap differs.
        holder.mPressOpen.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, EditCascoActivity.class);
            switch (position) {
                case 0:
                    intent.putExtra("notice", "Полное каско");
                    break;
                case 1:
                    intent.putExtra("notice", "Каско с франшизой");
                    break;
                case 2:
                    intent.putExtra("notice", "Угон-тотал");
                    break;
            }
            intent.putExtra("empty", true);
            mContext.startActivity(intent);
        });

        holder.mPressExpand.setOnClickListener(v -> {

            // The current limit sets the direction: exactly 2 lines unfolds to 100, and any other
            // value folds back to 2.
            holder.mDescriptionTextView.setMaxLines(holder.mDescriptionTextView.getMaxLines() == 2 ? 100 : 2);

            // A freshly inflated arrow has no tag. It is seeded as false (folded) here because the
            // unboxing cast below would throw on null.
            if (holder.mImageViewExpand.getTag() == null) {
                holder.mImageViewExpand.setTag(false);
            }

            // A tag of true means the up arrow is showing. Each tap shows the opposite arrow and
            // stores the opposite value. For example, the first tap goes from null to false, then
            // shows up and stores true.
            if ((boolean)holder.mImageViewExpand.getTag()) {
                holder.mImageViewExpand.setImageResource(R.drawable.down);
                holder.mImageViewExpand.setTag(false);
            }else {
                holder.mImageViewExpand.setImageResource(R.drawable.up);
                holder.mImageViewExpand.setTag(true);
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_choose_casco, parent, false);
        return new RecyclerViewHolder(v);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public View mPressFrame;
        public TextView mNameTextView;
        public TextView mDescriptionTextView;
        public View mPressOpen;
        public View mPressExpand;
        public ImageView mImageViewExpand;

        public RecyclerViewHolder(View view) {
            super(view);

            // The views are looked up once per holder, so binding does not repeat findViewById for
            // each row.
            mPressFrame = view.findViewById(R.id.frame_description);
            mNameTextView = (TextView)view.findViewById(R.id.textView_name);
            mDescriptionTextView = (TextView)view.findViewById(R.id.textView_description);

            mPressOpen = view.findViewById(R.id.frame_open);
            mPressExpand = view.findViewById(R.id.expand_view);
            mImageViewExpand = (ImageView)view.findViewById(R.id.imageView_expand);
        }
    }

}
