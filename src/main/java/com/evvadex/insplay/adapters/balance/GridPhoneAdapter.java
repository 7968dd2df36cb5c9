/*
 * Shows integers from the list as grid cells and, when a cell is tapped, posts a SendToPhoneEvent
 * with that cell's number via Provider.getInstance(); what happens next is left to whatever
 * handles the event.
 */
package com.evvadex.insplay.adapters.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.SendToPhoneEvent;

import java.util.ArrayList;

public class GridPhoneAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<Integer> mList;

    public GridPhoneAdapter(Context context, ArrayList<Integer> list){
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView is inflated; a reused cell gets new text and a new listener
        // below, so it never keeps the number it showed before.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.a_grid_phone_item, null);
        }
        ((TextView) view.findViewById(R.id.textView_count)).setText(String.valueOf(mList.get(position)));
        // The lambda reads mList at tap time, so if the list changed after binding, the posted
        // value is whatever sits at this position when the tap happens.
        view.findViewById(R.id.click).setOnClickListener( view1 ->
                Provider.getInstance().post(new SendToPhoneEvent(mList.get(position)))
        );
        return view;
    }
}
