/*
 * Loads a list of services from the network and lets the user pick one, returning it to the
 * calling activity. onCreate only starts loadServices; the reply replaces mServices, hides the
 * progress view and then sets up the RecyclerView, whose ServiceAdapter reads mServices directly.
 * Tapping an item puts its id and title in the result intent with RESULT_OK and finishes.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.decorators.ChatVerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.Services;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ServiceActivity extends AbsToolbarActivity {

    private RecyclerView mRecyclerView;
    /**
     * Starts as an empty Services instance and is replaced by the parsed reply; the adapter uses
     * its get and size.
     */
    Services mServices = new Services();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_service_list);

        super.onCreate(savedInstanceState);

        setToolbarTitle("Список услуг");

        loadServices();

    }

    /**
     * Called only after the services have loaded, so the adapter is attached once the data is in
     * place.
     */
    private void initViews() {
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);

        float margin = getResources().getDimension(R.dimen.item_card_margin);
        ChatVerticalSpaceItemDecoration itemDecoration = new ChatVerticalSpaceItemDecoration((int)margin);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setAdapter(new ServiceAdapter());

    }

    /**
     * Runs on the io scheduler and handles the reply on the main thread, since it touches views;
     * on failure Utils.error gets the exception and the progress view stays visible.
     */
    private void loadServices() {
        new Request(this)
                .sendServices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    mServices = gson.fromJson(responseBody.string(), Services.class);
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    initViews();
                },e -> Utils.error(this, e));
    }

    /**
     * Binds each entry of mServices to a row; the position maps straight to the index in
     * mServices.
     */
    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.RecyclerViewHolder>{

        // создает новый view для новой ячейки списка (вызывается layout manager'ом)
        @Override
        public ServiceAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_item_service_list_activity, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {

            holder.mTitle.setText(mServices.get(position).title);
            // The listener captures this position, so the tapped row's id and title go into the
            // result under the keys id and title.
            holder.mPressView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("id", mServices.get(position).id);
                intent.putExtra("title", mServices.get(position).title);
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the current mServices.
            return mServices.size();
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder{

            public TextView mTitle;
            public View mPressView;

            public RecyclerViewHolder(View v) {
                super(v);

                mTitle = (TextView) v.findViewById(R.id.textView_title);
                mPressView = v.findViewById(R.id.press_view);

            }
        }
    }
}
