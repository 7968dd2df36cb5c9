/*
 * Shows one order's diagnostic-card details. onCreate themes the screen, sets its layout, binds
 * the views and loads the label lists and a category cursor. loadOrder then fetches the order
 * named by the "order_id" extra off the main thread. handleOrder receives the parsed OrderTO,
 * fills the text views, turns numeric ids into labels through the lists and the City and Category
 * tables, and hides the progress view. A dots button opens a popup menu that leads to the chat for
 * the same order.
 */
package com.evvadex.insplay.ui.activities.type_activities.show_activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.spinner.to.BrakeSpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.to.FuelSpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.to.TypeSpinnerAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderTO;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToActivity extends AbsToolbarActivity implements View.OnClickListener {

    /**
     * These three lists are indexed directly by the order's brake, fuel and type ids in
     * handleOrder.
     */
    ArrayList<String> mFuelList;
    ArrayList<String> mBrakeList;
    ArrayList<String> mTypeList;
    /**
     * Opened in initViews, read by handleOrder and closed only in onDestroy, so it stays open for
     * the activity's lifetime.
     */
    Cursor mCategoryCursor;

    /**
     * Set on the UI thread by the dismiss listener and cleared on a Timer thread, hence volatile.
     */
    volatile boolean mNoMenu;
    /**
     * Holds the order request so onDestroy can cancel it.
     */
    Disposable mDisposable;
    PopupWindow mPopupWindow;

    private TextView mFirstName;
    private TextView mSecondName;
    private TextView mThirdName;
    private TextView mEmail;
    private TextView mPhone;
    private TextView mYear;
    private TextView mMark;
    private TextView mModel;
    private TextView mVin;
    private TextView mRegNumber;
    private TextView mRun;
    private TextView mMarkTire;
    private TextView mDate;
    private TextView mSerial;
    private TextView mNumber;
    private TextView mWho;
    private TextView mDateTo;
    private TextView mComment;
    private TextView mStatus;
    private TextView mBrake;
    private TextView mType;
    private TextView mCity;
    private TextView mFuel;
    private TextView mCategory;
    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_to);
        // setContentView runs before super.onCreate and initViews, so every view looked up
        // afterwards already exists.
        super.onCreate(savedInstanceState);
        setToolbarTitle("Диагностическая карта");
        initViews();
        loadOrder();
    }

    /**
     * Returns the cursor already placed on its first row; the caller owns it and must close it.
     */
    private Cursor getCategoryCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CategoryTable", null, null, null, null, null, null);
        // Positions the cursor on a row so the do-while loops in handleOrder can read before their
        // first moveToNext.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private void handleOrder(OrderTO orderTO) {
        ((TextView) findViewById(R.id.textView_status)).setText(orderTO.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(orderTO.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(orderTO.bonus));

        mFirstName.setText(orderTO.first_name);
        mSecondName.setText(orderTO.second_name);
        mThirdName.setText(orderTO.third_name);
        mEmail.setText(orderTO.email);
        mPhone.setText(orderTO.phone);
        mYear.setText(orderTO.year);
        mMark.setText(orderTO.mark);
        mModel.setText(orderTO.model);
        mVin.setText(orderTO.vin);
        mRegNumber.setText(orderTO.reg_number);
        mRun.setText(orderTO.run);
        mMarkTire.setText(orderTO.mark_tire);
        mDate.setText(orderTO.date);
        mSerial.setText(orderTO.serial);
        mNumber.setText(orderTO.number);
        mWho.setText(orderTO.who);
        mDateTo.setText(orderTO.date_to);
        mComment.setText(orderTO.comment);
        mStatus.setText(orderTO.status);

        // A fresh city cursor is opened on each call and closed after the scan, unlike the
        // category cursor, which is shared.
        Cursor cursor = getCityCursor();
        // Every row is compared, so when no id matches, the city text stays unchanged, and when
        // several match, the last one wins. For example, location_id 3 over rows with ids 1, 2 and
        // 3 shows the title of the third row.
        do {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            if (id == orderTO.location_id) {
                mCity.setText(cursor.getString(cursor.getColumnIndex("title")));
            }
        } while (cursor.moveToNext());
        cursor.close();

        // Ids serve as list positions, so brake_id 0 shows the first entry, and an id at or beyond
        // the list size throws IndexOutOfBoundsException.
        mBrake.setText(mBrakeList.get(orderTO.brake_id));
        mType.setText(mTypeList.get(orderTO.type_id));
        mFuel.setText(mFuelList.get(orderTO.fuel_id));

        // Reads from wherever the shared category cursor currently stands, because it is not
        // reopened here.
        do {
            int id = mCategoryCursor.getInt(mCategoryCursor.getColumnIndex("id"));
            if (id == orderTO.category_id) {
                mCategory.setText(mCategoryCursor.getString(mCategoryCursor.getColumnIndex("title")));
            }
        } while (mCategoryCursor.moveToNext());

        // The progress view is hidden only after every field is filled.
        findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    private void initViews() {
        mBrakeList = BrakeSpinnerAdapter.getBrakeList();
        mFuelList = FuelSpinnerAdapter.getFuelList();
        mTypeList = TypeSpinnerAdapter.getTypeList();
        mCategoryCursor = getCategoryCursor();

        mFirstName = (TextView) findViewById(R.id.first_name);
        mSecondName = (TextView) findViewById(R.id.second_name);
        mThirdName = (TextView) findViewById(R.id.third_name);
        mEmail = (TextView) findViewById(R.id.email);
        mPhone = (TextView) findViewById(R.id.phone);
        mYear = (TextView) findViewById(R.id.year);
        mMark = (TextView) findViewById(R.id.mark);
        mModel = (TextView) findViewById(R.id.model);
        mVin = (TextView) findViewById(R.id.vin);
        mRegNumber = (TextView) findViewById(R.id.reg_number);
        mRun = (TextView) findViewById(R.id.run);
        mMarkTire = (TextView) findViewById(R.id.mark_tire);
        mDate = (TextView) findViewById(R.id.date);
        mSerial = (TextView) findViewById(R.id.serial);
        mNumber = (TextView) findViewById(R.id.number);
        mWho = (TextView) findViewById(R.id.who);
        mDateTo = (TextView) findViewById(R.id.date_to);
        mComment = (TextView) findViewById(R.id.comment);
        mStatus = (TextView) findViewById(R.id.textView_status);
        mCity = (TextView) findViewById(R.id.textView_city);
        mFuel = (TextView) findViewById(R.id.fuel_type);
        mCategory = (TextView) findViewById(R.id.category);
        mBrake = (TextView) findViewById(R.id.brake);
        mType = (TextView) findViewById(R.id.type);

        findViewById(R.id.dots_view).setOnClickListener(this);
    }

    private void loadOrder() {
        // The default of 0 is never sent, because the request is made only when the extra is
        // present.
        mOrderId = getIntent().getIntExtra("order_id", 0);
        if (getIntent().hasExtra("order_id")) {
            // The network call runs on the io scheduler and the result is delivered on the main
            // thread, so handleOrder can touch views. The same 2 is passed as product_id when the
            // chat opens.
            mDisposable = new Request(this)
                    .sendOrder(mOrderId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        Gson gson = new GsonBuilder().create();
                        // The body is parsed straight into OrderTO, and any field absent from the
                        // JSON keeps its Java default, such as 0 for an int id.
                        OrderTO orderTO = gson.fromJson(responseBody.string(), OrderTO.class);
                        handleOrder(orderTO);
                    }, e -> {
                        // On failure, the progress view is hidden and the error is reported,
                        // leaving the fields empty.
                        findViewById(R.id.progressView).setVisibility(View.GONE);
                        Utils.error(this, e);
                    });
        } else {
            // Without the extra, no request is sent and the progress view stays visible.
            Utils.toast(this, "Ошибка");
        }
    }

    private void showPopup() {
        // Only hit within the 500 ms after a dismissal, when a tap on the dots would otherwise
        // reopen the popup immediately.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.a_popup_order_show, null);
        // A new popup and view are built on every opening rather than reusing the old one.
        mPopupWindow = new PopupWindow(
                view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        view.findViewById(R.id.menu_messages).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(this, ChatActivity.class);
            // Passes the same order id and product value that loadOrder sent, so the chat concerns
            // this order.
            intent.putExtra("order_id", mOrderId);
            intent.putExtra("product_id", 2);
            startActivity(intent);
        });
        // Briefly blocks reopening so the tap that dismissed the popup doesn't show it again
        mPopupWindow.setOnDismissListener(() -> {
            mNoMenu = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, and the volatile field makes the cleared
                    // flag visible to the UI thread.
                    mNoMenu = false;
                    // Cancelling ends the Timer's background thread once its single task has run.
                    timer.cancel();
                }
            }, 500);
        });
        // An outside-touchable popup with a background closes on a tap outside, which fires the
        // dismiss listener above.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
    }

    @Override
    public void onClick(View v) {
        // dots_view is the only view registered with this listener, in initViews.
        switch (v.getId()) {
            case R.id.dots_view:
                showPopup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from calling handleOrder after the activity is gone.
        if (mDisposable != null) mDisposable.dispose();
        // Releases the category cursor kept open since initViews.
        mCategoryCursor.close();
    }
}
