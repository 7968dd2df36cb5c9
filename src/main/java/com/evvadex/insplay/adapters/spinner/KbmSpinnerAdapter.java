/*
 * Offers a spinner of coefficient values starting at 0.5 and rising in steps of 0.05, each stored
 * as a BigDecimal and shown rounded to two decimals. The static getKbmList builds the sequence,
 * and other code can call it to get the same values. Item ids are positions.
 */
package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class KbmSpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    ArrayList<BigDecimal> mKbmList;

    public KbmSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mKbmList = getKbmList();
    }

    /**
     * Wraps a stepping double counter, so each BigDecimal holds the exact binary value of that
     * double, which only approximates the decimal step. The loop stops once the counter reaches
     * 2.05.
     */
    public static ArrayList<BigDecimal> getKbmList(){
        ArrayList<BigDecimal> kbmList = new ArrayList<>();
        double i;
        for (i = 0.5; i<2.05;i+=0.05) {
            kbmList.add(new BigDecimal(i));
        }
        return kbmList;
    }

    @Override
    public int getCount() {
        return mKbmList.size();
    }

    @Override
    public Object getItem(int position) {
        return mKbmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The values carry no id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView
        // The displayed text is rounded to scale 2 with HALF_EVEN, so a stored value slightly
        // above or below 0.55 shows as 0.55.
        if (view == null) {//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }

        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mKbmList.get(position).setScale(2, RoundingMode.HALF_EVEN).toString());

        return view;
    }
}
