/*
 * Binds a ChatFriendList into rows showing title, last message and a date formatted by
 * Utils.improveChatDateString. A status marker appears only for rows whose is_my_message and
 * status are both 0. Tapping a row posts a BalanceChatListFragmentAdapterClickEvent with the
 * item's thread and title via Provider.getInstance(), leaving what follows to the event's handler.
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
import com.evvadex.insplay.events.BalanceChatListFragmentAdapterClickEvent;
import com.evvadex.insplay.network.model.ChatFriendList;

public class BalanceChatListAdapter extends RecyclerView.Adapter<BalanceChatListAdapter.RecyclerViewHolder> {

    private Context                 mContext;

    private ChatFriendList mChatList;

    public BalanceChatListAdapter(Context context, ChatFriendList chatList){
        mContext = context;
        mChatList = chatList;
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder mHolder, final int position) {
        // Any exception during binding is printed and swallowed. Fields not reached before the
        // failure keep what the recycled holder showed for its previous row; its old click
        // listener is removed, so the row cannot open another row's thread.
        try {
            final ChatFriendList.ChatItem item = mChatList.get(position);
            mHolder.mDate.setText(Utils.improveChatDateString(item.date));
            mHolder.mTitle.setText(item.title);
            mHolder.mMessage.setText(item.last_message);
            // For example is_my_message 1 with status 0 hides the marker, as does status 1 with
            // is_my_message 0. The else branch is needed because a recycled holder may still show
            // the marker from an earlier row.
            if (item.is_my_message == 0 && item.status == 0) {
                mHolder.mStatusView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mStatusView.setVisibility(View.INVISIBLE);
            }
            // The listener is replaced on every successful bind, so a tap sends the thread and
            // title of the item captured here rather than of any row the holder showed before.
            mHolder.mPressView.setOnClickListener(view ->
                    Provider.getInstance().post(new BalanceChatListFragmentAdapterClickEvent(item.thread, item.title)));
        }catch (Exception e){
            e.printStackTrace();
            mHolder.mPressView.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.a_item_chat_friend_list, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Looks up each row's views once; the message text goes into the view with id textView_phone,
     * and the whole relative_layout view is the click target.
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
