package com.evvadex.insplay.adapters.spinner.to;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

import java.util.ArrayList;

/**
 * Brake system types. The server stores brake_id as the position, so the order is fixed.
 */
public class BrakeSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mBrakeList;

    public BrakeSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mBrakeList = getBrakeList();
    }

    public static ArrayList<String> getBrakeList(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Гидравлическая");
        list.add("Пневматическая");
        list.add("Механическая");
        list.add("Комбинированная");
        return list;
    }

    @Override
    public int getCount() {
        return mBrakeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBrakeList.get(position);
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

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mBrakeList.get(position));

        return view;
    }
}
