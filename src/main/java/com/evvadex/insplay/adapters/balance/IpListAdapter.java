/*
 * Lists IpOrder entries as contract cards in a RecyclerView, filling each card with organisation
 * name, bank, phone and email. An entry whose signed is 0 is covered by an overlay view and, when
 * tapped, only shows a toast. Any other signed value lets a tap post an IpListAdapterClickEvent
 * with the order id through Provider.getInstance().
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
import com.evvadex.insplay.events.IpListAdapterClickEvent;
import com.evvadex.insplay.network.model.balance.IpOrder;
import com.evvadex.insplay.network.model.balance.IpOrderList;

public class IpListAdapter extends RecyclerView.Adapter<IpListAdapter.RecyclerViewHolder> {

    private Context mContext;

    private IpOrderList mOrderList;

    public IpListAdapter(Context context, IpOrderList list){
        mContext = context;
        mOrderList = list;
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder mHolder, final int position) {
        final IpOrder item = mOrderList.get(position);
        mHolder.mTextViewTitle.setText(item.org_name);
        mHolder.mBankTextView.setText(item.bank);
        mHolder.mPhoneTextView.setText(item.phone);
        mHolder.mEmailTextView.setText(item.email);
        // Both branches set visibility because holders are recycled; without the else a signed row
        // could keep the overlay left by an unsigned one. INVISIBLE hides the overlay but keeps
        // its layout space.
        if(item.signed == 0){
            mHolder.mTransparentView.setVisibility(View.VISIBLE);
        }else{
            mHolder.mTransparentView.setVisibility(View.INVISIBLE);
        }
        // The listener closes over item, so signed is checked at tap time on the same object bound
        // here; for example signed 1 posts the event with item.id, while signed 0 shows the toast
        // and posts nothing.
        mHolder.mPressView.setOnClickListener( view -> {
            if(item.signed == 0){
                Utils.toast(mContext, "Договор не подписан");
            }else{
                Provider.getInstance().post(new IpListAdapterClickEvent(item.id));
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.a_item_contract, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflated layout, so each later bind only sets text,
     * visibility and the listener.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView mBankTextView, mPhoneTextView, mEmailTextView, mTextViewTitle;
        View mPressView, mTransparentView;

        public RecyclerViewHolder(View view) {
            super(view);
            mPressView = view.findViewById(R.id.click);
            mBankTextView = (TextView) view.findViewById(R.id.textView_bank);
            mPhoneTextView = (TextView) view.findViewById(R.id.textView_phone);
            mEmailTextView = (TextView) view.findViewById(R.id.textView_email);
            mTextViewTitle = (TextView) view.findViewById(R.id.textView_type);
            mTransparentView = view.findViewById(R.id.transparent_view);
        }
    }
}
