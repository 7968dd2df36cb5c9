/*
 * Renders a list of friend chat items as bubbles, working like ChatAdapter but reading
 * is_my_message to choose the side. getView reuses or inflates item_chat, then gives the text,
 * date and frame fresh layout params so a recycled view never keeps the previous row's alignment.
 * addItem appends to the shared list and triggers a redraw.
 */
package com.evvadex.insplay.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.model.FriendChat;

import java.util.ArrayList;

public class ChatFriendAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Stored by reference, so the adapter and the caller share one list. Items the caller adds
     * appear after notifyDataSetChanged.
     */
    ArrayList<FriendChat.Item> mChat;
    /**
     * Bubble frame width, set to 80 percent of the screen width in pixels and computed only once.
     * For example, a 720 px screen gives 576.
     */
    int itemWidth;
    private LayoutInflater mLayoutInflater;

    public ChatFriendAdapter(Activity activity, ArrayList<FriendChat.Item> chat) {
        mContext = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        mChat = chat;
        itemWidth = (int)(Utils.getDisplayMetrics(mContext).widthPixels * 0.8);
    }

    /**
     * Adds to the shared list, so the caller's list grows as well, then notifies the view to
     * redraw.
     */
    public void addItem(FriendChat.Item item){
         mChat.add(item);
         notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChat.size();
    }

    @Override
    public Object getItem(int position) {
        return mChat.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts if items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendChat.Item item = mChat.get(position);

        View view = convertView;

        if (view == null)
            view = mLayoutInflater.inflate(R.layout.item_chat, null);

        TextView chatTextView = (TextView) view.findViewById(R.id.textView_chat);
        TextView dateChatTextView = (TextView) view.findViewById(R.id.textView_date);
        View chatFrameView = view.findViewById(R.id.frame_chat);

        // One params object is shared by the text and date views, so both get the same gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                itemWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Margins are in pixels: 10 left, right and bottom, and none on top.
        frameLayoutParams.setMargins(10, 0, 10 ,10);

        // When is_my_message equals 1, the message gets white text on the right bubble, aligned
        // right. Any other value gives black text on the left bubble, aligned left.
        if (item.is_my_message == 1){
            chatTextView.setText(item.text);
            chatTextView.setTextColor(Color.parseColor("#ffffff"));
            dateChatTextView.setText(Utils.improveChatDateString(item.date));
            chatTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rectangle_chat_right));
            layoutParams.gravity = Gravity.RIGHT;
            frameLayoutParams.gravity = Gravity.RIGHT;
        } else {
            chatTextView.setText(item.text);
            chatTextView.setTextColor(Color.parseColor("#000000"));
            dateChatTextView.setText(Utils.improveChatDateString(item.date));
            chatTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rectangle_chat_left));
            layoutParams.gravity = Gravity.LEFT;
            frameLayoutParams.gravity = Gravity.LEFT;
        }

        // Applied on every call, so a recycled view always has its gravity and width reset.
        chatTextView.setLayoutParams(layoutParams);
        dateChatTextView.setLayoutParams(layoutParams);
        chatFrameView.setLayoutParams(frameLayoutParams);

        return view;

    }
}
