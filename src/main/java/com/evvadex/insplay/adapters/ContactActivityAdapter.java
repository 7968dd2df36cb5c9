/*
 * Shows phone contacts from a Cursor, one row per cursor row. Each row shows the display name and
 * a number passed through Utils.eightToSeven. Tapping a row posts a
 * ContactActivityAdapterClickEvent with that number and name to the Provider singleton. Whatever
 * subscribes there decides the response. The cursor is shared state: every bind moves it to the
 * row's position before reading, and its row count is the item count.
 */
package com.evvadex.insplay.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.ContactActivityAdapterClickEvent;

public class ContactActivityAdapter extends RecyclerView.Adapter<ContactActivityAdapter.RecyclerViewHolder> {

    private Context mContext;
    private Cursor mCursor;

    public ContactActivityAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
        mContext = context;
    }

    @Override
    public ContactActivityAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_recycler, parent, false);
        return new ContactActivityAdapter.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactActivityAdapter.RecyclerViewHolder holder, int position) {
        // The cursor is one moving pointer, so it must be moved before each read. Without this, a
        // row would show whatever row the cursor was left on by the last bind.
        mCursor.moveToPosition(position);
        // Column indexes are looked up by name on each bind. The cursor must include Phone.NUMBER
        // and Phone.DISPLAY_NAME, because getColumnIndex returns -1 for a missing column.
        final String phone = Utils.eightToSeven(mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        final String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        holder.mName.setText(name);
        holder.mPhoneNumber.setText(phone);
        // phone and name are read now and captured, so the event carries this row's values even
        // after later binds have moved the cursor.
        holder.mPressView.setOnClickListener(v -> Provider.getInstance().post((new ContactActivityAdapterClickEvent(phone, name))));
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public View mPressView;
        public TextView mName;
        public TextView mPhoneNumber;

        public RecyclerViewHolder(View view) {
            super(view);

            mName = (TextView)view.findViewById(R.id.textView_name);
            mPhoneNumber = (TextView)view.findViewById(R.id.textView_phone);
            mPressView = view.findViewById(R.id.pressMenuframeLayout);
        }
    }

}
