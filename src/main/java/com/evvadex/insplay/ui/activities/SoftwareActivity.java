/*
 * Lists the names from a fixed string array in a vertical RecyclerView. onCreate applies the theme
 * and layout, calls super, and sets the title. initViews then attaches a linear layout manager, a
 * spacing decoration and an inner adapter. The adapter reads the enclosing activity's array by
 * position.
 */
package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

public class SoftwareActivity extends AbsToolbarActivity {

    /**
     * The array order is the display order; the adapter counts and binds straight from it, so
     * adding a name here adds a row.
     */
    String mSoftware[] = {"Retrofit", "Otto", "RxJava", "MaterialEditText", "Picasso", "CircleImageView", "MaskedEditText",
            "Material Calendar View", "Pusher Java Client", "Firebase", "Retrolambda", "OkHttp 3 Downloader"};

    /**
     * Init views.
     */
    private void initViews() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(SoftwareActivity.this));
        // getDimension returns pixels as a float, and the cast truncates, for example 8.75 becomes
        // 8.
        recyclerView.addItemDecoration(new ChatVerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin)));
        recyclerView.setAdapter(new SoftwareAdapter());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_software);

        super.onCreate(savedInstanceState);

        setToolbarTitle("Используемое ПО");
        initViews();

    }

    /**
     * A non-static inner class, so it can read mSoftware of the enclosing activity.
     */
    class SoftwareAdapter extends RecyclerView.Adapter<SoftwareAdapter.RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with false applies its layout params while leaving attachment to
            // the RecyclerView.
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_software, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.mTitle.setText(mSoftware[position]);
        }

        @Override
        public int getItemCount() {
            return mSoftware.length;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            public TextView mTitle;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                // The lookup runs once per holder, so binding only sets text.
                mTitle = (TextView) itemView.findViewById(R.id.textView_title);
            }
        }
    }

}
