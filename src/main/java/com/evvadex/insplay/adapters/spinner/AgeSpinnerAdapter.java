/*
 * Supplies a spinner with four fixed text options, each pairing an age bracket around 22 years
 * with an experience bracket around 3 years. The list is built once in the constructor. Each row
 * shows its option text in the item_spinner_count_osago layout, and item ids are plain positions.
 */
package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

import java.util.ArrayList;

public class AgeSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mAgeList;

    public AgeSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mAgeList = getAgeList();
    }

    /**
     * Each adapter builds its own list, and the order of the add calls is the order in which the
     * spinner lists the options.
     */
    private ArrayList<String> getAgeList(){
        ArrayList list = new ArrayList();
        list.add("Возраст до 22 лет, стаж до 3 лет");
        list.add("Возраст старше 22 лет, стаж до 3 лет");
        list.add("Возраст до 22 лет, стаж свыше 3 лет");
        list.add("Возраст старше 22 лет, стаж свыше 3 лет");
        return list;
    }

    @Override
    public int getCount() {
        return mAgeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAgeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, because the options are bare strings with no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView

        if(view==null){//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mAgeList.get(position));

        return view;
    }
}
