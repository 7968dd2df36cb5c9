/*
 * Shows the rows of a Cursor as title text and, on tap, posts one of two events through
 * Provider.getInstance(). Built with isCity true, it posts a CityActivityAdapterClickEvent with
 * the row's id and title; otherwise it posts a CountActivityAdapterClickEvent with only the
 * position. The adapter only reads the cursor it was given and never closes or replaces it, so its
 * caller owns the cursor's lifetime.
 */
package com.evvadex.insplay.adapters.count;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.CityActivityAdapterClickEvent;
import com.evvadex.insplay.events.CountActivityAdapterClickEvent;

@SuppressWarnings("ALL")
public class DataCursorAdapter extends RecyclerView.Adapter<DataCursorAdapter.RecyclerViewHolder> {
    private Context mContext;
    private Cursor mCursor;
    private boolean mIsCity;

    public DataCursorAdapter(Context context, Cursor cursor, boolean isCity) {
        mContext = context;
        mCursor = cursor;
        mIsCity = isCity;
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        try {
            // All binds share one cursor, so it has to be moved to this row before every read, or
            // the values of the last bound row would be shown.
            mCursor.moveToPosition(position);
            // Columns are looked up by name; if one is missing, getColumnIndex returns -1, the
            // read throws and the catch below leaves the row unbound.
            long id = mCursor.getLong(mCursor.getColumnIndex("id"));
            String title = mCursor.getString(mCursor.getColumnIndex("title"));
            holder.mTitle.setText(title);

            // id and title are read here and captured, so a city tap sends this row's values even
            // after the cursor has moved on.
            holder.mPressView.setOnClickListener(v -> {
                if (mIsCity)
                    Provider.getInstance().post(new CityActivityAdapterClickEvent(id, title));
                else
                    Provider.getInstance().post(new CountActivityAdapterClickEvent(position));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_count_list_activity, parent, false));
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public View mPressView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.textView_title);

            mPressView = itemView.findViewById(R.id.press_view);
        }
    }
}
