/*
 * A form screen for one order: personal details, vehicle data, document numbers, a date, a city
 * and four spinners, all kept in sync with a server-side order. onCreate restores any saved order
 * id, builds the views and cursors from local tables, then either creates a new order or loads an
 * existing one. Once the form is filled, mLoading is cleared and focus listeners are attached, so
 * every field that gains focus triggers a silent draft save through updateOrder. The send button
 * runs the same method with validation and a submitted state. A popup menu opens the chat or
 * deletes the order, and the date and city come back through onActivityResult.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.spinner.CategorySpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.to.BrakeSpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.to.FuelSpinnerAdapter;
import com.evvadex.insplay.adapters.spinner.to.TypeSpinnerAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.OrderStateChangeEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.OrderTO;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.DateActivity;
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
 * One instance serves as the focus listener for every text field and as the click listener for the
 * send, menu, city and date views.
 */
public class EditToActivity extends AbsToolbarActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private EditText mFirstName;
    private EditText mSecondName;
    private EditText mThirdName;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mYear;
    private EditText mMark;
    private EditText mModel;
    private EditText mVin;
    private EditText mRegNumber;
    private EditText mRun;
    private EditText mMarkTire;
    private TextView mDate;
    private EditText mSerial;
    private EditText mNumber;
    private EditText mWho;
    private TextView mCity;
    private EditText mComment;
    private Spinner mSpinnerCategory;
    private Spinner mSpinnerFuel;
    private Spinner mSpinnerBrake;
    private Spinner mSpinnerType;
    /**
     * Shared with CategorySpinnerAdapter and rescanned in handleOrder, so its position can change
     * under the adapter; the activity owns it and closes it in onDestroy.
     */
    Cursor mCategoryCursor;
    /**
     * Not bound to any view; used only to look up a city title and id, first from preferences and
     * then from the loaded order.
     */
    Cursor mCityCursor;
    /**
     * Holds only the load subscription, so only that request is disposed in onDestroy.
     */
    Disposable mDisposable;

    /**
     * Stays 0 until a city row matches or CityActivity returns one; sent as the location in every
     * update.
     */
    private long mLocationId = 0;

    PopupWindow mPopupWindow;
    /**
     * True for 500 ms after the popup closes. It is volatile because a Timer thread clears it
     * while the main thread reads it in showPopup.
     */
    volatile boolean mNoMenu;
    /**
     * Starts true so that updateOrder does nothing until createOrder or handleOrder has filled in
     * the order. A back press during loading would otherwise send empty fields over it.
     */
    boolean mLoading = true;

    /**
     * 0 means no server order is known yet. It is filled from saved state, from the "order_id"
     * extra, or from the create response.
     */
    private int mOrderId;
    private String ORDER_ID = "ORDER_ID";

    private int DATE_CODE = 3;
    private int DATE_TO_CODE = 4;
    /**
     * Used both as the request code and as the "type" extra given to CityActivity.
     */
    public static final int CITY_CODE = 5;

    /**
     * A new order is created only when "empty" is present and true and no order id was restored.
     * Otherwise an existing order is loaded by that id or "order_id".
     */
    private void checkEmpty() {
        if (mOrderId == 0 && getIntent().hasExtra("empty") && getIntent().getBooleanExtra("empty", true))
            createOrder();
        else
            loadOrder();
    }

    /**
     * Focus listeners are not attached here; setFocusListeners adds them only after an order has
     * been created or loaded.
     */
    private void initViews() {
        mFirstName = (EditText) findViewById(R.id.first_name);
        mSecondName = (EditText) findViewById(R.id.second_name);
        mThirdName = (EditText) findViewById(R.id.third_name);
        mEmail = (EditText) findViewById(R.id.email);
        mPhone = (EditText) findViewById(R.id.phone);
        mYear = (EditText) findViewById(R.id.year);
        mMark = (EditText) findViewById(R.id.mark);
        mModel = (EditText) findViewById(R.id.model);
        mVin = (EditText) findViewById(R.id.vin);
        mRegNumber = (EditText) findViewById(R.id.reg_number);
        mRun = (EditText) findViewById(R.id.run);
        mMarkTire = (EditText) findViewById(R.id.mark_tire);
        mDate = (TextView) findViewById(R.id.date);
        mSerial = (EditText) findViewById(R.id.serial);
        mNumber = (EditText) findViewById(R.id.number);
        mWho = (EditText) findViewById(R.id.who);
        mCity = (TextView) findViewById(R.id.textView_city);
        mComment = (EditText) findViewById(R.id.comment);

        findViewById(R.id.view_send).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);
        findViewById(R.id.click_city).setOnClickListener(this);
        findViewById(R.id.button_date).setOnClickListener(this);

        mSpinnerCategory = (Spinner) findViewById(R.id.spinner_category);
        mCategoryCursor = getCategoryCursor();
        mSpinnerCategory.setAdapter(new CategorySpinnerAdapter(this, mCategoryCursor));
        try {
            // Preselects the second row. Any exception from the call is swallowed, and the spinner
            // keeps its default selection.
            mSpinnerCategory.setSelection(1);
        } catch (Exception e) {
        }

        // Must be opened before initCities, which walks this cursor.
        mCityCursor = getCityCursor();

        initCities();

        mSpinnerFuel = (Spinner) findViewById(R.id.spinner_fuel);
        mSpinnerBrake = (Spinner) findViewById(R.id.spinner_brake);
        mSpinnerType = (Spinner) findViewById(R.id.spinner_type);

        mSpinnerFuel.setAdapter(new FuelSpinnerAdapter(this));
        mSpinnerBrake.setAdapter(new BrakeSpinnerAdapter(this));
        mSpinnerType.setAdapter(new TypeSpinnerAdapter(this));


        try {
            mSpinnerType.setSelection(1);
        } catch (Exception e) {
        }
    }

    private void initCities() {
        SharedPreferences preferences =
                getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        // The preference is stored as a string and parsed. "1" is used when the key is absent, and
        // a non-numeric value makes Integer.valueOf throw NumberFormatException, which is not
        // caught here.
        int value = Integer.valueOf(preferences.getString("CITY_ID_KEY", "1"));
        // Returns at the first row whose id equals the stored value; for example, "3" selects the
        // row with id 3. With no match, mLocationId stays 0 and the city text is left unchanged.
        if (mCityCursor.moveToFirst()) {
            do {
                if (mCityCursor.getInt(mCityCursor.getColumnIndex("id")) == value) {
                    mLocationId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                    mCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    return;
                }
            } while (mCityCursor.moveToNext());
        }
    }

    /**
     * The cursor is moved to its first row and returned after db.close(). The caller keeps it for
     * the activity's lifetime.
     */
    private Cursor getCategoryCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CategoryTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    /**
     * Same pattern as getCategoryCursor, for the city table.
     */
    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CityTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    /**
     * Prefills the contact fields only for a new order (the "empty" extra is present) and only
     * when all five extras exist. Otherwise the fields stay blank.
     */
    private void fieldsFromOsago() {
        Intent i = getIntent();
        if (!i.hasExtra("empty"))
            return;
        if (!(i.hasExtra("phone") && i.hasExtra("email") && i.hasExtra("first_name") &&
                i.hasExtra("second_name") && i.hasExtra("third_name")))
            return;
        mEmail.setText(i.getStringExtra("email"));
        mPhone.setText(i.getStringExtra("phone"));
        mFirstName.setText(i.getStringExtra("first_name"));
        mSecondName.setText(i.getStringExtra("second_name"));
        mThirdName.setText(i.getStringExtra("third_name"));
    }

    /**
     * On success it stores the new id, shows price and bonus, prefills contacts, hides the
     * progress view and only then clears mLoading and attaches focus listeners. On failure the
     * screen closes, since there is no order to edit.
     */
    private void createOrder() {
        Request request = new Request(this);
        request.sendCreateTO()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    OrderSuccess orderSuccess = new GsonBuilder().create()
                            .fromJson(responseBody.string(), OrderSuccess.class);
                    // Once set, onSaveInstanceState keeps this id, so a recreated screen loads
                    // this order instead of creating another one.
                    mOrderId = orderSuccess.order_id;
                    ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(orderSuccess.price));
                    ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(orderSuccess.bonus));
                    fieldsFromOsago();
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    mLoading = false;
                    setFocusListeners();
                }, throwable -> {
                    Utils.error(EditToActivity.this, throwable);
                    finish();
                });
    }

    /**
     * A restored id comes first. If it and "order_id" are missing, only a toast is shown and the
     * progress view stays visible. A load error also leaves it visible.
     */
    private void loadOrder() {
        if (mOrderId == 0) mOrderId = getIntent().getIntExtra("order_id", 0);
        // After the line above, an "order_id" extra of 0 still passes through hasExtra, so a
        // request is sent with id 0.
        if (mOrderId != 0 || getIntent().hasExtra("order_id")) {
            Request request = new Request(this);
            // The second argument 2 is the same value later passed as "product_id" to the chat
            // screen.
            mDisposable = request.sendOrder(mOrderId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        OrderTO orderTO = new GsonBuilder().create()
                                .fromJson(responseBody.string(), OrderTO.class);
                        handleOrder(orderTO);
                    }, throwable -> {
                        Utils.error(EditToActivity.this, throwable);
                    });
        } else {
            Utils.toast(this, "Ошибка");
        }
    }

    /**
     * Fills the status, price, bonus and all text fields from the loaded order. It then selects
     * the spinners and the city and finishes with the same steps as createOrder: hide progress,
     * clear mLoading, attach focus listeners.
     */
    private void handleOrder(OrderTO to) {
        ((TextView) findViewById(R.id.textView_status)).setText(to.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(to.price));
        ((TextView) findViewById(R.id.textView_bonus)).setText(Utils.addScore(to.bonus));

        mFirstName.setText(to.first_name);
        mSecondName.setText(to.second_name);
        mThirdName.setText(to.third_name);
        mEmail.setText(to.email);
        // The same Utils.cutPhoneNumber call is applied again when the phone is read back in
        // updateOrder.
        mPhone.setText(Utils.cutPhoneNumber(to.phone));
        mYear.setText(to.year);
        mMark.setText(to.mark);
        mModel.setText(to.model);
        mVin.setText(to.vin);
        mRegNumber.setText(to.reg_number);
        mRun.setText(to.run);
        mMarkTire.setText(to.mark_tire);
        mDate.setText(to.date);
        mSerial.setText(to.serial);
        mNumber.setText(to.number);
        mWho.setText(to.who);
        mComment.setText(to.comment);

        // Server ids are used directly as spinner positions. updateOrder sends positions back for
        // these three, so both sides rely on the adapter row order.
        mSpinnerFuel.setSelection(to.fuel_id);
        mSpinnerBrake.setSelection(to.brake_id);
        mSpinnerType.setSelection(to.type_id);

        // Counting starts from row 0 (the spinner adapter moves the shared cursor), so i equals
        // the spinner position. There is no break, so the last matching row wins, and the cursor
        // ends past the last row.
        int i = 0;
        mCategoryCursor.moveToFirst();
        do {
            if (mCategoryCursor.getInt(mCategoryCursor.getColumnIndex("id")) == to.category_id)
                mSpinnerCategory.setSelection(i);
            i++;
        } while (mCategoryCursor.moveToNext());

        // Stops at the first matching id. With no match, the city chosen in initCities stays in
        // place.
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == to.location_id) {
                    mLocationId = id;
                    mCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }

        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
        setFocusListeners();
    }

    /**
     * Called once after each successful create or load. The date TextView is included along with
     * the EditTexts.
     */
    private void setFocusListeners() {
        mFirstName.setOnFocusChangeListener(this);
        mSecondName.setOnFocusChangeListener(this);
        mThirdName.setOnFocusChangeListener(this);
        mEmail.setOnFocusChangeListener(this);
        mPhone.setOnFocusChangeListener(this);
        mYear.setOnFocusChangeListener(this);
        mMark.setOnFocusChangeListener(this);
        mModel.setOnFocusChangeListener(this);
        mVin.setOnFocusChangeListener(this);
        mRegNumber.setOnFocusChangeListener(this);
        mRun.setOnFocusChangeListener(this);
        mMarkTire.setOnFocusChangeListener(this);
        mDate.setOnFocusChangeListener(this);
        mSerial.setOnFocusChangeListener(this);
        mNumber.setOnFocusChangeListener(this);
        mWho.setOnFocusChangeListener(this);
        mComment.setOnFocusChangeListener(this);
    }

    /**
     * With send false it saves a draft (formed 0) without validation and ignores the response.
     * With send true it validates first, sends formed 2 and covers the form with transparentView
     * until the reply arrives. Names and e-mail are stripped of spaces; other fields are sent as
     * typed.
     */
    private void updateOrder(boolean send) {
        if (mLoading) return;
        String firstName = mFirstName.getText().toString().replace(" ", "");
        String secondName = mSecondName.getText().toString().replace(" ", "");
        String thirdName = mThirdName.getText().toString().replace(" ", "");
        String email = mEmail.getText().toString().replace(" ", "");
        String phone = Utils.cutPhoneNumber(mPhone.getText().toString());
        String year = mYear.getText().toString();
        String mark = mMark.getText().toString();
        String model = mModel.getText().toString();
        String vin = mVin.getText().toString();
        String regNumber = mRegNumber.getText().toString();
        String run = mRun.getText().toString();
        String markTire = mMarkTire.getText().toString();
        String date = mDate.getText().toString();
        String serial = mSerial.getText().toString();
        String number = mNumber.getText().toString();
        String who = mWho.getText().toString();
        // The due date is not read from the form; it is always tomorrow's date computed on the
        // device. So the empty check and checkDate below test this generated value.
        String dateTo = Utils.getTomorrowDateString();
        String comment = mComment.getText().toString();

        // Category sends the adapter's item id, while the other three spinners send positions,
        // matching how handleOrder selects each of them.
        long category = mSpinnerCategory.getSelectedItemId();
        long brake = mSpinnerBrake.getSelectedItemPosition();
        long fuel = mSpinnerFuel.getSelectedItemPosition();
        long type = mSpinnerType.getSelectedItemPosition();

        // 0 marks a draft save; 2 is sent only when submitting.
        int formed = 0;

        if (send) {
            formed = 2;
            // The comment is the only field not required. Checks run in order (empty fields,
            // e-mail, date, VIN), and the first failure shows a toast and sends nothing. For
            // example, with every field filled and a bad VIN, only the VIN toast appears.
            if (firstName.equals("") || secondName.equals("") || thirdName.equals("") || email.equals("") ||
                    phone.equals("") || year.equals("") || mark.equals("") || model.equals("") || vin.equals("") ||
                    regNumber.equals("") || run.equals("") || markTire.equals("") || date.equals("") || serial.equals("") ||
                    number.equals("") || who.equals("") || dateTo.equals("")) {
                Utils.toast(this, "Заполните все поля");
                return;
            } else if (!Utils.isValidEmail(email)) {
                Utils.toast(this, "E-mail введен неверно");
                return;
            } else if (!Utils.checkDate(dateTo)) {
                Utils.toast(this, "Неверная дата");
                return;
            } else if (!Utils.isValidVin(vin)) {
                Utils.toast(this, "Неверный VIN");
                return;
            }
        }
        // The blocking overlay is shown only after validation has passed.
        if (send)
            findViewById(R.id.transparentView).setVisibility(View.VISIBLE);

        Request request = new Request(this);
        request.sendUpdateTO(mOrderId, formed, firstName, secondName, thirdName, email, phone, year, mark,
                model, vin, regNumber, run, markTire, date, serial, number, who, dateTo, comment,
                category, brake, fuel, type, mLocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Draft saves ignore both the response and any error, so focus-driven saves
                    // run silently.
                    if (send) {
                        Success success = new GsonBuilder().create().fromJson(responseBody.string(), Success.class);
                        if (success.success) {
                            Utils.toast(this, "Отправлено");
                            // A successful submit opens the main screen on the order fragment with
                            // "show_pay" set, and closes this screen.
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("show_pay", true);
                            intent.putExtra("FRAGMENT_NAME_KEY", "ORDER_FRAGMENT");
                            startActivity(intent);
                            finish();
                        } else
                            Utils.toast(this, "Ошибка");
                        // Hidden on both outcomes, including after finish() has started.
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                }, throwable -> {
                    if (send) {
                        try {
                            // For HTTP errors, the error body is parsed into Error and its message
                            // is shown. Any parse failure or other exception falls into the catch
                            // and shows the generic toast instead.
                            if (throwable instanceof HttpException) {
                                ResponseBody responseBody = ((HttpException) throwable).response().errorBody();
                                com.evvadex.insplay.network.model.Error error = new GsonBuilder().create()
                                        .fromJson(responseBody.string(), com.evvadex.insplay.network.model.Error.class);
                                Utils.toast(this, error.error);
                                // An exact text match on the server message also opens the balance
                                // top-up screen, while this screen stays open.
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

    /**
     * Builds a new popup each time and anchors it under the dots view.
     */
    private void showPopup() {
        // When the dots tap itself closed the popup by an outside touch, mNoMenu is still true at
        // this point. The tap then stops here instead of reopening the menu at once.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }
        View view = LayoutInflater.from(EditToActivity.this)
                .inflate(R.layout.a_popup_order, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.menu_messages).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(EditToActivity.this, ChatActivity.class);
            // The chat gets the same order id and product value 2 that loadOrder uses.
            intent.putExtra("order_id", mOrderId);
            intent.putExtra("product_id", 2);
            startActivity(intent);
        });
        view.findViewById(R.id.menu_delete).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            deleteOrder();
        });
        mPopupWindow.setOnDismissListener(() -> {
            mNoMenu = true;
            // The reset runs on the Timer's own thread, not the main thread; the cancel ends that
            // thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mNoMenu = false;
                    timer.cancel();
                }
            }, 500);
        });
        // Outside touches close the popup, which is what starts the 500 ms mNoMenu window. The
        // transparent background is set together with it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
    }

    /**
     * On success it posts OrderStateChangeEvent through Provider so other screens can react, then
     * closes. A false success flag does nothing visible, and an error is shown while the screen
     * stays open.
     */
    private void deleteOrder() {
        Request request = new Request(this);
        request.sendOrderRemove(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Success success = new GsonBuilder().create()
                            .fromJson(responseBody.string(), Success.class);
                    if (success.success) {
                        Provider.getInstance().post(new OrderStateChangeEvent());
                        finish();
                    }
                }, throwable -> {
                    Utils.error(EditToActivity.this, throwable);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled picker leaves the date and city
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == DATE_CODE) {
                mDate.setText(data.getStringExtra("date"));
            } else if (requestCode == CITY_CODE) {
                mCity.setText(data.getStringExtra("title"));
                // Falls back to 0 when the picker returns no "id".
                mLocationId = data.getLongExtra("id", 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        // The id is restored before checkEmpty runs, so a recreated screen takes the load path and
        // does not create a second order.
        if (savedInstanceState != null) mOrderId = savedInstanceState.getInt(ORDER_ID);
        setContentView(R.layout.activity_edit_to);
        super.onCreate(savedInstanceState);
        setToolbarTitle("ДК/ТО");
        initViews();
        // Views and cursors must exist first, since both the create and load paths write into
        // them.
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
        // Only the load request is cancelled here. The cursors are closed after super.onDestroy(),
        // once the spinner adapter no longer needs them.
        if (mDisposable != null) mDisposable.dispose();
        if (mCategoryCursor != null) mCategoryCursor.close();
        if (mCityCursor != null) mCityCursor.close();
    }

    @Override
    public void onBackPressed() {
        // The draft save (once the order has loaded) is started after the screen has begun
        // finishing. Its response is ignored, because send is false.
        super.onBackPressed();
        updateOrder(false);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only gaining focus triggers a save. So moving from one field to the next saves the whole
        // form, including the field just left.
        if (b)
            updateOrder(false);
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
                Intent cityIntent = new Intent(EditToActivity.this, CityActivity.class);
                cityIntent.putExtra("type", CITY_CODE);
                startActivityForResult(cityIntent, CITY_CODE);
                break;
            case R.id.button_date:
                Intent intent = new Intent(EditToActivity.this, DateActivity.class);
                intent.putExtra("any", true);
                startActivityForResult(intent, DATE_CODE);
                break;
        }
    }
}
