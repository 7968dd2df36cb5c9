/*
 * Lists payment providers for topping up the balance and opens the one the user picks.
 * sendProviders fetches the list off the main thread, parses it into Fills and hands it to the
 * inner FillBalanceAdapter. Each row shows a title and a logo loaded through a shared Picasso
 * instance. Tapping a row with an empty link shows a dialog with bill number, comment and notice,
 * and a non-empty link is opened in another app. The request subscription and the open dialog are
 * held in fields so they can be disposed or replaced.
 */
package com.evvadex.insplay.ui.activities.balance_activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.decorators.VerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.balance.Fills;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FillBalanceActivity extends AbsToolbarActivity {

    /**
     * The dialog now on screen, or null before the first one. createDialog replaces it, and its
     * close button cancels it.
     */
    AlertDialog mDialog;

    RecyclerView mRecyclerView;

    Disposable mDisposable;

    /**
     * Built on the first row bind and shared by every row and screen after it, so its threads are
     * started once.
     */
    private static Picasso sPicasso;

    private void createDialog(final Fills.Fill fill) {
        // Cancelling any earlier dialog first keeps at most one provider dialog on screen when
        // rows are tapped one after another.
        if (mDialog != null) {
            mDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.a_dialog_providers, null);

        TextView textView_number = view.findViewById(R.id.textView_number);
        TextView textView_notice = view.findViewById(R.id.textView_notice);
        TextView textView_comment = view.findViewById(R.id.textView_comment);
        View frame_close = view.findViewById(R.id.frame_close);

        textView_number.setText(fill.bill_num);
        textView_comment.setText(fill.comment);
        textView_notice.setText(fill.notice);

        // The listener reads the field at click time, and since mDialog is assigned below before
        // show, it refers to this dialog.
        frame_close.setOnClickListener(view1 -> mDialog.cancel());

        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void sendProviders() {
        mDisposable = new Request(this)
                .sendPaymentProviders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Gson gson = new GsonBuilder().create();
                    Fills fills = gson.fromJson(body.string(), Fills.class);

                    // An empty list still gets an adapter, and only the placeholder text is made
                    // visible.
                    if (fills.isEmpty()) {
                        findViewById(R.id.textView_empty).setVisibility(View.VISIBLE);
                    }

                    mRecyclerView.setAdapter(new FillBalanceAdapter(this, fills));

                    // The progress view is hidden on the success path here and on the error path
                    // below, including when parsing throws.
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> {
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    Utils.error(this, throwable);
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);

        setContentView(R.layout.activity_fill_balance);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Пополнение баланса");
        initViews();
        sendProviders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the success callback from touching the views of a destroyed activity.
        if (mDisposable != null) mDisposable.dispose();
    }

    /**
     * Inner, non-static class, so row clicks can call the activity's createDialog.
     */
    public class FillBalanceAdapter extends RecyclerView.Adapter<FillBalanceAdapter.RecyclerViewHolder> {

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            public TextView mTitle;
            public ImageView mImageViewLogo;
            public View mPressView;

            public RecyclerViewHolder(View itemView) {
                super(itemView);

                mTitle = itemView.findViewById(R.id.textView_title);
                mImageViewLogo = itemView.findViewById(R.id.imageView_logo);
                mPressView = itemView.findViewById(R.id.press);
            }
        }

        private Context mContext;

        private Fills mFills;

        public FillBalanceAdapter(Context context, Fills fills) {
            mContext = context;
            mFills = fills;
        }

        @Override
        public int getItemCount() {
            return mFills.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // position indexes straight into the parsed list. Holders are reused, so title, logo
            // and click listener are all set again on every bind.
            final Fills.Fill fill = mFills.get(position);

            holder.mTitle.setText(fill.title);

            // The Picasso instance is built once, on the first bind. Load failures are only
            // printed, and the logo view is not reset.
            if (sPicasso == null) {
                Picasso.Builder builder = new Picasso.Builder(mContext);
                builder.listener(new Picasso.Listener()
                {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e)
                    {
                        e.printStackTrace();
                    }
                });

                builder.downloader(new OkHttp3Downloader(mContext));
                sPicasso = builder.build();
            }
            sPicasso.load(fill.logo).into(holder.mImageViewLogo);

            holder.mPressView.setOnClickListener(view -> {
                // A null link makes the tap do nothing.
                if (fill.link != null) {
                    // An empty link means the provider is paid by bill details shown in a dialog
                    if (fill.link.equals("")) {
                        createDialog(fill);
                    }
                    else {
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // URI. The catch turns that into a toast.
                        try {
                            Uri uri = Uri.parse(fill.link);
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            Utils.toast(mContext, "Ошибка");
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself. The
            // parent is still passed so the row's layout params are applied.
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_item_fill_balance_activity,
                            parent, false));
        }
    }
}
