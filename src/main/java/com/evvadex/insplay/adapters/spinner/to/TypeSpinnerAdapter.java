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
 * Vehicle use; position 1 (personal) is the default. The server stores type_id as the position,
 * so the order is fixed.
 */
public class TypeSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mTypeList;

    public TypeSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTypeList = getTypeList();
    }

    public static ArrayList<String> getTypeList(){
        ArrayList<String> list = new ArrayList<>();
        list.add("Такси");
        list.add("Личная");
        list.add("Учебная езда");
        list.add("Перевозка опасных грузов");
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
