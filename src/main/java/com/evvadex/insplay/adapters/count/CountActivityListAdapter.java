/*
 * Binds each Companies.Company to a row showing its profits through Utils.addScore, its amount
 * through Utils.addRouble and its logo loaded from company.logo, and opens EditOsagoActivity when
 * the row is tapped. Rows are inflated from a_item_count_osago_activity. The Picasso in sPicasso
 * is created on the first bind and then reused by every later bind of any instance of this
 * adapter. The tap hands the company's fields to the new activity as Intent extras, so that
 * activity depends on these key names.
 */
package com.evvadex.insplay.adapters.count;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Companies;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditOsagoActivity;
import com.squareup.picasso.Picasso;

public class CountActivityListAdapter extends RecyclerView.Adapter<CountActivityListAdapter.RecyclerViewHolder> {
    private Context mContext;
    private Companies mCompanies;
    /** One logo loader for all rows and lists: each Picasso keeps its own threads and cache. */
    private static Picasso sPicasso;

    public CountActivityListAdapter(Context context, Companies companies) {
        mContext = context;
        mCompanies = companies;
    }

    @Override
    public int getItemCount() {
        return mCompanies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

        // Read once per bind; the click listener captures this final reference, so a tap sends
        // this company's data without looking the position up again.
        final Companies.Company company = mCompanies.get(position);

        holder.mProfit.setText(Utils.addScore(company.profits));
        holder.mPrice.setText(Utils.addRouble(company.amount));

        // Lazy creation on the first bind; the builder takes the context of whichever adapter
        // binds first, and all later adapters share the result.
        if (sPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(mContext);
            // Load failures are only printed; nothing here sets a placeholder or error image.
            builder.listener((picasso, uri, exception) -> exception.printStackTrace());
            builder.downloader(new OkHttp3Downloader(mContext));
            sPicasso = builder.build();
        }
        // Loading into the holder's ImageView lets Picasso cancel an earlier request for the same
        // view when the holder is recycled.
        sPicasso.load(company.logo).into(holder.mImageViewLogo);

        holder.mPressView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, EditOsagoActivity.class);
            intent.putExtra("company_title", company.company);
            intent.putExtra("company_id", company.id);
            intent.putExtra("profits", company.profits);
            // This list always sends "empty" as true, alongside the company and location values of
            // the tapped row.
            intent.putExtra("empty", true);
            intent.putExtra("location_id", company.location_id);
            intent.putExtra("location_name", company.location_name);
            mContext.startActivity(intent);
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_count_osago_activity, parent, false));
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView mProfit;
        public TextView mPrice;
        public ImageView mImageViewLogo;

        public View mPressView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mProfit = (TextView) itemView.findViewById(R.id.textView_profit);
            mPrice = (TextView) itemView.findViewById(R.id.textView_price);
            mImageViewLogo = (ImageView) itemView.findViewById(R.id.imageView_logo);
            mPressView = itemView.findViewById(R.id.press);
        }
    }
}
