/*
 * Lets the user create or edit an insurance order, with contact fields, a start date, a city,
 * owner and multidrive flags, a fixed set of vehicle photos and a variable number of licence
 * blocks with two photos each. On start it either creates a blank order on the server or loads an
 * existing one and fills the form from the response. After that, focus changes, date picks and the
 * back button push a silent update, while the send button validates the form and submits the
 * order. Photo slots post bus events: the activity remembers the target slot, opens a camera or
 * gallery choice and uploads the picked file in onActivityResult. mOrderId, mLoading and the
 * pending slot pair are the state that ties these flows together.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.AddPhotoEvent;
import com.evvadex.insplay.events.OrderStateChangeEvent;
import com.evvadex.insplay.events.RemovePhotoEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.views.PhotoView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EditCascoActivity extends AbsToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code matched in onRequestPermissionsResult for the storage permission asked for in
     * onAddPhoto.
     */
    private final static int PERMISSION_REQUEST_CODE = 11;
    /**
     * Serves both as the "type" extra sent to CityActivity and as the request code that
     * onActivityResult matches for the city result.
     */
    public static final int CITY_CODE = 5;
    private final int CAMERA_CODE = 10;
    private final int GALLERY_CODE = 6;
    private final int CALENDAR_CODE = 7;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; both must use the same strings for a
     * recreated screen to restore its order and pending photo slot.
     */
    private String CAMERA_FILE = "CAMERA_FILE";
    private String CURRENT_ITEM_COUNT = "CURRENT_ITEM_COUNT";
    private String CURRENT_IMAGE_ORDER = "CURRENT_IMAGE_ORDER";
    private String CREATED = "CREATED";
    private String ORDER_ID = "ORDER_ID";
    /**
     * Zero means no server order id is known yet; loadOrder then falls back to the "order_id"
     * intent extra.
     */
    private int mOrderId = 0;
    /**
     * Set once a create or load has succeeded, so checkEmpty on a recreated screen loads the
     * existing order instead of creating a new one.
     */
    boolean mCreated;
    File mCameraFile;
    PopupWindow mPopupWindow;
    private View mPlusView;
    private View mMinusView;
    private TextView mCountTextView;
    private TextView mTextViewCity;
    private ViewGroup mAddLayout;
    private TextView mDateTextView;
    /**
     * Written from the Timer thread in showPopup and read on the main thread, hence volatile.
     */
    volatile boolean mNoMenu;
    AlertDialog mPhotoDialog;
    private String mImagePath;
    /**
     * Target slot of the pending photo pick, -1 when none; an item count of -1 selects the vehicle
     * photos, otherwise it is the 1-based licence block number.
     */
    private int mCurrentImageOrder = -1;
    private int mCurrentItemCount = -1;
    private View mHideLimitLayout;
    private View mHideOwnerLayout;
    /**
     * Stays true until createOrder or handleOrder finishes, so updateOrder does nothing while the
     * form still holds defaults.
     */
    boolean mLoading = true;
    private EditText mEditTextName;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private EditText mEditTextComment;
    /**
     * Number of licence blocks; addLicenceView and removeLicenceView keep it equal to
     * mLicenceViewList.size() and send it to the server as the licence count.
     */
    private int mCount;
    private ArrayList<View> mLicenceViewList = new ArrayList<>();
    private Cursor mCityCursor;
    Disposable mDisposable;

    /**
     * Maps an image order to the view id of a vehicle photo slot; the second map does the same for
     * the two photos inside each licence block.
     */
    Map<Integer, Integer> mPhotoIdMap = new HashMap<>();
    Map<Integer, Integer> mPhotoLicenceIdMap = new HashMap<>();
    /**
     * City id sent with every update; set by initCities, handleOrder or the city picker result.
     */
    private long mLocationId = 0;
    CheckBox mHideCheckBox;
    CheckBox mHideOwnerCheckBox;

    /**
     * Each new block receives its 1-based number on both licence PhotoViews, so their events
     * report which block they belong to. For example, adding a third block calls setItemCount(3)
     * on both photos, appends " 3" to the heading and shows 3 in the counter; the first block's
     * heading has no number.
     */
    private void addLicenceView() {
        mCount++;
        View view = LayoutInflater.from(this).inflate(R.layout.a_include_licence_osago_edit, null);

        for (Map.Entry<Integer, Integer> entry : mPhotoLicenceIdMap.entrySet()) {
            ((PhotoView) view.findViewById(entry.getValue()))
                    .setItemCount(mCount);
        }
        TextView textView = (TextView) view.findViewById(R.id.add_licence_text_name);
        if (mCount == 1)
            textView.setText("Водительское удостоверение");
        else
            textView.setText("Водительское удостоверение " + mCount);

        mCountTextView.setText(String.valueOf(mCount));
        mLicenceViewList.add(view);
        mAddLayout.addView(view);
    }

    /**
     * A fresh launch with the "empty" extra set to true creates an order, while a missing or false
     * extra loads one. A screen restored after creation has mCreated true and reloads using its
     * saved id.
     */
    private void checkEmpty() {
        if (!mCreated) {
            if (getIntent().hasExtra("empty")
                    && getIntent().getBooleanExtra("empty", true))
                createOrder();
            else
                loadOrder();
        } else
            loadOrder();
    }

    /**
     * Only read access to external storage is checked, since the photos are picked from storage
     * and uploaded from a file path.
     */
    private boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void checkTitle() {
        setToolbarTitle("КАСКО");
    }

    /**
     * A new order starts with one licence block, added before the request so the form is complete
     * while it runs. On success the returned id is kept and mLoading is cleared so later edits are
     * saved. On failure the error is shown and the screen closes, because there is no order to
     * edit.
     */
    private void createOrder() {
        addLicenceView();
        new Request(this)
                .sendCreateCasco(getIntent().getStringExtra("notice"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                            Gson gson = new GsonBuilder().create();
                            OrderSuccess orderSuccess = gson.fromJson(body.string(), OrderSuccess.class);
                            mOrderId = orderSuccess.order_id;

                            findViewById(R.id.progressView).setVisibility(View.GONE);
                            mLoading = false;
                            mCreated = true;
                        },
                        e -> {
                            Utils.error(this, e);
                            finish();
                        });
    }

    /**
     * Both choices cancel this dialog themselves, and the slot chosen in onAddPhoto stays pending
     * until onActivityResult.
     */
    private void createPhotoDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_cost_photo, null);
        v.findViewById(R.id.imageView_camera).setOnClickListener((x) -> startCamera());
        v.findViewById(R.id.imageView_gallery).setOnClickListener((x) -> startGallery());
        alert.setView(v);
        mPhotoDialog = alert.create();
        mPhotoDialog.show();
    }

    /**
     * On a success response, OrderStateChangeEvent is posted on the bus before the screen closes.
     * A response with success false leaves the screen open and shows no message.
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
                        },
                        e -> Utils.error(this, e));
    }

    /**
     * Returns every row of CityCascoTable; the caller keeps the cursor in mCityCursor, scans it by
     * "id" and "title", and onDestroy closes it.
     */
    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cursor = db.open(this).getCursor("CityCascoTable", null, null, null, null, null, null);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    /**
     * For example, image order 1 with item count 2 gives photoViewLicence1 inside the second
     * licence block. An image order missing from the map makes the unboxing throw, which
     * handleOrder catches per photo.
     */
    private PhotoView getPhotoView(int imageOrder, int itemCount) {
        if (itemCount == -1)
            return (PhotoView) findViewById(mPhotoIdMap.get(imageOrder));
        else
            return (PhotoView) mLicenceViewList.get(itemCount - 1).findViewById(mPhotoLicenceIdMap.get(imageOrder));
    }

    /**
     * Fills the form from a loaded order, places the server photos, rebuilds the licence blocks
     * and selects the saved city; it ends by hiding the progress view and clearing mLoading.
     */
    private void handleOrder(OrderOsago orderOsago) {
        ((TextView) findViewById(R.id.textView_status)).setText(orderOsago.status);
        mEditTextName.setText(orderOsago.name);
        mEditTextPhone.setText(Utils.cutPhoneNumber(orderOsago.phone));
        mEditTextEmail.setText(orderOsago.email);
        mEditTextComment.setText(orderOsago.comment);
        mDateTextView.setText(orderOsago.date);

        ArrayList<OrderOsago.Photo> photoList = orderOsago.photo_list;
        ArrayList<OrderOsago.Photo> licencePhotoList = orderOsago.licence_photo_list;

        // Vehicle photos are placed before any licence block exists; a photo whose slot cannot be
        // resolved is skipped by the empty catch.
        for (OrderOsago.Photo photoOsago : photoList) {
            try {
                getPhotoView(photoOsago.image_order, photoOsago.item_count)
                        .setPhoto(photoOsago);
            } catch (Exception e) {

            }
        }

        // The licence blocks must be added before the licence photos below, since getPhotoView
        // looks up the block by its item count.
        int licenceCount = orderOsago.licence_count;
        for (int i = 0; i < licenceCount; i++)
            addLicenceView();

        for (OrderOsago.Photo photoOsago : licencePhotoList) {
            try {
                getPhotoView(photoOsago.image_order, photoOsago.item_count)
                        .setPhoto(photoOsago);
            } catch (Exception e) {

            }
        }

        // Checking a box fires the listeners in initViews, which hide the licence area or the
        // owner section. Multidrive is only ever switched on here, while the owner flag is set
        // either way.
        if (orderOsago.multidrive == 1) mHideCheckBox.setChecked(true);
        if (orderOsago.is_owner == 1) mHideOwnerCheckBox.setChecked(true);
        else mHideOwnerCheckBox.setChecked(false);

        // If no row matches the order's location id, mLocationId and the city text keep the values
        // initCities set.
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == orderOsago.location_id) {
                    mLocationId = id;
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }

        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * The default is location 1 with a fixed city name, which is replaced by the city id stored in
     * preferences if that id is in the table. The preference is stored as a string, so a
     * non-numeric value makes Integer.valueOf throw.
     */
    private void initCities() {
        SharedPreferences sPref = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        int cityId = Integer.valueOf(sPref.getString("CITY_ID_KEY", "1"));

        mLocationId = 1;
        mTextViewCity.setText("Москва");
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == cityId) {
                    mLocationId = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                    mTextViewCity.setText(mCityCursor.getString(mCityCursor.getColumnIndex("title")));
                    break;
                }
            } while (mCityCursor.moveToNext());
        }
    }

    /**
     * Vehicle slots use image orders 0 to 5 and each licence block uses 0 and 1; updateOrder
     * iterates these maps to check that the photos are filled.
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
        mHideLimitLayout = findViewById(R.id.hideLimit);
        mHideOwnerLayout = findViewById(R.id.owner_hide_view);
        mHideCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With multidrive checked the licence blocks and the limit section are hidden, and
                // updateOrder skips the licence photo check.
                if (isChecked) {
                    mAddLayout.setVisibility(View.GONE);
                    mHideLimitLayout.setVisibility(View.GONE);
                } else {
                    mAddLayout.setVisibility(View.VISIBLE);
                    mHideLimitLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mHideOwnerCheckBox = (CheckBox) findViewById(R.id.checkBox_owner);
        mHideOwnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mHideOwnerLayout.setVisibility(View.GONE);
                } else {
                    mHideOwnerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.view_send).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);
        findViewById(R.id.buy_view).setOnClickListener(this);
        findViewById(R.id.button_date).setOnClickListener(this);
        findViewById(R.id.click_city).setOnClickListener(this);
        mDateTextView = (TextView) findViewById(R.id.textView_date);
        // Tomorrow's date is only a default; handleOrder overwrites it when an order is loaded.
        mDateTextView.setText(Utils.getTomorrowDate());
        mTextViewCity = (TextView) findViewById(R.id.textView_city);
        mEditTextName = (EditText) findViewById(R.id.editText_name);
        mEditTextPhone = (EditText) findViewById(R.id.editText_phone);
        mEditTextEmail = (EditText) findViewById(R.id.editText_email);
        mEditTextComment = (EditText) findViewById(R.id.editText_comment);
        // Focus both gained and lost triggers onFocusChange, so each field change is saved
        // silently once focus moves.
        mEditTextName.setOnFocusChangeListener(this);
        mEditTextPhone.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextComment.setOnFocusChangeListener(this);
        mCountTextView = (TextView) findViewById(R.id.textView_count);
        mMinusView = findViewById(R.id.click_minus);
        mMinusView.setOnClickListener(this);
        mPlusView = findViewById(R.id.click_plus);
        mPlusView.setOnClickListener(this);
        mAddLayout = (ViewGroup) findViewById(R.id.add_lauout);

        // The cursor must exist before initCities and before checkEmpty, because handleOrder scans
        // it.
        mCityCursor = getCityCursor();
        initCities();
    }

    /**
     * Fetches the order as product 3, parses it into OrderOsago and hands it to handleOrder.
     */
    private void loadOrder() {
        // An id restored from saved state or returned by createOrder takes precedence over the
        // intent extra.
        if (mOrderId == 0)
            mOrderId = getIntent().getIntExtra("order_id", 0);
        // Only this request is kept in mDisposable, so onDestroy can dispose it.
        mDisposable = new Request(this)
                .sendOrder(mOrderId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                            Gson gson = new GsonBuilder().create();
                            OrderOsago orderOsago = gson.fromJson(body.string(), OrderOsago.class);
                            handleOrder(orderOsago);
                            mCreated = true;
                        },
                        e -> Utils.error(this, e));
    }

    /**
     * Opens this app's system settings page so the user can grant the storage permission by hand.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * At least one block always remains, so with mCount at 2 a tap goes to 1 and a second tap does
     * nothing. The last child of mAddLayout is removed, which assumes licence blocks are the
     * layout's last children.
     */
    private void removeLicenceView() {
        if (mCount > 1) {
            mAddLayout.removeViewAt(mAddLayout.getChildCount() - 1);
            mLicenceViewList.remove(mLicenceViewList.size() - 1);
            mCount--;
            mCountTextView.setText(String.valueOf(mCount));
        }
    }

    /**
     * The slot first shows progress. On the response, doOnNext parses the server photo and shows
     * it in the same slot, and doOnError marks the slot as failed. The final subscriber then shows
     * the success toast or the error. mImagePath must be set by onActivityResult before this call.
     */
    private void sendLoadImage(final int imageOrder, final int itemCount) {
        getPhotoView(imageOrder, itemCount)
                .setProgress();
        new Request(this)
                .sendLoadImage(mOrderId, imageOrder, itemCount, new File(mImagePath))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(body -> {
                    Gson gson = new GsonBuilder().create();
                    OrderOsago.Photo photoOsago = gson.fromJson(body.string(), OrderOsago.Photo.class);
                    getPhotoView(imageOrder, itemCount)
                            .setPhoto(photoOsago);
                })
                .doOnError(e -> getPhotoView(imageOrder, itemCount)
                        .setError())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                            Utils.toast(this, "Загружено");
                        },
                        e -> Utils.error(this, e));
    }

    /**
     * The response body is read but its content is not used; only a failure is reported.
     */
    private void sendRemoveImage(int photoId) {
        new Request(this)
                .sendRemoveOsagoImage(mOrderId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                            body.string();
                        },
                        e -> Utils.error(this, e));
    }

    /**
     * A tap on the dots view while mNoMenu is set only dismisses the popup and returns. The menu
     * offers a chat for this order, opened with product id 3, and deletion of the order.
     */
    private void showPopup() {
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }
        View menu = LayoutInflater.from(this).inflate(R.layout.a_popup_order, null);
        mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.findViewById(R.id.menu_messages).setOnClickListener((x) -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("order_id", mOrderId);
            intent.putExtra("product_id", 3);
            startActivity(intent);
        });
        menu.findViewById(R.id.menu_delete).setOnClickListener((x) -> {
            mPopupWindow.dismiss();
            deleteOrder();
        });

        // Briefly blocks reopening so the tap that dismissed the popup doesn't show it again
        mPopupWindow.setOnDismissListener(() -> {
            // A new Timer is created on each dismissal and cancels itself after clearing the flag
            // 500 ms later.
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
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));
    }

    /**
     * The photo file is named by the current time in milliseconds in the public Pictures directory
     * and kept in mCameraFile, which onActivityResult reads and onSaveInstanceState stores.
     */
    private void startCamera() {
        try {
            mPhotoDialog.cancel();
        } catch (Exception e) {

        }
        mCameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            // The camera app writes into the file through a FileProvider URI under the authority
            // "<package>.provider"; the grant flags let it write there.
            Uri outputFileUri = FileProvider.getUriForFile(
                    this, getApplicationContext().getPackageName() + ".provider", mCameraFile);
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            photoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(photoCaptureIntent, CAMERA_CODE);
        } else {
            // Reached when no installed app handles ACTION_IMAGE_CAPTURE.
            Toast.makeText(this, "Ошибка", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requests any image type; the result arrives in onActivityResult as a content URI.
     */
    private void startGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_CODE);
        try {
            mPhotoDialog.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * With submit false this is a silent save that ignores the response and any error. With submit
     * true it requires name, phone, email and date, all vehicle photos and each block's licence
     * photos, then checks the email and date formats and sends with send set to 1.
     */
    private void updateOrder(boolean submit) {
        if (mLoading) return;
        String name = mEditTextName.getText().toString();
        String phone = Utils.cutPhoneNumber(mEditTextPhone.getText().toString());
        String email = mEditTextEmail.getText().toString().replace(" ", "");
        String comment = mEditTextComment.getText().toString();
        String date = mDateTextView.getText().toString();
        // Set to 1 only when the order is submitted with all required data filled
        int send = 0;
        int multidrive = mHideCheckBox.isChecked() ? 1 : 0;
        int isOwner = mHideOwnerCheckBox.isChecked() ? 1 : 0;

        boolean continueLoad = true;

        if (submit) {
            // When any required text field is empty, continueLoad is false and the method returns
            // after the toast, so an incomplete form is not saved either.
            if (!name.equals("") && !phone.equals("") && !email.equals("") && !date.equals("")) {
                for (Map.Entry<Integer, Integer> entry : mPhotoIdMap.entrySet()) {
                    int key = entry.getKey();
                    if (!((PhotoView) findViewById(entry.getValue())).isFill()) {
                        // For an owner, vehicle slots 2 and 3 may stay empty. For example, with
                        // isOwner 1 an empty slot 2 passes and an empty slot 4 stops the
                        // submission; with isOwner 0 any empty slot stops it.
                        if (isOwner == 0) {
                            Utils.toast(this, "Заполните все поля");
                            return;
                        } else if (key != 2 && key != 3) {
                            Utils.toast(this, "Заполните все поля");
                            return;
                        }
                    }
                }
                // Every licence block must have both photos unless multidrive is checked.
                for (View view : mLicenceViewList) {
                    if (multidrive == 0) {
                        for (Map.Entry<Integer, Integer> entry : mPhotoLicenceIdMap.entrySet()) {
                            if (!((PhotoView) view.findViewById(entry.getValue())).isFill()) {
                                Utils.toast(this, "Заполните все поля");
                                return;
                            }
                        }
                    }
                }
                send = 1;
            } else {
                continueLoad = false;
                Utils.toast(this, "Заполните все поля");
            }
        }

        if (!continueLoad) {
            return;
        }

        if (submit && !Utils.isValidEmail(email)) {
            Utils.toast(this, "E-mail введен неверно");
            return;
        }
        if (submit && !Utils.checkDate(date)) {
            Utils.toast(this, "Неверная дата");
            return;
        }

        // The transparent overlay blocks input while a submission is in flight and is hidden again
        // on both success and failure.
        if (submit)
            findViewById(R.id.transparentView).setVisibility(View.VISIBLE);
        new Request(this)
                .sendUpdateCasco(mOrderId, mCount, send, multidrive, isOwner, name, phone, email, comment, date, mLocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                            // On a submit success the user goes to MainActivity's order list and
                            // this screen closes; a success false keeps the screen with an error
                            // toast.
                            if (submit) {
                                Gson gson = new GsonBuilder().create();
                                Success success = gson.fromJson(body.string(), Success.class);
                                if (success.success) {
                                    Utils.toast(this, "Отправлено");
                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.putExtra("show_orders", true);
                                    intent.putExtra("FRAGMENT_NAME_KEY", "ORDER_FRAGMENT");
                                    startActivity(intent);
                                    finish();
                                } else
                                    Utils.toast(this, "Ошибка");
                                findViewById(R.id.transparentView).setVisibility(View.GONE);
                            }
                        },
                        e -> {
                            if (submit) {
                                Utils.toast(this, "Ошибка");
                                findViewById(R.id.transparentView).setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * Dispatches on the request code: a picked date is shown and saved silently, a photo result
     * uploads into the pending slot, and a picked city updates the text and mLocationId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALENDAR_CODE && resultCode == RESULT_OK) {
            mDateTextView.setText(data.getStringExtra("date"));
            updateOrder(false);
        }
        // The pending slot is reset after a camera result whether or not the upload could start.
        if (resultCode == RESULT_OK && requestCode == CAMERA_CODE) {
            try {
                mImagePath = mCameraFile.getAbsolutePath();
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toast(this, "Ошибка");
            }
            mCurrentImageOrder = -1;
            mCurrentItemCount = -1;
        } else if (resultCode == RESULT_OK && requestCode == GALLERY_CODE) {
            Uri imageUri = data.getData();
            try {
                mImagePath = Utils.getPath(this, imageUri);
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);
                mCurrentImageOrder = -1;
                mCurrentItemCount = -1;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toast(this, "Ошибка");
            }
        } else if (resultCode == RESULT_OK && requestCode == CITY_CODE) {
            mTextViewCity.setText(data.getStringExtra("title"));
            mLocationId = data.getLongExtra("id", 0);
        }
    }

    /**
     * With the permission granted, the event's slot is stored and the source dialog opens. Without
     * it, only the permission request is made and the slot is not stored, so the user has to tap
     * the slot again.
     */
    @Subscribe
    public void onAddPhoto(final AddPhotoEvent event) {
        if (checkStoragePermission()) {
            mCurrentImageOrder = event.getImageOrder();
            mCurrentItemCount = event.getItemCount();
            createPhotoDialog();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Saves the form silently on leaving the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateOrder(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_send:
                updateOrder(true);
                break;
            case R.id.click_minus:
                removeLicenceView();
                break;
            case R.id.click_plus:
                addLicenceView();
                break;
            case R.id.dots_view:
                showPopup();
                break;
            case R.id.buy_view:
                // Opens EditToActivity with "empty" set to true, which starts there as a new
                // order.
                Intent intent = new Intent(this, EditToActivity.class);
                intent.putExtra("empty", true);
                startActivity(intent);
                break;
            case R.id.button_date:
                // The "any" extra is passed as false to DateActivity; the chosen date returns
                // under the "date" extra.
                Intent calendarIntent = new Intent(this, DateActivity.class);
                calendarIntent.putExtra("any", false);
                startActivityForResult(calendarIntent, CALENDAR_CODE);
                break;
            case R.id.click_city:
                // Passes CITY_CODE as the type and 3 as the product; the result carries "title"
                // and a long "id".
                Intent cityIntent = new Intent(this, CityActivity.class);
                cityIntent.putExtra("type", CITY_CODE);
                cityIntent.putExtra("product", 3);
                startActivityForResult(cityIntent, CITY_CODE);
                break;
        }
    }

    /**
     * State from a previous instance is restored only when all four keys are present. Then the
     * maps, views and city cursor are set up before checkEmpty, because createOrder and
     * handleOrder use all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        if (savedInstanceState != null
                && savedInstanceState.containsKey(ORDER_ID)
                && savedInstanceState.containsKey(CREATED)
                && savedInstanceState.containsKey(CURRENT_ITEM_COUNT)
                && savedInstanceState.containsKey(CURRENT_IMAGE_ORDER)) {
            // The order id, mCreated and the target slot are always saved, so a recreated screen
            // reloads its order instead of creating a second one. The camera file is saved only
            // after the camera has been started.
            if (savedInstanceState.containsKey(CAMERA_FILE))
                mCameraFile = new File(savedInstanceState.getString(CAMERA_FILE));
            mCurrentItemCount = savedInstanceState.getInt(CURRENT_ITEM_COUNT);
            mCurrentImageOrder = savedInstanceState.getInt(CURRENT_IMAGE_ORDER);
            mCreated = savedInstanceState.getBoolean(CREATED);
            mOrderId = savedInstanceState.getInt(ORDER_ID);
        }
        setContentView(R.layout.activity_edit_casco);
        super.onCreate(savedInstanceState);
        checkTitle();
        initLists();
        initViews();
        checkEmpty();
    }

    /**
     * Disposes the pending order load and closes the city cursor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) mDisposable.dispose();
        if (mCityCursor != null) mCityCursor.close();
    }

    /**
     * Fires for both gaining and losing focus on any of the four text fields.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateOrder(false);
    }

    /**
     * Removes the photo on the server; the PhotoView that posted the event handles its own
     * display.
     */
    @Subscribe
    public void onRemovePhoto(RemovePhotoEvent event) {
        sendRemoveImage(event.getPhotoId());
    }

    /**
     * Any denied permission in this request shows a toast and opens app settings. Other request
     * codes take the same path. A grant does not open the photo dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i : grantResults)
                if (i != PackageManager.PERMISSION_GRANTED) {
                    Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
                    openSettings();
                    break;
                }
        } else {
            Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
            openSettings();
        }
    }

    /**
     * Stores the order id, the created flag and the pending slot so a recreated screen can finish
     * a camera or gallery pick; the camera file path is stored only once a camera capture has
     * begun.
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
     * Bus events from photo slots reach this activity only between onStart and onStop; exceptions
     * from register and unregister are swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Provider.getInstance().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Provider.getInstance().unregister(this);
        } catch (Exception e) {

        }
    }
}
