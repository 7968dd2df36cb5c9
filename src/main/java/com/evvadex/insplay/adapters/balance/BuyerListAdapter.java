/*
 * Shows buyers as rows with a name and a balance_rate value. A tap on a row's press area posts a
 * BuyerActivityAdapterEvent with that buyer's id through the Provider bus. The list given to the
 * constructor is held by reference, so changes to it appear only after the owner notifies the
 * adapter.
 */
package com.evvadex.insplay.adapters.balance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.BuyerActivityAdapterEvent;
import com.evvadex.insplay.network.model.balance.Buyers;

import java.util.ArrayList;

public class BuyerListAdapter extends RecyclerView.Adapter<BuyerListAdapter.RecyclerViewHolder> {

    private Context mContext;
    private ArrayList<Buyers.Buyer> mBuyers;

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView mTextViewName;
        TextView mTextViewCount;
        View mPressView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewName = (TextView) itemView.findViewById(R.id.textView_buyer);
            mTextViewCount = (TextView) itemView.findViewById(R.id.textView_count);
            mPressView = itemView.findViewById(R.id.press);
        }
    }

    public BuyerListAdapter(Context context, ArrayList<Buyers.Buyer> buyers) {
        mContext = context;
        mBuyers = buyers;
    }

    @Override
    public int getItemCount() {
        return mBuyers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final Buyers.Buyer buyer = mBuyers.get(position);
        holder.mTextViewName.setText(buyer.name);
        // String.valueOf gives text for whatever type balance_rate has. If it is an int, passing
        // it straight to setText would select the setText(int) overload, which looks the number up
        // as a string resource id.
        holder.mTextViewCount.setText(String.valueOf(buyer.balance_rate));
        // The listener is replaced on each bind and captures this buyer, so a reused holder posts
        // the id of the buyer it shows now.
        holder.mPressView.setOnClickListener(v -> Provider.getInstance().post(new BuyerActivityAdapterEvent(buyer.id)));

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buyer_list, parent, false);
        return new RecyclerViewHolder(v);
    }
}
