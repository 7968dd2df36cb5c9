/*
 * Shows orders as cards in a RecyclerView, each with a product label and order number, the
 * company, the name and the date. The state given to the constructor sets how every card behaves.
 * In mode 0 each card shows a delete control, and tapping the card opens an edit screen. In any
 * other mode a tap opens a read-only screen. A delete sends a removal request off the main thread.
 * On a successful reply the order is dropped from the shared OrderList and its row is animated
 * away.
 */
package com.evvadex.insplay.adapters.orders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderList;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditCascoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditLatActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditOsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.CascoActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.LatActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.OsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.ShowKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.ToActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.RecyclerViewHolder> {

    /**
     * Used to build the removal request, to show the error toast and to start the screen for a
     * tapped order.
     */
    Context mContext;

    /**
     * Held by reference as passed in, so a successful delete removes the order from the caller's
     * OrderList object as well.
     */
    OrderList mOrderList;

    /**
     * Mode flag: 0 shows and wires the delete control and opens edit screens; any other value
     * opens show screens and sets no delete action.
     */
    int mState;

    public OrderListAdapter(Context context, OrderList orderList, int state){
        mContext = context;
        mOrderList = orderList;
        mState = state;
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

        // Both listeners below capture this order object rather than a position, because a
        // position can go stale once other rows are removed.
        final OrderList.Order order = mOrderList.get(position);

        // This product code picks both the label text and which pair of screens a tap can open.
        int type = order.product;

        if(mState == 0) {
            holder.mDeleteView.setVisibility(View.VISIBLE);

            // Each bind replaces the listener left from the order this holder showed before, so a
            // recycled row deletes only its current order.
            holder.mDeleteView.setOnClickListener(v -> {
                // The request runs on the io scheduler and its result is handled on the main
                // thread, because the handler changes the list and notifies the RecyclerView.
                new Request(mContext)
                        .sendOrderRemove(order.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                responseBody -> {
                                    // The body is read as text and parsed with Gson into Success.
                                    // The row is removed only when the success flag is true; a
                                    // false reply leaves the list unchanged and shows no message.
                                    Success success = new GsonBuilder().create().fromJson(responseBody.string(),Success.class);
                                    if(success.success) {
                                        // The order's index now, as earlier removals may have
                                        // shifted it since this row was bound.
                                        int index = mOrderList.indexOf(order);
                                        mOrderList.remove(index);
                                        notifyItemRemoved(index);
                                        // Rows after the removed one shift up by one, so they are
                                        // rebound to refresh the positions they show. For example,
                                        // removing index 2 of 5 leaves 4 rows, and the former
                                        // index 3 is rebound as index 2.
                                        notifyItemRangeChanged(index, getItemCount());
                                    }
                                },
                                throwable -> {
                                    // Any error signalled by the request only shows this toast;
                                    // the order stays in the list.
                                    Utils.toast(mContext, "Ошибка");
                                }
                        );
            });
        }

        // For example, product 3 with id 42 shows the text returned by Utils.getType(3) followed
        // by " #42".
        holder.mTypeTextView.setText(Utils.getType(type) + " #" + order.id);

        holder.mCompanyTextView.setText(order.company);
        holder.mNameTextView.setText(order.name);
        holder.mDateTextView.setText(order.date);


        // The tap listener is set again on every bind, so it uses the type and id of the order
        // currently bound.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = null;
            // Product codes 1, 2, 3, 4 and 6 each map to a pair of screens: the edit screen when
            // mState is 0, the show screen otherwise. Other products have no screen to open.
            switch (type){
                case 1:
                    if(mState == 0) {
                        intent = new Intent(mContext, EditOsagoActivity.class);
                    } else {
                        intent = new Intent(mContext, OsagoActivity.class);
                    }
                    break;

                case 2:
                    if(mState == 0) {
                        intent = new Intent(mContext, EditToActivity.class);
                    } else {
                        intent = new Intent(mContext, ToActivity.class);
                    }
                    break;

                case 3:
                    if(mState == 0) {
                        intent = new Intent(mContext, EditCascoActivity.class);
                    } else {
                        intent = new Intent(mContext, CascoActivity.class);
                    }
                    break;

                case 4:
                    if(mState == 0) {
                        intent = new Intent(mContext, EditLatActivity.class);
                    } else {
                        intent = new Intent(mContext, LatActivity.class);
                    }
                    break;

                case 6:
                    if(mState == 0) {
                        intent = new Intent(mContext, EditKbmActivity.class);
                    } else {
                        intent = new Intent(mContext, ShowKbmActivity.class);
                    }
                    break;
            }
            // A product code with no case in the switch leaves intent null, so the tap does
            // nothing.
            if (intent == null) return;
            // The opened screen receives the order id under order_id, and empty is set to false.
            intent.putExtra("order_id", order.id);
            intent.putExtra("empty", false);
            mContext.startActivity(intent);
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout's size parameters resolve against it.
        return new RecyclerViewHolder(LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.a_item_order, parent, false));
    }

    /**
     * Looks up the card's child views once per holder, so binding a row does not repeat
     * findViewById.
     */
    static public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView mTitleView;
        TextView mTypeTextView;
        TextView mNameTextView;
        TextView mCompanyTextView;
        TextView mDateTextView;

        View mDeleteView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mDeleteView = itemView.findViewById(R.id.view_delete);
            mTitleView = itemView.findViewById(R.id.imageView_background);
            mTypeTextView = itemView.findViewById(R.id.textView_type);
            mNameTextView = itemView.findViewById(R.id.textView_name);
            mCompanyTextView = itemView.findViewById(R.id.textView_company);
            mDateTextView = itemView.findViewById(R.id.textView_date);
        }
    }

}
