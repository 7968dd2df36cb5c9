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
 * Fuel types. The server stores fuel_id as the position, so the order is fixed.
 */
public class FuelSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mFuelList;

    public FuelSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mFuelList = getFuelList();
    }

    public static ArrayList<String> getFuelList(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Бензин");
        list.add("Дизельное топливо");
        list.add("Сжатый газ");
        list.add("Сжиженный газ");
        list.add("Без топлива");
        return list;
    }

    @Override
    public int getCount() {
        return mFuelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFuelList.get(position);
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

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mFuelList.get(position));

        return view;
    }
}
