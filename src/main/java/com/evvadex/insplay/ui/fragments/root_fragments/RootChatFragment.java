/*
 * Builds the messages screen. Two tab fragments and their titles go into a TabViewPagerAdapter, a
 * ViewPager shows them, a TabLayout is bound to the pager, and then each tab gets the adapter's
 * custom view.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.max.insplay.R;
import com.evvadex.insplay.adapters.TabViewPagerAdapter;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;
import com.evvadex.insplay.ui.fragments.tab_fragments.chat.BalanceChatFragment;
import com.evvadex.insplay.ui.fragments.tab_fragments.chat.OrderChatFragment;

import java.util.ArrayList;

/**
 * Chat lists in two tabs: the order chats and the buyer chats.
 */
public class RootChatFragment extends AbsToolbarFragment {

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the root element of the XML are
        // ignored.
        mView = inflater.inflate(R.layout.fragment_root_chat, null);

        setToolbarTitle("Сообщения");

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        fragmentList.add(new OrderChatFragment());
        titleList.add("Заявки");
        fragmentList.add(new BalanceChatFragment());
        titleList.add("Покупатели");

        // The lists are set before setAdapter, because the adapter's lists start out null.
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getChildFragmentManager(), getContext());
        adapter.setFragmentList(fragmentList, titleList);
        ViewPager viewPager = mView.findViewById(R.id.viewPager);
        // The adapter was built with getChildFragmentManager, so the tab fragments are nested in
        // this one and go away with it.
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = mView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the adapter's titles, so the custom views must
        // be set after it or they would be replaced.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        return mView;
    }
}
