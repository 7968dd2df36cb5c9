/*
 * Binds a Friends collection to RecyclerView rows. Each row shows an avatar loaded by Picasso, the
 * contact name, a state indicator and a press area. Rows are inflated from item_friends_recycler
 * and filled by position. A tap posts a FriendsFragmentAdapterClickEvent with the friend's id
 * through the shared Provider instance, so the screen reacts through whatever listens there rather
 * than through a callback held by this adapter.
 */
package com.evvadex.insplay.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FriendsFragmentAdapterClickEvent;
import com.evvadex.insplay.network.model.Friends;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class FriendFragmentAdapter extends RecyclerView.Adapter<FriendFragmentAdapter.RecyclerViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the row count and contents follow this collection. It must not be
     * null, since getItemCount calls size on it.
     */
    private Friends mFriendList;

    public FriendFragmentAdapter(Context context, Friends friends) {
        mContext = context;
        mFriendList = friends;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView mAvatar;
        public TextView mName;
        public View mPressView;
        public View mImageViewState;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mAvatar = (ImageView) itemView.findViewById(R.id.friend_avatar_image);
            mName = (TextView) itemView.findViewById(R.id.textView_name);
            mPressView = itemView.findViewById(R.id.relative_layout);
            mImageViewState = itemView.findViewById(R.id.imageView_state);
        }
    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final Friends.Friend friend = mFriendList.get(position);

        // The same drawable serves as placeholder while loading and as fallback on failure, so a
        // recycled holder shows the default image rather than the previous friend's avatar until
        // the new one arrives.
        Picasso.with(mContext)
                .load(friend.s_img)
                .placeholder(R.drawable.empty_friend)
                .error(R.drawable.empty_friend)
                .into(holder.mAvatar, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        holder.mName.setText(friend.contact_name);

        // Only state 1 shows the indicator. Any other value hides it with INVISIBLE, which keeps
        // its space in the layout. Both branches set visibility because holders are reused.
        if (friend.state == 1) {
            holder.mImageViewState.setVisibility(View.VISIBLE);
        } else {
            holder.mImageViewState.setVisibility(View.INVISIBLE);
        }

        holder.mPressView.setTag(position);

        // The lambda captures this friend, so the posted id belongs to the row last bound to the
        // holder, not to the row that first created it.
        View.OnClickListener onClickListener = v -> {
            Provider.getInstance().post(new FriendsFragmentAdapterClickEvent(friend.id));
        };

        holder.mPressView.setOnClickListener(onClickListener);
    }

    @Override
    public FriendFragmentAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_recycler, parent, false);
        return new RecyclerViewHolder(v);
    }
}
