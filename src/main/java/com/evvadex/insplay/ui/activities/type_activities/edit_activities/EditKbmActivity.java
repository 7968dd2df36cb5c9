/*
 * Lets the user create or edit a KBM order, attach photos and submit it to the server. On start,
 * checkEmpty either asks the server for a new order or loads an existing one by id; the response
 * fills the status, price, text fields and photo slots, and clears mLoading, which blocks every
 * update until then. The two seek bars drive countKBM, which looks up a coefficient in the class
 * table, and getComment folds the shown experience, crash count and coefficient into the text sent
 * with every update. Focus changes and back presses autosave through updateOrder(false), while the
 * send button runs updateOrder(true) with validation. Add and remove photo events arrive on the
 * Provider bus only between onStart and onStop; the chosen slot is kept in mCurrentImageOrder and
 * mCurrentItemCount until the camera or gallery result arrives and sendLoadImage uploads the file.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.AddPhotoEvent;
import com.evvadex.insplay.events.OrderStateChangeEvent;
import com.evvadex.insplay.events.RemovePhotoEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.views.PhotoView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for both seek bars, the three buttons and the four fields'
 * focus changes, so each callback below serves several views.
 */
public class EditKbmActivity extends AbsToolbarActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Form fields read by updateOrder and filled by handleOrder; each has this activity as its
     * focus listener, so any focus gain or loss autosaves.
     */
    EditText mEditTextName, mEditTextPhone, mEditTextEmail, mEditTextComment;

    /**
     * Must be checked before a final send; autosaves do not look at it.
     */
    CheckBox mAgreeCheckBox;

    TextView mPriceTextView;

    Cursor mCityCursor;

    /**
     * Experience slider; its progress, 0..10, becomes the two-decimal value that selects a column
     * of mKbmClassTable.
     */
    private SeekBar mExpSeekBar;

    /**
     * Crash slider; progress 0 keeps the experience-based value, and any other progress selects
     * the table row.
     */
    private SeekBar mCrashSeekBar;

    /**
     * Maps the text countKBM builds from experience progress to a column index 0..10 of
     * mKbmClassTable.
     */
    private HashMap<String, Integer> mKbmColumnMap;

    /**
     * Maps a table cell, -1..13, to the coefficient text that is shown and sent inside the
     * comment.
     */
    private HashMap<Integer, String> mMapKBM;

    /**
     * Source chooser with camera and gallery icons; whichever is chosen cancels it.
     */
    AlertDialog mPhotoDialog;

    /**
     * Path of the file to upload, set from the camera file or the gallery URI right before
     * sendLoadImage reads it.
     */
    private String mImagePath;

    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private final int CAMERA_CODE = 10;

    private final int GALLERY_CODE = 6;

    /**
     * Request code that onRequestPermissionsResult checks for the storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * File handed to the camera app; it is saved under CAMERA_FILE so the result can still be
     * found after the activity is recreated.
     */
    File mCameraFile;

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private String CAMERA_FILE = "CAMERA_FILE";

    private String CURRENT_ITEM_COUNT = "CURRENT_ITEM_COUNT";

    private String CURRENT_IMAGE_ORDER = "CURRENT_IMAGE_ORDER";

    private String CREATED = "CREATED";

    private String ORDER_ID = "ORDER_ID";

    private int[] mArray0 =  {    4,    5,    6,    7,    8,    9,   10,   11,   12,   13,   13 };
    /**
     * For example, mArray1[0] = 1, so experience 0 with one crash maps through mMapKBM to "1.55".
     */
    private int[] mArray1 =  {    1,    2,    3,    4,    4,    5,    5,    6,    6,    6,    7 };
    private int[] mArray2 =  {   -1,    1,    1,    2,    2,    2,    2,    3,    3,    3,    3 };
    private int[] mArray3 =  {   -1,   -1,   -1,   -1,   -1,   -1,    1,    1,    1,    1,    1 };
    private int[] mArray4 =  {   -1,   -1,   -1,   -1,   -1,   -1,   -1,   -1,   -1,   -1,   -1 };

    /**
     * Rows are indexed by crash count and columns by mKbmColumnMap's index. Each cell is a key of mMapKBM,
     * with -1 as its lowest entry.
     */
    private int[][] mKbmClassTable = {mArray0, mArray1, mArray2, mArray3, mArray4};

    /**
     * Set after a create or load succeeds; when true, checkEmpty ignores the "empty" extra and
     * loads by mOrderId.
     */
    boolean mCreated;

    /**
     * Starts true and is cleared only by createOrder's success or by handleOrder, so updateOrder
     * sends nothing before the form holds server data.
     */
    boolean mLoading = true;

    /**
     * 0 means no id yet; loadOrder then takes the "order_id" extra, which also defaults to 0.
     */
    private int mOrderId = 0;

    /**
     * Slot order from the last AddPhotoEvent, kept until the picked image is handed to
     * sendLoadImage; -1 means none.
     */
    private int mCurrentImageOrder = -1;

    /**
     * -1 makes getPhotoView use mPhotoIdMap; any other value uses the licence map.
     */
    private int mCurrentItemCount = -1;

    /**
     * Slot order to view id for photos with item count -1; every view listed here must be filled
     * before a final send.
     */
    Map<Integer, Integer> mPhotoIdMap = new HashMap<>();

    /**
     * The same mapping for licence slots, whose views get item count 1 in initViews.
     */
    Map<Integer, Integer> mPhotoLicenceIdMap = new HashMap<>();

    PopupWindow mPopupWindow;

    /**
     * Uploads the image picked for the stored slot. A camera result takes its path from
     * mCameraFile, and a gallery result gives a content URI that Utils.getPath turns into a file
     * path. Results that are not RESULT_OK leave the slot fields as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == CAMERA_CODE) {
            try {
                mImagePath = mCameraFile.getAbsolutePath();
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.toast(this, "Ошибка");
            }
            // Reset after the attempt, whether or not sendLoadImage threw.
            mCurrentImageOrder = -1;
            mCurrentItemCount = -1;
        } else if (resultCode == RESULT_OK && requestCode == GALLERY_CODE) {
            Uri imageUri = intent.getData();
            try {
                mImagePath = Utils.getPath(this, imageUri);
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);
                mCurrentImageOrder = -1;
                mCurrentItemCount = -1;
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.toast(this, "Ошибка");
            }
        }
    }

    /**
     * Fires for both bars and for any progress change, user-made or not; countKBM reads both
     * progresses, so which bar moved does not matter.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        countKBM();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the slot and opens the chooser only when storage read is granted. Otherwise it
     * requests the permission and drops the event, so the user has to tap the slot again after
     * granting.
     */
    @Subscribe
    public void onAddPhoto(AddPhotoEvent ev) {
        if (checkStoragePermission()) {
            mCurrentImageOrder = ev.getImageOrder();
            mCurrentItemCount = ev.getItemCount();
            createPhotoDialog();
        } else {
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Deletes the photo on the server by its id; the view itself is not changed here.
     */
    @Subscribe
    public void onRemovePhoto(RemovePhotoEvent ev) {
        sendRemoveImage(ev.getPhotoId());
    }

    /**
     * Autosaves on leaving; updateOrder returns at once if the order is still loading.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateOrder(false);
    }

    /**
     * view_send runs the final send, buy_view opens EditToActivity with "empty" set to true, and
     * dots_view opens or closes the order menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_send:
                updateOrder(true);
                break;
            case R.id.buy_view:
                Intent intent = new Intent(this, EditToActivity.class);
                intent.putExtra("empty", true);
                startActivity(intent);
                break;
            case R.id.dots_view:
                showPopup();
                break;
        }
    }

    /**
     * A denial sends the user to this app's settings page, and so does a result for any other
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The loop breaks on the first denial, so at most one toast and one settings launch
            // follow.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
                    openSettings();
                    break;
                }
            }
        } else {
            Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
            openSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        // State is restored only when all four keys are present; the camera file is restored when
        // it was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ORDER_ID) && savedInstanceState.containsKey(CREATED)
                    && savedInstanceState.containsKey(CURRENT_ITEM_COUNT)
                    && savedInstanceState.containsKey(CURRENT_IMAGE_ORDER)) {
                if (savedInstanceState.containsKey(CAMERA_FILE))
                    mCameraFile = new File(savedInstanceState.getString(CAMERA_FILE));
                mCurrentItemCount = savedInstanceState.getInt(CURRENT_ITEM_COUNT);
                mCurrentImageOrder = savedInstanceState.getInt(CURRENT_IMAGE_ORDER);
                mCreated = savedInstanceState.getBoolean(CREATED);
                mOrderId = savedInstanceState.getInt(ORDER_ID);
            }
        }
        setContentView(R.layout.a_activity_edit_kbm);
        super.onCreate(savedInstanceState);
        setToolbarTitle("КБМ");

        // initLists must run before initViews, which finds the licence views through
        // mPhotoLicenceIdMap.
        initLists();
        initViews();
        // Starts the network request; its callback fills the form later.
        checkEmpty();
        findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Autosaves on every focus gain or loss of the four fields.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        updateOrder(false);
    }

    /**
     * The order id, created flag and target slot are always written, so a recreated screen reloads
     * its order instead of creating another. The camera file is written only when one exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null)
            outState.putString(CAMERA_FILE, mCameraFile.getAbsolutePath());
        outState.putInt(CURRENT_IMAGE_ORDER, mCurrentImageOrder);
        outState.putInt(CURRENT_ITEM_COUNT, mCurrentItemCount);
        outState.putBoolean(CREATED, mCreated);
        outState.putInt(ORDER_ID, mOrderId);
    }

    /**
     * Subscribes to the photo events while the screen is visible; any exception from the bus is
     * swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Provider.getInstance().register(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the photo events; any exception from the bus is swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            Provider.getInstance().unregister(this);
        } catch (Exception ex) {
        }
    }

    /**
     * An item count of -1 selects mPhotoIdMap and anything else selects mPhotoLicenceIdMap. An
     * order missing from the map returns null, and unboxing it throws NullPointerException, which
     * handleOrder and onActivityResult catch.
     */
    private PhotoView getPhotoView(int imageOrder, int itemCount) {
        if (itemCount == -1) {
            return (PhotoView) findViewById(mPhotoIdMap.get(imageOrder));
        } else {
            return (PhotoView) findViewById(mPhotoLicenceIdMap.get(imageOrder));
        }
    }

    /**
     * Creates a new order only on a first start whose "empty" extra is true; a missing or false
     * extra, or a restored screen, loads by id.
     */
    private void checkEmpty() {
        if (!mCreated) {
            if (getIntent().hasExtra("empty")) {
                if (getIntent().getBooleanExtra("empty", true)) {
                    //создаем новый
                    createOrder();
                } else {
                    //загружаем по ид
                    loadOrder();
                }
            } else {
                //загружаем по ид
                loadOrder();
            }
        } else {
            loadOrder();
        }
    }

    /**
     * Creates an order on the server and keeps only its id and price, leaving the form empty. On
     * failure the screen closes.
     */
    private void createOrder() {
        new Request(this)
                .sendCreateKbm()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Gson gson = new GsonBuilder().create();
                    OrderSuccess order = gson.fromJson(body.string(), OrderSuccess.class);
                    mOrderId = order.order_id;
                    ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    mLoading = false;
                    mCreated = true;
                }, throwable -> {
                    Utils.error(this, throwable);
                    finish();
                });
    }

    /**
     * Fetches the order, passing the same 6 that showPopup sends to ChatActivity as "product_id",
     * and fills the screen through handleOrder. On failure only an error is shown, so mLoading
     * stays true and every later update is skipped.
     */
    private void loadOrder() {
        if (mOrderId == 0) {
            mOrderId = getIntent().getIntExtra("order_id", 0);
        }
        new Request(this)
                .sendOrder(mOrderId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Gson gson = new GsonBuilder().create();
                    OrderOsago order = gson.fromJson(body.string(), OrderOsago.class);
                    handleOrder(order);
                    mCreated = true;
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    /**
     * send true is the final send: it validates, marks fill = 1, blocks input and navigates on
     * success. send false is a silent autosave whose response and errors are ignored.
     */
    private void updateOrder(boolean send) {
        // Skipped until the order is created or loaded, so a focus change during loading sends no
        // empty form.
        if (mLoading)
            return;
        String name = mEditTextName.getText().toString();
        // Normalized with Utils.cutPhoneNumber, the same call handleOrder uses when showing the
        // phone.
        String phone = Utils.cutPhoneNumber(mEditTextPhone.getText().toString());
        // Spaces are stripped before validation and sending.
        String email = mEditTextEmail.getText().toString().replace(" ", "");
        String comment = mEditTextComment.getText().toString();
        // Stays 0 for autosaves and becomes 1 only after the field and photo checks pass.
        int fill = 0;
        if (send)
            if (!mAgreeCheckBox.isChecked()) {
                Utils.toast(this, "Необходимо согласие на предоставление данных");
                return;
            }
        if (send) {
            // A final send needs name, phone and email, then every slot in both photo maps filled;
            // it stops at the first gap with one toast.
            if (name.equals("") || phone.equals("") || email.equals("")) {
                Utils.toast(this, "Заполните все поля");
                return;
            }
            for (Map.Entry<Integer, Integer> pair : mPhotoIdMap.entrySet()) {
                PhotoView photoView = (PhotoView) findViewById(pair.getValue());
                if (!photoView.isFill()) {
                    Utils.toast(this, "Заполните все поля");
                    return;
                }
            }
            for (Map.Entry<Integer, Integer> pair : mPhotoLicenceIdMap.entrySet()) {
                PhotoView photoView = (PhotoView) findViewById(pair.getValue());
                if (!photoView.isFill()) {
                    Utils.toast(this, "Заполните все поля");
                    return;
                }
            }
            fill = 1;
        }
        // The email format is checked last, after fill is already 1, and a failure still returns
        // before any request.
        if (send && !Utils.isValidEmail(email)) {
            Utils.toast(this, "E-mail введен неверно");
            return;
        }
        if (send) {
            // Covers the form while the final send is pending; it is hidden again on the response
            // or on an error.
            findViewById(R.id.transparentView).setVisibility(View.VISIBLE);
        }
        // getComment adds the slider summary to every update, autosave or final.
        new Request(this)
                .sendUpdateKbm(mOrderId, fill, name, phone, email, comment, getComment())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Autosave responses and errors are not read.
                    if (send) {
                        Gson gson = new GsonBuilder().create();
                        Success success = gson.fromJson(body.string(), Success.class);
                        if (success.success) {
                            Utils.toast(this, "Отправлено");
                            // On success the main screen opens on the orders fragment and this
                            // screen closes.
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("show_orders", true);
                            intent.putExtra("FRAGMENT_NAME_KEY", "ORDER_FRAGMENT");
                            startActivity(intent);
                            finish();
                        } else {
                            Utils.toast(this, "Ошибка");
                        }
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                }, throwable -> {
                    if (send) {
                        Utils.error(this, throwable);
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills status, price, fields and photos from the server order, then clears mLoading. Each
     * photo goes to the view chosen by getPhotoView, and a photo whose slot is not in the maps is
     * skipped by the empty catch.
     */
    private void handleOrder(OrderOsago order) {
        ((TextView) findViewById(R.id.textView_status)).setText(order.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
        mEditTextName.setText(order.name);
        mEditTextPhone.setText(Utils.cutPhoneNumber(order.phone));
        mEditTextEmail.setText(order.email);
        mEditTextComment.setText(order.comment);
        ArrayList<OrderOsago.Photo> photoList = order.photo_list;
        ArrayList<OrderOsago.Photo> licencePhotoList = order.licence_photo_list;
        for (OrderOsago.Photo photo : photoList) {
            try {
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);
            } catch (Exception ex) {

            }
        }
        for (OrderOsago.Photo photo : licencePhotoList) {
            try {
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);
            } catch (Exception ex) {

            }
        }
        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * Two slots per photo map, orders 0 and 1. The column keys are exactly the two-decimal strings
     * countKBM builds, so "1.00" matches and "1.0" would not.
     */
    private void initLists() {
        mPhotoIdMap.put(0, R.id.photoView0);
        mPhotoIdMap.put(1, R.id.photoView1);

        mPhotoLicenceIdMap.put(0, R.id.photoViewLicence0);
        mPhotoLicenceIdMap.put(1, R.id.photoViewLicence1);

        mKbmColumnMap = new HashMap<>();
        mKbmColumnMap.put("1.00", 0);
        mKbmColumnMap.put("0.95", 1);
        mKbmColumnMap.put("0.90", 2);
        mKbmColumnMap.put("0.85", 3);
        mKbmColumnMap.put("0.80", 4);
        mKbmColumnMap.put("0.75", 5);
        mKbmColumnMap.put("0.70", 6);
        mKbmColumnMap.put("0.65", 7);
        mKbmColumnMap.put("0.60", 8);
        mKbmColumnMap.put("0.55", 9);
        mKbmColumnMap.put("0.50", 10);

        mMapKBM = new HashMap<>();
        mMapKBM.put(-1, "2.45");
        mMapKBM.put(0, "2.30");
        mMapKBM.put(1, "1.55");
        mMapKBM.put(2, "1.4");
        mMapKBM.put(3, "1.00");
        mMapKBM.put(4, "0.95");
        mMapKBM.put(5, "0.90");
        mMapKBM.put(6, "0.85");
        mMapKBM.put(7, "0.80");
        mMapKBM.put(8, "0.75");
        mMapKBM.put(9, "0.70");
        mMapKBM.put(10, "0.65");
        mMapKBM.put(11, "0.60");
        mMapKBM.put(12, "0.55");
        mMapKBM.put(13, "0.50");
    }

    /**
     * Caches views and wires listeners. The licence views get item count 1, matching
     * getPhotoView's rule that only -1 selects mPhotoIdMap.
     */
    private void initViews() {
        mExpSeekBar = (SeekBar) findViewById(R.id.seekBar_exp);
        mCrashSeekBar = (SeekBar) findViewById(R.id.seekBar_crash);

        // Setting a listener does not call countKBM, so the coefficient and labels keep the
        // layout's text until a bar's progress changes.
        mExpSeekBar.setOnSeekBarChangeListener(this);
        mCrashSeekBar.setOnSeekBarChangeListener(this);

        mAgreeCheckBox = (CheckBox) findViewById(R.id.checkBox_data);

        findViewById(R.id.view_send).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);
        findViewById(R.id.buy_view).setOnClickListener(this);

        mEditTextName = (EditText) findViewById(R.id.editText_name);
        mEditTextPhone = (EditText) findViewById(R.id.editText_phone);
        mEditTextEmail = (EditText) findViewById(R.id.editText_email);
        mEditTextComment = (EditText) findViewById(R.id.editText_comment);

        mEditTextName.setOnFocusChangeListener(this);
        mEditTextPhone.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextComment.setOnFocusChangeListener(this);

        mPriceTextView = (TextView) findViewById(R.id.textView_price);

        ((PhotoView) findViewById(mPhotoLicenceIdMap.get(0))).setItemCount(1);
        ((PhotoView) findViewById(mPhotoLicenceIdMap.get(1))).setItemCount(1);

    }

    /**
     * Shows the coefficient and the two slider labels, which getComment later reads back as text.
     */
    private void countKBM() {
        int expProgress = mExpSeekBar.getProgress();
        int crashProgress = mCrashSeekBar.getProgress();

        // Progress 0..10 yields "1.00" down to "0.50" in steps of 0.05, which are exactly the keys
        // of mKbmColumnMap. For example, progress 3 gives 1.0 - 0.15 = 0.85, rounded half-up to "0.85". Any
        // value outside 0..10 finds no key, and unboxing the null throws.
        String kbm = new BigDecimal(1.0F - mExpSeekBar.getProgress() * 0.05F).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        // With crashes, the row is crashProgress and the column is mKbmColumnMap's index for the experience
        // value. mMapKBM then turns the result into text. For example, exp 3 and crash 2 give
        // mArray2[3] = 2, which is "1.4". Row 4 is all -1, so it always gives "2.45".
        // crashProgress must stay within 0..4.
        if (crashProgress != 0)
            kbm = mMapKBM.get(mKbmClassTable[crashProgress][mKbmColumnMap.get(kbm)]);
        ((TextView) findViewById(R.id.textView_kbm)).setText(kbm);

        // Top values get a plus: experience 10 shows "10+" and 4 crashes show "4+".
        TextView exp = (TextView) findViewById(R.id.textView_exp_from);
        exp.setText(String.valueOf(expProgress).equals("10") ? "10+" : String.valueOf(expProgress));
        TextView crash = (TextView) findViewById(R.id.textView_crash_from);
        crash.setText(String.valueOf(crashProgress).equals("4") ? "4+" : String.valueOf(crashProgress));
    }

    /**
     * Builds a new chooser each time and keeps it in mPhotoDialog so the chosen action can cancel
     * it.
     */
    private void createPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_cost_photo, null);
        view.findViewById(R.id.imageView_camera).setOnClickListener(v -> {
            startCamera();
        });
        view.findViewById(R.id.imageView_gallery).setOnClickListener(v -> {
            startGallery();
        });
        builder.setView(view);
        mPhotoDialog = builder.create();
        mPhotoDialog.show();
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, the one permission onAddPhoto requests.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Names the file by the current milliseconds in the public Pictures folder and passes it as a
     * FileProvider URI with read and write grants, so the camera app can write to it. The
     * authority, package name plus ".provider", must match the FileProvider declared for this app.
     * onActivityResult reads the same mCameraFile.
     */
    private void startCamera() {
        try {
            mPhotoDialog.cancel();
        } catch (Exception ex) {
        }
        mCameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent, only a toast is shown, and mCameraFile
        // already points to the new name.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            Uri outputFileUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    mCameraFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(captureIntent, CAMERA_CODE);
        } else {
            Toast.makeText(this, "Ошибка", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chooser is cancelled after the picker starts; the slot fields stay set for
     * onActivityResult.
     */
    private void startGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, GALLERY_CODE);
        try {
            mPhotoDialog.cancel();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows progress on the slot's view, uploads the file and puts the returned photo into that
     * view, or marks the view as failed. The first observeOn puts doOnNext and doOnError on the
     * main thread, and subscribeOn runs the upload on the io scheduler. Because photoView is
     * fetched before the request, a missing slot throws here, and onActivityResult catches it.
     */
    private void sendLoadImage(int photoOrder, int itemCount) {
        PhotoView photoView = getPhotoView(photoOrder, itemCount);
        photoView.setProgress();
        new Request(this)
                .sendLoadImageKbm(mOrderId, photoOrder, itemCount, new File(mImagePath))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(body -> {
                    Gson gson = new GsonBuilder().create();
                    OrderOsago.Photo photo = gson.fromJson(body.string(), OrderOsago.Photo.class);
                    photoView.setPhoto(photo);
                })
                .doOnError(throwable -> {
                    photoView.setError();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Utils.toast(this, "Загружено");
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    /**
     * The body is read only to consume it; errors are shown to the user.
     */
    private void sendRemoveImage(int photoId) {
        new Request(this)
                .sendRemoveKbmImage(mOrderId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    body.string();
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    /**
     * Builds the summary from the labels as shown, so experience 10 goes out as "10+" and the
     * coefficient as countKBM last wrote it.
     */
    private String getComment() {
        String exp = ((TextView) findViewById(R.id.textView_exp_from)).getText().toString();
        String avar = ((TextView) findViewById(R.id.textView_crash_from)).getText().toString();
        String kbm = ((TextView) findViewById(R.id.textView_kbm)).getText().toString();
        return String.format("Стаж %1$s лет, аварий %2$s, кбм %3$s", exp, avar, kbm);
    }

    /**
     * True for 500 ms after the popup closes. A tap on dots_view while the popup is open first
     * closes it by outside touch; the flag then makes the same tap's click close instead of
     * reopen. It is volatile because the Timer thread clears it.
     */
    volatile boolean mNoMenu;

    /**
     * Builds a new popup on each open; its two items open the chat for this order or delete it.
     */
    private void showPopup() {
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
        } else {
            View popupView = LayoutInflater.from(this).inflate(R.layout.a_popup_order, null);
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupView.findViewById(R.id.menu_messages).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                Intent intent = new Intent(EditKbmActivity.this, ChatActivity.class);
                intent.putExtra("order_id", mOrderId);
                intent.putExtra("product_id", 6);
                startActivity(intent);
            });
            popupView.findViewById(R.id.menu_delete).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                deleteOrder();
            });

            mPopupWindow.setOnDismissListener(() -> {
                mNoMenu = true;
                // Each dismissal starts its own Timer, which cancels itself after clearing the
                // flag.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mNoMenu = false;
                        timer.cancel();
                    }
                }, 500);
            });

            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
        }
    }

    /**
     * Deletes the order and, on success, posts OrderStateChangeEvent on the bus for other
     * subscribers before closing. A false success leaves the screen open with no message.
     */
    private void deleteOrder() {
        new Request(this)
                .sendOrderRemove(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    Gson gson = new GsonBuilder().create();
                    Success success = gson.fromJson(body.string(), Success.class);
                    if (success.success) {
                        Provider.getInstance().post(new OrderStateChangeEvent());
                        finish();
                    }
                }, throwable -> {
                    Utils.error(this, throwable);
                });
    }

    /**
     * Opens this app's details page in the system settings, where the storage permission can be
     * switched on.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
