/*
 * Binds a ChatList into chat rows with title, last message and a date formatted by
 * Utils.improveChatDateString. A status marker shows only when is_player and status are both 0.
 * Tapping a row posts an OrderChatListFragmentAdapterClickEvent carrying the item's id and
 * product_id via Provider.getInstance().
 */
package com.evvadex.insplay.adapters.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.OrderChatListFragmentAdapterClickEvent;
import com.evvadex.insplay.network.model.ChatList;

public class OrderChatListAdapter extends RecyclerView.Adapter<OrderChatListAdapter.RecyclerViewHolder> {

    private Context                 mContext;

    private ChatList mChatList;

    public OrderChatListAdapter(Context context, ChatList chatList){
        mContext = context;
        mChatList = chatList;
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder mHolder, final int position) {
        // An exception anywhere in binding is printed and swallowed, so the steps after the
        // failure are skipped and those views keep what the recycled holder showed before,
        // including its earlier click listener.
        try {
            final ChatList.ChatItem item = mChatList.get(position);
            mHolder.mDate.setText(Utils.improveChatDateString(item.date));
            mHolder.mTitle.setText(item.title);
            mHolder.mMessage.setText(item.last_message);
            // For example is_player 0 and status 0 shows the marker, while either one nonzero
            // hides it. Both branches set visibility so that recycled holders are reset.
            if (item.is_player == 0 && item.status == 0) {
                mHolder.mStatusView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mStatusView.setVisibility(View.INVISIBLE);
            }
            mHolder.mPressView.setOnClickListener(view ->
                    Provider.getInstance().post(new OrderChatListFragmentAdapterClickEvent(item.id, item.product_id)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.a_item_chat_list, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Uses the same view ids as the friend-list row, but its layout is inflated from
     * a_item_chat_list by onCreateViewHolder.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public View mPressView, mStatusView;
        public TextView mTitle, mMessage, mDate;

        public RecyclerViewHolder(View view) {
            super(view);
            mStatusView = view.findViewById(R.id.imageView_status);
            mTitle = (TextView) view.findViewById(R.id.textView_name);
            mMessage = (TextView) view.findViewById(R.id.textView_phone);
            mDate = (TextView) view.findViewById(R.id.textView_date);
            mPressView = view.findViewById(R.id.relative_layout);
        }
    }
}
