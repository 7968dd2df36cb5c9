/*
 * Lets the user fill in, save as a draft and submit one order of the Lat kind, keeping it in step
 * with the server through Request calls. When it opens, checkEmpty either has the server create a
 * new order or loads an existing one by id. createOrder or handleOrder then fills the screen,
 * clears mLoading and attaches focus listeners. From then on, moving focus between fields or
 * pressing back sends the fields with status 0, and the send button validates them and sends
 * status 2. Across these calls the methods share mOrderId, mLocationId, mLoading and a single city
 * cursor; the popup menu adds chat and delete actions.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.OrderStateChangeEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderLat;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FillBalanceActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

/**
 * The activity is its own focus listener for the nine edit fields and its own click listener for
 * the send, menu and city views, so onFocusChange and onClick dispatch for all of them.
 */
public class EditLatActivity extends AbsToolbarActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private EditText mEditTextFirstName;
    private EditText mEditTextSecondName;
    private EditText mEditTextThirdName;
    private EditText mEditTextEmail;
    private EditText mEditTextPhone;
    private EditText mEditTextComment;

    private EditText mEditTextMark;
    private EditText mEditTextModel;
    private EditText mEditTextRegNimber;
    private TextView mTextViewCity;
    private TextView mTextViewProduct;
    /**
     * City id sent with every update. initCities sets it from the saved preference, handleOrder
     * may replace it with the order's city, and a city picked in CityActivity overrides both.
     */
    private long mLocationId = 0;

    private Cursor mCityCursor;
    /**
     * Holds only the subscription made in loadOrder; onDestroy disposes it.
     */
    Disposable mDisposable;
    /**
     * Used both as the startActivityForResult request code and as the "type" extra sent to
     * CityActivity.
     */
    public static final int CITY_CODE = 5;
    /**
     * Zero means no order is known yet. It is filled from saved state, from the "order_id" extra
     * or from the createOrder response.
     */
    private int mOrderId;
    private String ORDER_ID = "ORDER_ID";
    PopupWindow mPopupWindow;
    /**
     * Volatile because the Timer thread in showPopup resets it while the main thread reads it.
     */
    volatile boolean mNoMenu;
    /**
     * Starts true so that updateOrder does nothing until createOrder or handleOrder has filled in
     * the order. A back press during loading would otherwise send empty fields over it.
     */
    boolean mLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        // The id is restored before checkEmpty runs, so a recreated screen loads its order instead
        // of creating a new one.
        if (savedInstanceState != null) mOrderId = savedInstanceState.getInt(ORDER_ID);
        setContentView(R.layout.a_activity_edit_lat);
        super.onCreate(savedInstanceState);
        setToolbarTitle("ЛАТ");
        initViews();
        // Runs after initViews because the network handlers write into the views that initViews
        // looks up.
        checkEmpty();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen reloads the order by this id instead of creating another.
        outState.putInt(ORDER_ID, mOrderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) mDisposable.dispose();
        if (mCityCursor != null) mCityCursor.close();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus triggers a save, so moving from one field to the next saves a draft
        // of everything typed so far.
        if (hasFocus) updateOrder(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing the activity; the views still hold their text, so
        // the last edits are saved as a draft on the way out (once the order has loaded).
        updateOrder(false);
    }

    private void initViews() {
        mTextViewCity = (TextView) findViewById(R.id.textView_city);
        mTextViewProduct = (TextView) findViewById(R.id.textView_product);
        mEditTextFirstName = (EditText) findViewById(R.id.editText_first_name);
        mEditTextSecondName = (EditText) findViewById(R.id.editText_second_name);
        mEditTextThirdName = (EditText) findViewById(R.id.editText_third_name);
        mEditTextEmail = (EditText) findViewById(R.id.editText_email);
        mEditTextComment = (EditText) findViewById(R.id.editText_comment);
        mEditTextPhone = (EditText) findViewById(R.id.editText_phone);
        mEditTextMark = (EditText) findViewById(R.id.mark);
        mEditTextModel = (EditText) findViewById(R.id.model);
        mEditTextRegNimber = (EditText) findViewById(R.id.reg_number);

        findViewById(R.id.view_send).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);
        findViewById(R.id.click_city).setOnClickListener(this);

        // This one cursor is kept for the activity's lifetime (closed in onDestroy) and rewound by
        // initCities and handleOrder.
        mCityCursor = getCityCursor();
        initCities();

        if (getIntent().hasExtra("product")) {
            mTextViewProduct.setText(getIntent().getStringExtra("product"));
        }
    }

    /**
     * Reads every row of CityTable and hands the cursor to the caller, which keeps it until
     * onDestroy closes it.
     */
    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private void initCities() {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        // The preference holds the id as a string and defaults to "1"; a non-numeric value would
        // make Integer.valueOf throw. For example, a stored "3" selects the row whose id is 3.
        int cityKey = Integer.valueOf(sharedPreferences.getString("CITY_ID_KEY", "1"));
        // If no row matches, mLocationId stays 0 and the city label keeps its layout text.
        if (mCityCursor.moveToFirst()) {
            do {
                int cityId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (cityId == cityKey) {
                    mLocationId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }
    }

    private void checkEmpty() {
        // A new order is created only when "empty" is present and true and no order id was
        // restored; otherwise the existing order is loaded.
        if (mOrderId == 0 && getIntent().hasExtra("empty") && getIntent().getBooleanExtra("empty", true)) createOrder();
        else loadOrder();
    }

    private void createOrder() {
        // Sends the product name from the intent, then reads the id, price and bonus of the new
        // order from the JSON response as OrderSuccess.
        new Request(this).sendCreateLat(getIntent().getStringExtra("product"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Gson gson = new GsonBuilder().create();
                    OrderSuccess orderSuccess = gson.fromJson(response.string(), OrderSuccess.class);
                    mOrderId = orderSuccess.order_id;
                    ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(orderSuccess.price));
                    ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(orderSuccess.bonus));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    // Cleared before the listeners are attached, so the first focus change already
                    // saves.
                    mLoading = false;
                    setFocusListeners();
                }, throwable -> {
                    Utils.error(this, throwable);
                    // On failure the screen closes, since there is no order to edit.
                    finish();
                });
    }

    private void loadOrder() {
        // A restored id comes first. Defaults to 0; without the extra only a toast is shown, the
        // progress view stays up and no focus listeners are attached.
        if (mOrderId == 0) mOrderId = getIntent().getIntExtra("order_id", 0);
        // The request is also sent when the extra exists but holds 0; in that case the order is
        // requested with id 0.
        if (mOrderId != 0 || getIntent().hasExtra("order_id")) {
            // The same 4 is passed as product_id when the chat screen is opened from the popup.
            mDisposable = new Request(this).sendOrder(mOrderId, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        handleOrder(new GsonBuilder().create().fromJson(responseBody.string(), OrderLat.class));
                    }, throwable -> {
                        Utils.error(this, throwable);
                    });
        } else {
            Utils.toast(this, "Ошибка");
        }
    }

    private void updateOrder(boolean prepare) {
        if (mLoading) return;
        int status;

        // Spaces are stripped from the names and the e-mail, so "a b" is sent as "ab". The car
        // fields and the comment are sent as typed.
        String first_name = mEditTextFirstName.getText().toString().replace(" ", "");
        String second_name = mEditTextSecondName.getText().toString().replace(" ", "");
        String third_name = mEditTextThirdName.getText().toString().replace(" ", "");
        String email = mEditTextEmail.getText().toString().replace(" ", "");
        String phone = Utils.cutPhoneNumber(mEditTextPhone.getText().toString());
        String mark = mEditTextMark.getText().toString();
        String model = mEditTextModel.getText().toString();
        String regNumber = mEditTextRegNimber.getText().toString();
        String comment = mEditTextComment.getText().toString();

        // Only a submission is validated. A draft goes out with whatever is in the fields, empty
        // ones included, and the comment is never required.
        if (prepare) {
            if (email.equals("") || phone.equals("") || first_name.equals("") || second_name.equals("") || third_name.equals("") || mark.equals("") || model.equals("") || regNumber.equals("")) {
                Utils.toast(this, "Заполите все поля");
                return;
            } else if (!Utils.isValidEmail(email)) {
                Utils.toast(this, "E-mail введен неверно");
                return;
            }
            // Status 2 marks the order as submitted; drafts use 0.
            status = 2;
        } else {
            status = 0;
        }

        // Stays visible until the request finishes; both the success and the error handler hide it
        // again.
        if (prepare) findViewById(R.id.transparentView).setVisibility(View.VISIBLE);

        new Request(this).sendUpdateLat(mOrderId, status, first_name, second_name, third_name, email, phone, mark, model, regNumber, comment, mLocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Draft responses are ignored, and so are draft errors in the error handler
                    // below.
                    if (prepare) {
                        Gson gson = new GsonBuilder().create();
                        // On success it opens MainActivity on the order fragment with "show_pay"
                        // set, then closes this screen. A false success only shows a toast and
                        // leaves the user here.
                        if (gson.fromJson(responseBody.string(), Success.class).success) {
                            Utils.toast(this, "Отправлено");
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("show_pay", true);
                            intent.putExtra("FRAGMENT_NAME_KEY", "ORDER_FRAGMENT");
                            startActivity(intent);
                            finish();
                        } else
                            Utils.toast(this, "Ошибка");
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                }, throwable -> {
                    if (prepare) {
                        try {
                            // For an HTTP error the body is parsed as Error and its message is
                            // shown. That exact insufficient-funds message also opens
                            // FillBalanceActivity. A missing or unparsable body throws and ends in
                            // the catch with a generic toast.
                            if (throwable instanceof HttpException) {
                                ResponseBody responseBody = ((HttpException) throwable).response().errorBody();
                                Gson gson = new GsonBuilder().create();
                                com.evvadex.insplay.network.model.Error error = gson.fromJson(responseBody.string(), com.evvadex.insplay.network.model.Error.class);
                                Utils.toast(this, error.error);
                                if (error.error.equals("недостаточно средств"))
                                    startActivity(new Intent(this, FillBalanceActivity.class));
                            } else
                                Utils.toast(this, "Ошибка");
                        } catch (Exception e) {
                            Utils.toast(this, "Ошибка");
                        }
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled city pick keeps the current city.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CITY_CODE:
                    mTextViewCity.setText(data.getStringExtra("title"));
                    // Read as a long with a default of 0, so a result without "id" clears the city
                    // id while still showing the returned title.
                    mLocationId = data.getLongExtra("id", 0);
                    break;
            }
        }
    }

    /**
     * Called only after the order is on screen. mLoading already blocks early saves, so this only
     * controls when field focus starts saving.
     */
    private void setFocusListeners() {
        mEditTextFirstName.setOnFocusChangeListener(this);
        mEditTextSecondName.setOnFocusChangeListener(this);
        mEditTextThirdName.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextPhone.setOnFocusChangeListener(this);
        mEditTextComment.setOnFocusChangeListener(this);
        mEditTextRegNimber.setOnFocusChangeListener(this);
        mEditTextModel.setOnFocusChangeListener(this);
        mEditTextMark.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_send:
                updateOrder(true);
                break;
            case R.id.dots_view:
                showPopup();
                break;
            case R.id.click_city:
                Intent cityIntent = new Intent(this, CityActivity.class);
                cityIntent.putExtra("type", CITY_CODE);
                startActivityForResult(cityIntent, CITY_CODE);
                break;
        }
    }

    private void showPopup() {
        // Within 500 ms of a dismissal, a tap on the menu view only calls dismiss again. Any other
        // tap builds and shows a fresh popup.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.a_popup_order, null);
            mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            view.findViewById(R.id.menu_messages).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("order_id", mOrderId);
                // Matches the product number used when the order is loaded.
                intent.putExtra("product_id", 4);
                startActivity(intent);
            });
            view.findViewById(R.id.menu_delete).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                deleteOrder();
            });
            // Briefly blocks reopening so a tap on the anchor that dismissed the popup doesn't show it again
            mPopupWindow.setOnDismissListener(() -> {
                mNoMenu = true;
                Timer timer = new Timer();
                // The task runs once on the Timer's own thread, and cancel then ends that thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mNoMenu = false;
                        timer.cancel();
                    }
                }, 500);
            });
            // Together with the transparent background, this lets a touch outside the popup
            // dismiss it, which fires the dismiss listener above.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
        }
    }

    /**
     * Removes the order on the server. On success it posts an OrderStateChangeEvent through
     * Provider and closes the screen; a false success does nothing visible.
     */
    private void deleteOrder() {
        new Request(this).sendOrderRemove(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    if (gson.fromJson(responseBody.string(), Success.class).success) {
                        Provider.getInstance().post(new OrderStateChangeEvent());
                        finish();
                    }
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    /**
     * Copies the server's order into the screen. The status, price and bonus go to text views and
     * the personal and car fields go to the editors. It then matches the city and finally clears
     * mLoading.
     */
    private void handleOrder(OrderLat order) {
        ((TextView) findViewById(R.id.textView_status)).setText(order.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(order.bonus));

        mEditTextFirstName.setText(order.first_name);
        mEditTextSecondName.setText(order.second_name);
        mEditTextThirdName.setText(order.third_name);
        mEditTextEmail.setText(order.email);
        mEditTextPhone.setText(Utils.cutPhoneNumber(order.phone));
        mEditTextMark.setText(order.car_mark);
        mEditTextModel.setText(order.car_model);
        mEditTextRegNimber.setText(order.car_reg_number);
        mEditTextComment.setText(order.comment);
        // The title from the server replaces any product name set from the intent in initViews.
        mTextViewProduct.setText(order.title);

        // The city is matched on the order's location_id. If no row matches, for example id 7 with
        // no row 7, the preference city chosen by initCities stays in place.
        if (mCityCursor.moveToFirst()) {
            do {
                int cityId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (cityId == order.location_id) {
                    mLocationId = cityId;
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }

        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
        setFocusListeners();
    }
}
