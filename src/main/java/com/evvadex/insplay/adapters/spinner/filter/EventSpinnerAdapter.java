package com.evvadex.insplay.adapters.spinner.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

import java.util.ArrayList;

/**
 * Balance detail filter by event: debit (0) or top-up (1), as Details.Detail.event.
 */
public class EventSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mEventList;

    public EventSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mEventList = getEventList();
    }

    private ArrayList<String> getEventList(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Списание");
        list.add("Пополнение");
        return list;
    }

    @Override
    public int getCount() {
        return mEventList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view==null){
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mEventList.get(position));

        return view;
    }
}
