/*
 * Supplies a spinner with two fixed card-type labels, built once when the adapter is created. Each
 * label is shown as text in the item_spinner_count_osago layout, and item ids are the positions.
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

public class CardTypeSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<String> mCardList;

    public CardTypeSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mCardList = getCardList();
    }

    /**
     * The first label added is position 0 and the second is position 1, so the spinner's selected
     * index follows this order.
     */
    private ArrayList<String> getCardList(){
        ArrayList list = new ArrayList();
        list.add("ЛАТ мини");
        list.add("Супер ОСАГО");
        return list;
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // No label has an id of its own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView
        if(view==null){//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCardList.get(position));

        return view;
    }
}
