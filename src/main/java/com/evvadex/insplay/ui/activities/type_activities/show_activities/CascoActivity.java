/*
 * Shows an existing order of product 3 read-only: onCreate sets the title, maps photo slots to
 * view IDs, finds the views, then requests the order whose ID came in the intent. The JSON reply
 * is parsed with Gson into OrderOsago on the main thread, and handleOrder fills the text fields,
 * adds one licence block per licence_count, places each photo and hides the progress view. A dots
 * button opens a popup whose single item opens chat for this order, with mNoMenu and a short timer
 * stopping the closing tap from reopening it.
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

public class CascoActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * Keys are the photo slot (image_order), values are view IDs: main slots in the activity
     * layout, licence slots inside each inflated licence block.
     */
    Map<Integer, Integer> mPhotoIdMap, mPhotoLicenceIdMap;
    boolean mLoading = true;

    /**
     * Number of licence blocks added so far; the newest block's 1-based index, which getPhotoView
     * turns back into a list position with itemCount - 1.
     */
    private int mCount;
    /**
     * Blocks in the order they were added, so position i holds block i + 1.
     */
    private ArrayList<View> mLicenceViewList = new ArrayList<>();
    private TextView mDateTextView, mEditTextName, mEditTextPhone, mEditTextEmail, mEditTextComment;
    private ViewGroup mAddLayout;
    private int mOrderId = 0;
    PopupWindow mPopupWindow;
    /**
     * Volatile because the Timer thread clears it while the main thread reads it.
     */
    volatile boolean mNoMenu;
    /**
     * Set only when the order request is sent; otherwise it stays null.
     */
    Disposable mDisposable;

    public CascoActivity() {
        mPhotoIdMap = new HashMap<>();
        mPhotoLicenceIdMap = new HashMap<>();
    }

    private void checkTitle() {
        setToolbarTitle("КАСКО");
        if (getIntent().hasExtra("company_title"))
            ((TextView) findViewById(R.id.textView_company)).setText(getIntent().getStringExtra("company_title"));
    }

    /**
     * Six main slots (0-5) and two licence slots (0-1); any other image_order has no entry and
     * handleOrder's catch skips that photo.
     */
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
        // Placeholder date; a loaded order replaces it with order.date.
        mDateTextView.setText(Utils.getTomorrowDate());

        mEditTextName = (TextView) findViewById(R.id.editText_name);
        mEditTextPhone = (TextView) findViewById(R.id.editText_phone);
        mEditTextEmail = (TextView) findViewById(R.id.editText_email);
        mEditTextComment = (TextView) findViewById(R.id.editText_comment);

        mAddLayout = (ViewGroup) findViewById(R.id.add_lauout);

        findViewById(R.id.dots_view).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme comes before setContentView so the inflated views use it, and the layout is in
        // place before the base class's onCreate runs.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_casco);

        super.onCreate(savedInstanceState);

        checkTitle();
        initLists();
        initViews();
        // Runs last because its callback writes to the views and reads the maps set up above.
        loadOrder();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dots_view:
                showPopup();
                break;
        }
    }

    private void showPopup() {
        // A tap on the dots button while the popup is open first dismisses it, setting mNoMenu;
        // that same tap then reaches here within 500 ms and is dropped instead of reopening the
        // menu.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.a_popup_order_show, null);
        // A fresh popup is inflated on every open, sized to its content.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupView.findViewById(R.id.menu_messages).setOnClickListener(view -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(CascoActivity.this, ChatActivity.class);
            intent.putExtra("order_id", mOrderId);
            intent.putExtra("product_id", PRODUCT_CASCO);
            startActivity(intent);
        });

        // Briefly blocks reopening so the tap that dismissed the popup does not show it again
        mPopupWindow.setOnDismissListener(() -> {
            // The timer's task runs once after 500 ms, clears the flag, and cancel() ends the
            // timer thread.
            mNoMenu = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mNoMenu = false;
                    timer.cancel();
                }
            }, 500);
        });

        // A background drawable is set together with outside-touchable so that a tap outside
        // closes the popup.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
    }

    private void loadOrder() {
        // Defaults to 0; without the extra no request is sent, only the error toast shows and the
        // progress view stays up.
        mOrderId = getIntent().getIntExtra("order_id", 0);
        if (getIntent().hasExtra("order_id"))
            mDisposable = new Request(this).sendOrder(mOrderId, PRODUCT_CASCO)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                                Gson gson = new GsonBuilder().create();
                                // The CASCO reply is parsed into the OrderOsago model; request
                                // failures go to Utils.error.
                                OrderOsago orderOsago = gson.fromJson(responseBody.string(), OrderOsago.class);
                                handleOrder(orderOsago);
                            },
                            throwable -> Utils.error(CascoActivity.this, throwable));
        else Utils.toast(this, "Ошибка");
    }

    private void handleOrder(OrderOsago order) {
        ((TextView) findViewById(R.id.textView_city)).setText(order.location_name);
        ((TextView) findViewById(R.id.textView_status)).setText(order.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(order.bonus));

        mEditTextName.setText(order.name);
        mEditTextPhone.setText(order.phone);
        mEditTextEmail.setText(order.email);
        mEditTextComment.setText(order.comment);
        mDateTextView.setText(order.date);

        // item_count -1 marks a main photo; any other value is the licence block it belongs to.
        ArrayList<OrderOsago.Photo> photos = order.photo_list, licencePhotos = order.licence_photo_list;

        for (OrderOsago.Photo item : photos)
            try {
                // A failing lookup (unknown slot or block index) is swallowed so the remaining
                // photos are still placed.
                getPhotoView(item.image_order, item.item_count).setPhoto(item);
            } catch (Exception e) {
            }

        int licenceCount = order.licence_count;
        // Blocks must exist before the licence photo loop, since getPhotoView indexes
        // mLicenceViewList; a photo with item_count above licence_count is skipped by the catch.
        for (int i = 0; i < licenceCount; i++) {
            addLicenceView();
        }

        for (OrderOsago.Photo item : licencePhotos)
            try {
                getPhotoView(item.image_order, item.item_count).setPhoto(item);
            } catch (Exception e) {
            }

        if (order.multidrive == 1)
            findViewById(R.id.add_lauout).setVisibility(View.GONE);

        if (order.is_owner == 1)
            findViewById(R.id.owner_hide_view).setVisibility(View.GONE);
        else
            findViewById(R.id.owner_hide_view).setVisibility(View.VISIBLE);

        // Reached only on a successful load, so on error the progress view stays visible.
        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * Sent both with the order request and in the chat intent.
     */
    private static final int PRODUCT_CASCO = 3;

    private void addLicenceView() {
        // E.g. the third call makes mCount 3, labels the block "Водительское удостоверение 3",
        // tags both licence PhotoViews with 3 and stores the block at position 2.
        mCount++;
        View addedView = LayoutInflater.from(this).inflate(R.layout.a_include_licence_osago, null);

        for (Map.Entry<Integer, Integer> entry : mPhotoLicenceIdMap.entrySet()) {
            ((PhotoView) addedView.findViewById(entry.getValue())).setItemCount(mCount);
        }

        TextView textName = (TextView) addedView.findViewById(R.id.add_licence_text_name);
        // The first block's label has no number.
        if (mCount == 1)
            textName.setText("Водительское удостоверение");
        else
            textName.setText("Водительское удостоверение " + mCount);

        mLicenceViewList.add(addedView);
        mAddLayout.addView(addedView);
    }

    // itemCount -1 refers to the main photos; otherwise it is the 1-based licence block index
    private PhotoView getPhotoView(int imageOrder, int itemCount) {
        // getPhotoView(1, -1) finds photoView1 in the activity; getPhotoView(0, 2) finds
        // photoViewLicence0 in the second block, at list position 1.
        if (itemCount == -1)
            return (PhotoView) findViewById(mPhotoIdMap.get(imageOrder));
        else
            return (PhotoView) mLicenceViewList.get(itemCount - 1).findViewById(mPhotoLicenceIdMap.get(imageOrder));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late reply from writing to the destroyed activity's views.
        if (mDisposable != null) mDisposable.dispose();
    }
}
