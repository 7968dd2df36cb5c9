/*
 * Supplies the fragments and custom tab views for a tabbed ViewPager from two parallel lists set
 * after construction. setFragmentList must be called before the pager asks for a count, a page or
 * a tab view, because both lists start null. The lists are matched by index, so title i labels
 * fragment i and both need the same length.
 */
package com.evvadex.insplay.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.max.insplay.R;

import java.util.ArrayList;

public class TabViewPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ArrayList<Fragment> mFragmentList;
    private ArrayList<String> mTitleList;


    public TabViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;

    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public View getTabView(int position) {
        // Inflates with a null parent, so no container's layout params are applied to the tab view
        // here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_item_tab, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tabTextView);
        tvTitle.setText(mTitleList.get(position));

        return view;
    }

    public void setFragmentList(ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
        mFragmentList = fragmentList;
        mTitleList = titleList;
    }
}
