/*
 * Shows the balance chat threads in a list fetched from the server, and opens ChatFriendActivity
 * for the thread the user taps. sendChatList runs the request on an IO thread and returns to the
 * main thread. There it parses the JSON body with Gson into ChatFriendList, installs a new adapter
 * and hides the progress view. The fragment is registered on the Provider bus only between
 * onCreateView and onDestroyView, and only then do adapter clicks and refresh events reach it. The
 * list is reloaded on creation, on every resume and on every refresh event.
 */
package com.evvadex.insplay.ui.fragments.tab_fragments.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.chat.BalanceChatListAdapter;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.events.BalanceChatListFragmentAdapterClickEvent;
import com.evvadex.insplay.events.RefreshFriendChatEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.ChatFriendList;
import com.evvadex.insplay.ui.activities.ChatFriendActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BalanceChatFragment extends Fragment {
    RecyclerView mRecyclerView;
    View mView;
    /**
     * Holds every pending request so that onDestroyView can dispose them with clear, which keeps
     * the container usable for the next view.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();

    private void sendChatList() {
            mDisposables.add(new Request(getContext())
                    .sendBalanceChatList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                                Gson gson = new GsonBuilder().create();
                                ChatFriendList chatFriendList = gson.fromJson(data.string(), ChatFriendList.class);
                                // A new adapter is built for each response, so the list is
                                // replaced wholesale rather than updated item by item.
                                mRecyclerView.setAdapter(new BalanceChatListAdapter(getContext(), chatFriendList));
                                mView.findViewById(R.id.progressView).setVisibility(View.INVISIBLE);
                            },
                            e -> Utils.error(getContext(), e)));
    }

    @Subscribe
    public void onClickInAdapter(BalanceChatListFragmentAdapterClickEvent event) {
        Intent chatIntent = new Intent(getContext(), ChatFriendActivity.class);
        // The thread from the click event travels under the key "thread"; ChatFriendActivity must
        // read the same key.
        chatIntent.putExtra("thread", event.getThread());
        startActivity(chatIntent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.a_fragment_inner_chat, null);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ChatVerticalSpaceItemDecoration decoration = new ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);


        //request
        sendChatList();

        // Registration comes after the request starts, so bus events posted earlier in this call
        // are not delivered here.
        Provider.getInstance().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Provider.getInstance().unregister(this);
        mDisposables.clear();
    }

    @Subscribe
    public void onRefreshList(RefreshFriendChatEvent event) {
        sendChatList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreateView, so the first display of the fragment sends two list
        // requests.
        sendChatList();
    }


    @Override
    public void onStop() {
        super.onStop();
        // The progress view reappears on stop, so it covers the old list until the reload after
        // the next resume hides it.
        mView.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
    }
}
