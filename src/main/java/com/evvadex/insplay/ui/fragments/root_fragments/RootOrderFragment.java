/*
 * Builds the orders screen. Three OrderListFragment tabs, one per state, go into a
 * TabViewPagerAdapter on a ViewPager, with a TabLayout bound to it and custom tab views. The
 * fragment arguments then pick which tab is shown first.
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
import com.evvadex.insplay.ui.fragments.tab_fragments.order.OrderListFragment;

import java.util.ArrayList;

/**
 * Orders by state in three tabs: 0 drafts, 1 sent, 2 to pay. The arguments show_orders and
 * show_pay (MainActivity's extras) open tab 1 and tab 2. Each tab reloads itself on
 * OrderStateChangeEvent.
 */
public class RootOrderFragment extends AbsToolbarFragment {

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_root_order, null);

        setToolbarTitle("Заявки");

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        // Each tab is the same list class built for state 0, 1 or 2, so the fragment at each
        // position must match the title at the same position.
        fragmentList.add(OrderListFragment.newInstance(0));
        titleList.add("Черновики");
        fragmentList.add(OrderListFragment.newInstance(1));
        titleList.add("Отправленные");
        fragmentList.add(OrderListFragment.newInstance(2));
        titleList.add("К оплате");

        // The lists are set before setAdapter, because the adapter's lists start out null.
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getChildFragmentManager(), getContext());
        adapter.setFragmentList(fragmentList, titleList);
        ViewPager viewPager = mView.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = mView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after setupWithViewPager, which rebuilds the tabs from the adapter
        // titles and would drop them.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // Arguments can be null, as when MainActivity's intent had no extras, and then tab 0
        // (drafts) stays selected. If both flags are true, show_orders wins.
        Bundle args = getArguments();
        if (args != null && args.getBoolean("show_orders")) {
            // Set after setAdapter, because before it the ViewPager has no pages to select.
            viewPager.setCurrentItem(1);
        } else if (args != null && args.getBoolean("show_pay")) {
            viewPager.setCurrentItem(2);
        }

        return mView;
    }
}
