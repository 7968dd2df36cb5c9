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
 * Balance detail filter by account. The item id is the position.
 */
public class TypeSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mTypeList;

    public TypeSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTypeList = getTypeList();
    }

    private ArrayList<String> getTypeList(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Баланс");
        list.add("Доступно");
        return list;
    }

    @Override
    public int getCount() {
        return mTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypeList.get(position);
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

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mTypeList.get(position));

        return view;
    }
}
