/*
 * Presents integer prices as tappable rows. Each row shows the price passed through Utils.addBat,
 * and a tap posts a GetPriceAdapterClickEvent with the raw price through the Provider bus. The
 * list given to the constructor is held by reference and drives the row count directly.
 */
package com.evvadex.insplay.adapters.balance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.GetPriceAdapterClickEvent;

import java.util.ArrayList;

public class GetPriceAdapter extends RecyclerView.Adapter<GetPriceAdapter.RecyclerViewHolder> {

    private Context mContext;
    private ArrayList<Integer> mPriceList;

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView mPriceTextView;
        public View mPressView;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mPriceTextView = (TextView) itemView.findViewById(R.id.textView_price);
            mPressView = itemView.findViewById(R.id.view_click);
        }
    }

    public GetPriceAdapter(Context context, ArrayList<Integer> prices){
        mContext = context;
        mPriceList = prices;
    }

    @Override
    public int getItemCount() {
        return mPriceList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The Integer is unboxed here, so a null entry in the list would throw a
        // NullPointerException during bind.
        final int price = mPriceList.get(position);
        // The view shows the formatted text, while the event below carries the plain int, so
        // listeners receive the number itself rather than the display string.
        holder.mPriceTextView.setText(Utils.addBat(String .valueOf(price)));
        // price is captured on each bind, so a reused holder posts the price it currently
        // displays.
        holder.mPressView.setOnClickListener(v -> {
            Provider.getInstance().post(new GetPriceAdapterClickEvent(price));
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price, parent, false);
        return new RecyclerViewHolder(v);
    }
}
