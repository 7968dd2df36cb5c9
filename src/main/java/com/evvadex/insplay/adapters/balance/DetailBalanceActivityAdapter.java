/*
 * Shows balance history entries from a Details collection, one row per entry. Each row has an icon
 * chosen by type_id, a type label, a comment, a reformatted date and a signed, coloured amount.
 * Rows are inflated from a_item_balance_detail, and the icon, texts and amount color are all set
 * on every bind, so reused holders carry nothing over from an earlier row.
 */
package com.evvadex.insplay.adapters.balance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.model.balance.Details;

import java.util.HashMap;

public class DetailBalanceActivityAdapter extends RecyclerView.Adapter<DetailBalanceActivityAdapter.RecyclerViewHolder> {

    private Context mContext;
    private Details mDetails;

    HashMap<Integer, String> mEventHashMap = new HashMap<>();
    HashMap<Integer, String> mTypeHashMap = new HashMap<>();

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView mTypeTextView;
        TextView mDescTextView;
        TextView mAmountTextView;
        TextView mDateTextView;
        ImageView mTypeImageView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTypeTextView = (TextView) itemView.findViewById(R.id.textView_type);
            mDescTextView = (TextView) itemView.findViewById(R.id.textView_desc);
            mAmountTextView = (TextView) itemView.findViewById(R.id.textView_amount);
            mDateTextView = (TextView) itemView.findViewById(R.id.textView_date);
            mTypeImageView = (ImageView) itemView.findViewById(R.id.imageView_type);
        }
    }


    public DetailBalanceActivityAdapter(Context context, Details details) {
        mContext = context;
        mDetails = details;

        mEventHashMap.put(0, "Списание");
        mEventHashMap.put(1, "Пополнение");

        mTypeHashMap.put(0, "Баланс");
        mTypeHashMap.put(1, "Доступно");
    }

    @Override
    public int getItemCount() {
        return mDetails.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final Details.Detail detail = mDetails.get(position);
        // Only type_id 1 to 4 map to an icon. Any other value clears the image view, so a recycled
        // row does not keep the previous row's icon.
        switch (detail.type_id) {
            case 1:
                holder.mTypeImageView.setImageResource(R.drawable.smart);
                break;
            case 2:
                holder.mTypeImageView.setImageResource(R.drawable.card);
                break;
            case 3:
                holder.mTypeImageView.setImageResource(R.drawable.city);
                break;
            case 4:
                holder.mTypeImageView.setImageResource(R.drawable.name);
                break;
            default:
                holder.mTypeImageView.setImageDrawable(null);
                break;
        }
        holder.mTypeTextView.setText(detail.type);
        holder.mDescTextView.setText(detail.comment);
        // The raw created_at string is passed through Utils.improveChatDateString before display.
        holder.mDateTextView.setText(Utils.improveChatDateString(detail.created_at));
        // Positive amounts get green text and a leading plus, so 500 shows as "+500". Zero and
        // negative amounts use black and rely on String.valueOf for the sign, so -200 shows as
        // "-200" and 0 as "0".
        if (detail.amount > 0) {
            holder.mAmountTextView.setTextColor(Color.parseColor("#4CAF50"));
            holder.mAmountTextView.setText("+" + String.valueOf(detail.amount));
        } else {
            // The color is set in both branches because a recycled holder may still be green from
            // a positive row.
            holder.mAmountTextView.setTextColor(Color.parseColor("#000000"));
            holder.mAmountTextView.setText(String.valueOf(detail.amount));
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_item_balance_detail, parent, false);
        return new RecyclerViewHolder(v);
    }
}
