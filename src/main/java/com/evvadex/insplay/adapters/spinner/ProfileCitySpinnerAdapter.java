package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

/**
 * City spinner of the profile, over a CityTable cursor ("id", "title"). The item id is the city
 * id, sent as location_id.
 */
public class ProfileCitySpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Cursor mCursor;

    public ProfileCitySpinnerAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getString(mCursor.getColumnIndex("title"));
    }

    @Override
    public long getItemId(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getLong(mCursor.getColumnIndex("id"));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        mCursor.moveToPosition(position);

        if(view==null){
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCursor.getString(mCursor.getColumnIndex("title")));

        return view;
    }
}
