/*
 * Lists the rows of a Cursor in a spinner, one spinner row per cursor row, drawn in
 * item_spinner_count_osago. The title column gives the text and the id column gives the item ids.
 * Every accessor repositions the cursor before reading, since the cursor holds a single current
 * row shared by all of them.
 */
package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;

public class CitySpinnerAdapter extends BaseAdapter {



    public final static String TYPE_NAME_KEY= "type_name";

    private Context mContext;//контекст приложения

    private LayoutInflater mInflater;

    private Cursor mCursor;

    public CitySpinnerAdapter(Context context, Cursor cursor){
        mCursor = cursor;
        mContext = context;

        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The count follows whatever rows the cursor holds, so the cursor must still be open
        // whenever the spinner asks.
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        // Returns the title string rather than a row object, so callers get text here while the
        // numeric id comes from getItemId.
        return mCursor.getString(mCursor.getColumnIndex("title"));
    }

    @Override
    public long getItemId(int position) {
        mCursor.moveToPosition(position);
        // Reads the id column as a long after the move; for example, position 2 returns the third
        // row's id.
        return mCursor.getLong(mCursor.getColumnIndex("id"));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView

        // The cursor is positioned first, so fresh and recycled views both get this row's title.
        mCursor.moveToPosition(position);

        if(view==null){//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCursor.getString(mCursor.getColumnIndex("title")));

        return view;
    }



}
