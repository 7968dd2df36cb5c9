/*
 * Shows one existing order in a form. onCreate sets the layout, then initViews binds the text
 * views, reads the city table into a cursor and preselects the city saved in shared preferences.
 * loadOrder then fetches the order named by the "order_id" extra on an IO thread, and handleOrder
 * fills the fields on the main thread. The city cursor is opened in initViews, scanned by
 * initCities and handleOrder, and closed in onDestroy together with the request's Disposable. The
 * dots view toggles a popup whose item opens ChatActivity for this order.
 */
package com.evvadex.insplay.ui.activities.type_activities.show_activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderLat;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class LatActivity extends AbsToolbarActivity implements View.OnClickListener {

    public static final int CITY_CODE = 5;

    private TextView mTextViewCity;
    private TextView mTextViewProduct;
    private TextView mEditTextFirstName;
    private TextView mEditTextSecondName;
    private TextView mEditTextThirdName;
    private TextView mEditTextEmail;
    private TextView mEditTextComment;
    private TextView mEditTextPhone;
    private TextView mEditTextMark;
    private TextView mEditTextModel;
    private TextView mEditTextRegNimber;

    /**
     * Holds every row of CityTable for the activity's whole lifetime, so both city lookups can
     * rescan it without querying again.
     */
    private Cursor mCityCursor;

    /**
     * Set first to the preferred city by initCities, then replaced by the order's city if
     * handleOrder finds a matching row.
     */
    private long mLocationId = 0;
    private int mOrderId;

    PopupWindow mPopupWindow;
    /**
     * Volatile because the Timer thread clears it while the main thread reads it in showPopup.
     */
    volatile boolean mNoMenu;
    Disposable mDisposable;


    /**
     * Queries CityTable with no selection, projection or ordering, so the cursor holds all cities.
     */
    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private void handleOrder(OrderLat order) {

        ((TextView) findViewById(R.id.textView_status)).setText(order.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(order.bonus));
        ((TextView) findViewById(R.id.textView_date)).setText(order.date_start);
        mEditTextFirstName.setText(order.first_name);
        mEditTextSecondName.setText(order.second_name);
        mEditTextThirdName.setText(order.third_name);
        mEditTextEmail.setText(order.email);
        mEditTextPhone.setText(order.phone);
        mEditTextMark.setText(order.car_mark);
        mEditTextModel.setText(order.car_model);
        mEditTextRegNimber.setText(order.car_reg_number);
        mEditTextComment.setText(order.comment);
        mTextViewProduct.setText(order.title);

        // Linear scan for the order's location_id. If no row matches, the label and mLocationId
        // keep what initCities set. For example, with a saved preference of "3" and an order
        // location of 7 that has no row, city 3 stays shown.
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == order.location_id) {
                    mLocationId = id;
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }
        // The progress view is hidden only after every field has been filled.
        findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    private void initCities() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        // The city id is stored as a string and defaults to "1" when absent. Integer.valueOf
        // throws NumberFormatException if the stored text is not numeric.
        int key = Integer.valueOf(prefs.getString("CITY_ID_KEY", "1"));
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == key) {
                    mLocationId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }
    }

    private void initViews() {

        mTextViewCity = (TextView) findViewById(R.id.textView_city);
        mTextViewProduct = (TextView) findViewById(R.id.textView_product);
        mEditTextFirstName = (TextView) findViewById(R.id.editText_first_name);
        mEditTextSecondName = (TextView) findViewById(R.id.editText_second_name);
        mEditTextThirdName = (TextView) findViewById(R.id.editText_third_name);
        mEditTextEmail = (TextView) findViewById(R.id.editText_email);
        mEditTextComment = (TextView) findViewById(R.id.editText_comment);
        mEditTextPhone = (TextView) findViewById(R.id.editText_phone);
        mEditTextMark = (TextView) findViewById(R.id.mark);
        mEditTextModel = (TextView) findViewById(R.id.model);
        mEditTextRegNimber = (TextView) findViewById(R.id.reg_number);

        findViewById(R.id.dots_view).setOnClickListener(this);

        // The cursor must exist before initCities scans it. initViews as a whole must run before
        // loadOrder, because handleOrder writes into these views and this cursor.
        mCityCursor = getCityCursor();
        initCities();

        // Shows the product title passed by the caller while the order loads. handleOrder later
        // overwrites it with order.title.
        if (getIntent().hasExtra("product")) {
            mTextViewProduct.setText(getIntent().getStringExtra("product"));
        }
    }

    private void loadOrder() {

        // Read before the hasExtra check, so it defaults to 0. This value is also the one passed
        // to ChatActivity from the popup.
        mOrderId = getIntent().getIntExtra("order_id", 0);
        if (getIntent().hasExtra("order_id")) {
            // The same 4 is sent to ChatActivity as "product_id". Disposable is kept so onDestroy
            // can stop the callbacks from touching a destroyed activity.
            mDisposable = new Request(this).sendOrder(mOrderId, 4).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {

                                Gson gson = new GsonBuilder().create();
                                // If parsing throws here, RxJava 2 routes the exception to the
                                // error consumer below, which hides the progress view and reports
                                // the error.
                                OrderLat order = gson.fromJson(response.string(), OrderLat.class);
                                handleOrder(order);

                            },
                            error -> {
                                findViewById(R.id.progressView).setVisibility(View.GONE);
                                Utils.error(this, error);
                            });
        } else {
            findViewById(R.id.progressView).setVisibility(View.GONE);
            Utils.toast(this, "Ошибка");
        }
    }

    //    Отображение всплывающего окна
    private void showPopup() {

        // When a tap outside the popup lands on the dots view, the dismiss listener sets mNoMenu
        // first. The click that follows then takes this branch instead of reopening the popup, so
        // the tap acts as a close.
        if ((mPopupWindow != null) && (mNoMenu)) {
            mPopupWindow.dismiss();
        } else {
            View popupView = LayoutInflater.from(this).inflate(R.layout.a_popup_order_show, null);
            mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            popupView.findViewById(R.id.menu_messages).setOnClickListener(v -> {
                        mPopupWindow.dismiss();
                        Intent intent = new Intent(LatActivity.this, ChatActivity.class);
                        intent.putExtra("order_id", mOrderId);
                        intent.putExtra("product_id", 4);
                        startActivity(intent);
                    }
            );

            mPopupWindow.setOnDismissListener(() -> {
                mNoMenu = true;
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread, not the main thread. The Timer is
                        // cancelled once it fires, which ends that thread.
                        mNoMenu = false;
                        timer.cancel();
                    }
                };
                // mNoMenu stays set for 500 ms after a dismissal, after which a tap on the dots
                // view opens the popup again.
                timer.schedule(timerTask, 500);
            });

            mPopupWindow.setOutsideTouchable(true);
            // A non-null background is set so that outside touches dismiss the window on older
            // platform versions.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
        }
    }

    @Override
    public void onClick(View v) {

        // The dots view is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.dots_view:
                showPopup();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before setContentView, because a theme only affects views inflated
        // after it is set.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_lat);
        super.onCreate(savedInstanceState);
        setToolbarTitle("ЛАТ");

        initViews();
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) mDisposable.dispose();
        // The cursor is closed here because it stays open for the activity's whole lifetime.
        mCityCursor.close();
    }
}
