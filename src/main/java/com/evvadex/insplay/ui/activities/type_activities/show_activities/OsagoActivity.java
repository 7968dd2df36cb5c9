/*
 * Shows a saved OSAGO order fetched from the server and adds a popup link to the order's chat.
 * onCreate sets up the views and then calls loadOrder. loadOrder reads the order id from the
 * intent, requests the order off the main thread, parses the JSON with Gson on the main thread and
 * passes it to handleOrder. handleOrder fills the text fields, adds one block per licence and
 * routes each photo through getPhotoView, using item_count to choose between the fixed photo slots
 * and a licence block. The subscription is held in mDisposable and released in onDestroy.
 */
package com.evvadex.insplay.ui.activities.type_activities.show_activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.views.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OsagoActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Stays 0 when the intent has no "order_id" extra; it is also passed to ChatActivity.
     */
    private int mOrderId = 0;
    /**
     * Number of licence blocks added so far. Block n is stored at index n - 1 of mLicenceViewList.
     */
    private int mCount;

    private TextView mDateTextView;
    private TextView mEditTextName;
    private TextView mEditTextPhone;
    private TextView mEditTextEmail;
    private TextView mEditTextComment;
    private TextView mEditTextTONumber;

    PopupWindow mPopupWindow;
    /**
     * True for 500 ms after the popup is dismissed. It is volatile because a Timer thread clears
     * it.
     */
    volatile boolean mNoMenu;
    Disposable mDisposable;

    private ViewGroup mAddLayout;

    /**
     * Only written in the shown code: true until handleOrder has filled the screen.
     */
    boolean mLoading = true;

    private ArrayList<View> mLicenceViewList = new ArrayList<>();
    /**
     * Maps a photo's image_order (0 to 5) to a fixed PhotoView id for the main photos.
     */
    Map<Integer, Integer> mPhotoIdMap = new HashMap<>();
    /**
     * Maps image_order (0 or 1) to a PhotoView id inside each inflated licence block.
     */
    Map<Integer, Integer> mPhotoLicenceIdMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so that inflated views pick it up.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_osago);
        super.onCreate(savedInstanceState);
        checkTitle();
        // The maps and view fields must be ready before loadOrder, because handleOrder reads them.
        initLists();
        initViews();
        loadOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dots_view:

                showPopup();

                break;

        }
    }

    private void checkTitle() {
        // The company label set from the extra is later replaced by company_name from the server.
        setToolbarTitle("ОСАГО");
        if (getIntent().hasExtra("company_title")) {
            ((TextView) findViewById(R.id.textView_company)).setText(getIntent().getStringExtra("company_title"));
        }
    }

    private void initLists() {
        mPhotoIdMap.put(0, R.id.photoView0);
        mPhotoIdMap.put(1, R.id.photoView1);
        mPhotoIdMap.put(2, R.id.photoView2);
        mPhotoIdMap.put(3, R.id.photoView3);
        mPhotoIdMap.put(4, R.id.photoView4);
        mPhotoIdMap.put(5, R.id.photoView5);

        mPhotoLicenceIdMap.put(0, R.id.photoViewLicence0);
        mPhotoLicenceIdMap.put(1, R.id.photoViewLicence1);
    }

    private void initViews() {
        mDateTextView = (TextView) findViewById(R.id.textView_date);
        mDateTextView.setText(Utils.getTomorrowDate());
        mEditTextName = (TextView) findViewById(R.id.editText_name);
        mEditTextPhone = (TextView) findViewById(R.id.editText_phone);
        mEditTextEmail = (TextView) findViewById(R.id.editText_email);
        mEditTextComment = (TextView) findViewById(R.id.editText_comment);
        mEditTextTONumber = (TextView) findViewById(R.id.textView_to_number);
        mAddLayout = (ViewGroup) findViewById(R.id.add_lauout);
        findViewById(R.id.dots_view).setOnClickListener(this);


    }

    private void loadOrder() {
        // Read before the hasExtra check. Without the extra no request is sent and only a toast is
        // shown.
        mOrderId = this.getIntent().getIntExtra("order_id", 0);
        if (this.getIntent().hasExtra("order_id")) {
            // The second argument is 1, the same product id that showPopup passes to the chat.
            mDisposable = new Request(this).sendOrder(mOrderId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> {
                        Gson gson = new GsonBuilder().create();
                        OrderOsago orderOsago = gson.fromJson(body.string(), OrderOsago.class);
                        handleOrder(orderOsago);
                    }, error -> Utils.error(this, error));
        } else {
            Utils.toast(this, "Ошибка");
        }
    }

    private void handleOrder(OrderOsago orderOsago) {
        ((TextView) findViewById(R.id.textView_company)).setText(orderOsago.company_name);
        ((TextView) findViewById(R.id.textView_city)).setText(orderOsago.location_name);
        ((TextView) findViewById(R.id.textView_status)).setText(orderOsago.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(orderOsago.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(orderOsago.bonus));

        mEditTextName.setText(orderOsago.name);
        mEditTextPhone.setText((orderOsago.phone));
        mEditTextEmail.setText(orderOsago.email);
        mEditTextComment.setText(orderOsago.comment);
        mEditTextTONumber.setText(orderOsago.dk_number);

        mDateTextView.setText(orderOsago.date);

        ArrayList<OrderOsago.Photo> photo_list = orderOsago.photo_list;

        ArrayList<OrderOsago.Photo> licence_photo_list = orderOsago.licence_photo_list;

        // Main photos carry item_count -1. Each failure is caught per photo, so an unknown
        // image_order skips only that photo.
        for (OrderOsago.Photo photo : photo_list) {
            try {
                getPhotoView(photo.image_order, photo.item_count).setPhoto(photo);
            } catch (Exception e) {

            }
        }

        // Licence blocks must exist before their photos are placed, because getPhotoView finds
        // them in mLicenceViewList.
        int licence_count = orderOsago.licence_count;

        for (int i = 0; i < licence_count; i++) {
            addLicenceView();
        }

        for (OrderOsago.Photo photo : licence_photo_list) {
            try {
                getPhotoView(photo.image_order, photo.item_count).setPhoto(photo);
            } catch (Exception e) {

            }

        }

        // A value of 1 hides the whole licence container, including the blocks just added.
        if (orderOsago.multidrive == 1) {
            findViewById(R.id.add_lauout).setVisibility(View.GONE);
        }

        if (orderOsago.is_owner == 1) {
            findViewById(R.id.owner_hide_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.owner_hide_view).setVisibility(View.VISIBLE);
        }

        // The progress view is hidden and mLoading cleared only after every field and photo has
        // been filled.
        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;


    }

    private void addLicenceView() {
        // Incremented first so the first block is 1. On the third call, both of the block's
        // PhotoViews get item count 3, the heading gets the suffix " 3", and getPhotoView(ord, 3)
        // reads index 2.
        mCount++;
        // Inflated without a parent, then attached to mAddLayout below.
        View addView = LayoutInflater.from(this).inflate(R.layout.a_include_licence_osago, null);
        for (Map.Entry<Integer, Integer> entry : mPhotoLicenceIdMap.entrySet()) {
            ((PhotoView) addView.findViewById(entry.getValue())).setItemCount(mCount);
        }
        TextView textName = (TextView) addView.findViewById(R.id.add_licence_text_name);
        if (mCount == 1) {
            textName.setText("Водительское удостоверение");
        } else {
            textName.setText("Водительское удостоверение " + mCount);
        }
        mLicenceViewList.add(addView);
        mAddLayout.addView(addView);
    }

    /**
     * For example, (4, -1) returns photoView4 from the activity, and (1, 2) returns
     * photoViewLicence1 inside the second block. An ord missing from the map gives null, and
     * unboxing it throws NullPointerException.
     */
    private PhotoView getPhotoView(int ord, int item_count) {

        if (item_count == -1) {
            return (PhotoView) findViewById(mPhotoIdMap.get(ord));
        } else {
            return (PhotoView) mLicenceViewList.get(item_count - 1).findViewById(mPhotoLicenceIdMap.get(ord));
        }
    }

    private void showPopup() {

        // A tap on the dots view outside the open popup dismisses it, which sets mNoMenu, so that
        // same click only dismisses and returns. After 500 ms a tap builds a new PopupWindow.
        if ((mPopupWindow != null) && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        } else {
            View layout = LayoutInflater.from(this).inflate(R.layout.a_popup_order_show, null);
            mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.findViewById(R.id.menu_messages).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                Intent intent = new Intent(this, ChatActivity.class);
                // Opens the chat for this order with product id 1.
                intent.putExtra("order_id", mOrderId);
                intent.putExtra("product_id", 1);
                startActivity(intent);
            });

            // Briefly block reopening so the click that dismissed the popup doesn't show it again
            mPopupWindow.setOnDismissListener(() -> {
                mNoMenu = true;
                // A new Timer is created on every dismiss and cancelled once it fires. The flag is
                // cleared on the timer's thread, not the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mNoMenu = false;
                        timer.cancel();
                    }
                }, 500);

            });


            // With a background drawable set, touches outside the popup dismiss it, and that runs
            // the dismiss listener.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops handleOrder from running after destruction. It is null when no request was sent.
        if (mDisposable != null) mDisposable.dispose();
    }
}
