/*
 * Shows the user's friends in a RecyclerView whose adapter shares the mFriends list with this
 * fragment. loadFriends fetches one page by offset off the main thread, replaces or extends
 * mFriends, and refreshes the adapter. onResume asks for offset 0, and the scroll listener asks
 * for the next offset when the last row comes into view, with mLoadState holding off repeats. Row
 * clicks arrive as Otto events while the fragment is registered, between onCreateView and
 * onDestroyView. The add button checks the contacts permission before opening the contact list.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.FriendFragmentAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FriendsFragmentAdapterClickEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Friends;
import com.evvadex.insplay.ui.activities.ContactListActivity;
import com.evvadex.insplay.ui.activities.FriendProfileActivity;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Friend list, loaded page by page as the last row shows and reloaded on every resume. A friend
 * opens FriendProfileActivity; click_add opens the contacts to add one from.
 */
public class RootFriendFragment extends AbsToolbarFragment {

    /**
     * Request code that ties the permission request to its answer in onRequestPermissionsResult.
     */
    private static final int CONTACTS_CODE = 8;

    RecyclerView mRecyclerView;
    LinearLayoutManager mManager;
    FriendFragmentAdapter mAdapter;
    /**
     * The adapter holds this same object, so changes here show after notifyDataSetChanged. It is
     * never replaced, only cleared and refilled.
     */
    Friends mFriends = new Friends();
    /**
     * True while a page is loading, so scroll events do not ask for it twice.
     */
    boolean mLoadState;

    private void initViews() {
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new FriendFragmentAdapter(getContext(), mFriends);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // last row is visible: the row count is the offset of the next page
                if (((mManager.getItemCount() - 1) == mManager.findLastVisibleItemPosition())
                        && (!mLoadState)) {
                    loadFriends(mManager.getItemCount());
                }
            }
        });

        mView.findViewById(R.id.click_add).setOnClickListener(v -> openContacts());
    }

    /**
     * Offset 0 replaces the rows, any other offset appends its page to them.
     */
    private void loadFriends(int offset) {
        mLoadState = true;
        new Request(getContext()).sendFriends(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Friends friends = new GsonBuilder().create().fromJson(responseBody.string(), Friends.class);
                    if (offset == 0) {
                        mFriends.clear();
                    }
                    mFriends.addAll(friends);
                    mAdapter.notifyDataSetChanged();
                    // Reset only after the rows are in, so the next page cannot be asked for
                    // before this one is shown.
                    mLoadState = false;
                }, throwable -> {
                    Utils.error(getContext(), throwable);
                    // Reset on failure too; otherwise paging would stay blocked until a later load
                    // finished.
                    mLoadState = false;
                });
    }

    /**
     * ContactListActivity reads the device contacts, so READ_CONTACTS is asked for first.
     */
    private void openContacts() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getContext(), ContactListActivity.class));
        } else {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check; a
        // refusal does nothing.
        if (requestCode == CONTACTS_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getContext(), ContactListActivity.class));
        }
    }

    /**
     * Otto calls this only while the fragment is registered, from onCreateView until
     * onDestroyView.
     */
    @Subscribe
    public void onClickInAdapter(FriendsFragmentAdapterClickEvent event) {
        Intent intent = new Intent(getContext(), FriendProfileActivity.class);
        intent.putExtra("friend_id", event.getId());
        startActivity(intent);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_root_friend, null);

        setToolbarTitle("Друзья");
        initViews();

        // Any exception from register is dropped, so a failed registration does not stop the view
        // from being built.
        try {
            Provider.getInstance().register(this);
        } catch (Exception ignored) {}

        return mView;
    }

    /**
     * Also the first load; a friend added in ContactListActivity shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Offset 0 replaces the list, so returning to the screen drops the earlier pages and
        // starts again from the first.
        loadFriends(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Exceptions from unregister, such as for an instance that was never registered, are
        // dropped.
        try {
            Provider.getInstance().unregister(this);
        } catch (Exception ignored) {}
    }
}
