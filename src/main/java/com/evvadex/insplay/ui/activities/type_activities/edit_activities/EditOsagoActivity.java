/*
 * Lets the user fill in and send an insurance order titled "ОСАГО", keeping a server copy in step
 * with the form. On start the activity either asks the server to create an empty order or loads an
 * existing one, and either path clears mLoading. Once mLoading is clear, field focus changes, date
 * picks and back presses push draft updates, while the send button validates everything and
 * submits the order as final. Photos enter through an AddPhotoEvent from the Provider bus, which
 * is registered only between onStart and onStop: the chosen slot is stored, a camera or gallery
 * pick follows, and onActivityResult uploads the image into the PhotoView that getPhotoView finds.
 * Driver-licence blocks are added and removed at runtime, with mCount and mLicenceViewList kept in
 * step.
 */
package com.evvadex.insplay.ui.activities.type_activities.edit_activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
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
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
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
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FillBalanceActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.views.PhotoView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

/**
 * One onClick and one onFocusChange handle every registered view; onClick tells the views apart by
 * id.
 */
public class EditOsagoActivity extends AbsToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Matched in onRequestPermissionsResult against the storage permission request made by
     * onAddPhoto.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;
    /**
     * The four activity request codes are distinct, so onActivityResult can tell camera, gallery
     * and both date pickers apart.
     */
    private final int CAMERA_CODE = 5;
    private final int GALLERY_CODE = 6;
    private final int CALENDAR_CODE = 7;
    private final int CALENDAR_DATE_TO_CODE = 8;
    /**
     * Target file for the camera app. It is saved in onSaveInstanceState, so its path is still
     * known in onActivityResult if the activity is recreated while the camera is open.
     */
    File mCameraFile;
    String TO_TEXT =
            "<font color=8bffffff>Если у страхователя нет действующей карты, то ее можно оформить в соответствующем разделе.</font> <font color=#ce93d8> Диагностическая карта</font>";
    private ViewGroup mAddLayout;
    private TextView mCountTextView;
    private EditText mEditTextName;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private EditText mEditTextComment;
    private EditText mEditTextTONumber;
    private TextView mDateTextView;
    private TextView mDateToTextView;
    /**
     * The next five strings are Bundle keys shared by onSaveInstanceState and onCreate.
     */
    private String ORDER_ID = "ORDER_ID";
    /**
     * Zero means no order id yet; loadOrder then falls back to the "order_id" intent extra.
     */
    private int mOrderId = 0;
    /**
     * Number of licence blocks shown. It rises with each addLicenceView, falls only in
     * removeLicenceView, which never takes it below one, and is sent to the server as the block
     * count.
     */
    private int mCount;
    private View mMinusView;
    private View mPlusView;
    private String CAMERA_FILE = "CAMERA_FILE";
    private String CURRENT_IMAGE_ORDER = "CURRENT_IMAGE_ORDER";
    private String CURRENT_ITEM_COUNT = "CURRENT_ITEM_COUNT";
    private String CREATED = "CREATED";
    /**
     * Slot waiting for an image: image order is the photo key, and item count is -1 for the main
     * grid or the 1-based licence block number. Both return to -1 after a successful pick is
     * handled.
     */
    private int mCurrentImageOrder = -1;
    private int mCurrentItemCount = -1;
    /**
     * Cleared on the main thread, either by createOrder's success callback or at the end of
     * handleOrder.
     */
    boolean mLoading = true;
    private View mHideLimitLayout;
    private View mHideOwnerLayout;
    CheckBox mHideCheckBox;
    CheckBox mHideOwnerCheckBox;
    /**
     * Licence blocks in the order they were added; block number n sits at index n - 1.
     */
    private ArrayList<View> mLicenceViewList = new ArrayList<>();
    /**
     * Map photo keys to view ids: keys 0 to 5 are looked up in the activity layout, and keys 0 and
     * 1 of the licence map inside one licence block.
     */
    Map<Integer, Integer> mPhotoIdMap = new HashMap<>();
    Map<Integer, Integer> mPhotoLicenceIdMap = new HashMap<>();
    /**
     * Path of the image picked last; it is set just before sendLoadImage reads it.
     */
    private String mImagePath;
    PopupWindow mPopupWindow;
    AlertDialog mPhotoDialog;
    /**
     * True once the order exists on the server. After recreation this makes checkEmpty load the
     * order instead of creating a second one.
     */
    boolean mCreated;
    /**
     * Volatile because the popup's Timer thread writes it while the main thread reads it in
     * showPopup.
     */
    volatile boolean mNoMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView inflates the layout, so theme attributes such
        // as the one read in getToString resolve against it.
        Utils.setActivityTheme(this);
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes the order id, created flag and target slot, and
            // the camera file only when one exists. If any of the four is missing, every field
            // keeps its default: id 0, not created, slot -1.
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
        setContentView(R.layout.activity_edit_osago);
        super.onCreate(savedInstanceState);
        // Views must exist before checkEmpty runs, because createOrder immediately calls
        // addLicenceView, which writes to mAddLayout and mCountTextView.
        checkTitle();
        initLists();
        initViews();
        checkEmpty();
    }

    /**
     * Company and city come from intent extras when present; handleOrder later overwrites them
     * with the server's values when the order is loaded.
     */
    private void checkTitle() {
        setToolbarTitle("ОСАГО");
        if (getIntent().hasExtra("company_title")) {
            ((TextView) (findViewById(R.id.textView_company))).setText(getIntent().getStringExtra("company_title"));
        }
        if (getIntent().hasExtra("location_name")) {
            ((TextView) (findViewById(R.id.textView_city))).setText(getIntent().getStringExtra("location_name"));
        }
    }

    /**
     * Both maps must be filled before any getPhotoView call; handleOrder and the upload callbacks
     * depend on them.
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
        // Checking this box hides the licence blocks and the limit layout. updateOrder sends it as
        // hideMultidrive = 1, and in that case it also skips the licence photo checks.
        mHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mAddLayout.setVisibility(View.GONE);
                    mHideLimitLayout.setVisibility(View.GONE);
                } else {
                    mAddLayout.setVisibility(View.VISIBLE);
                    mHideLimitLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mHideOwnerCheckBox = (CheckBox) findViewById(R.id.checkBox_owner);
        // Checking this box hides the owner layout. updateOrder sends it as hideOwner = 1 and then
        // lets main photo slots 2 and 3 stay empty.
        mHideOwnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mHideOwnerLayout.setVisibility(View.GONE);
                } else {
                    mHideOwnerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.textView_to_decs).setOnClickListener(this);
        findViewById(R.id.view_send).setOnClickListener(this);
        findViewById(R.id.button_date).setOnClickListener(this);
        findViewById(R.id.button_date_to).setOnClickListener(this);
        findViewById(R.id.dots_view).setOnClickListener(this);

        mDateToTextView = (TextView) findViewById(R.id.textView_date_to);
        mDateTextView = (TextView) findViewById(R.id.textView_date);
        // A new order starts with tomorrow's date; handleOrder replaces it when an existing order
        // is loaded.
        mDateTextView.setText(Utils.getTomorrowDate());
        mEditTextName = (EditText) findViewById(R.id.editText_name);
        mEditTextPhone = (EditText) findViewById(R.id.editText_phone);
        mEditTextEmail = (EditText) findViewById(R.id.editText_email);
        mEditTextComment = (EditText) findViewById(R.id.editText_comment);
        mEditTextTONumber = (EditText) findViewById(R.id.editText_to_number);
        // onFocusChange fires on both gaining and losing focus, so moving between two fields
        // triggers two draft saves.
        mEditTextName.setOnFocusChangeListener(this);
        mEditTextPhone.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextComment.setOnFocusChangeListener(this);
        mEditTextTONumber.setOnFocusChangeListener(this);

        mCountTextView = (TextView) findViewById(R.id.textView_count);
        mMinusView = findViewById(R.id.click_minus);
        mMinusView.setOnClickListener(this);
        mPlusView = findViewById(R.id.click_plus);
        mPlusView.setOnClickListener(this);
        mAddLayout = (ViewGroup) findViewById(R.id.add_lauout);
        TextView toDescTextView = (TextView) findViewById(R.id.textView_to_decs);
        // Html.fromHtml turns the font tags into colored spans, so the first sentence is dimmed
        // and the link phrase takes the theme's color.
        toDescTextView.setText(Html.fromHtml(getToString()));
        toDescTextView.setOnClickListener(this);

    }

    /**
     * Resolves the theme attribute stringTO to a string resource and puts that string into the
     * font color of the link phrase, so the phrase's color follows the active theme.
     */
    private String getToString() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.stringTO, typedValue, true);
        String stColor = getResources().getString(typedValue.resourceId);
        return "<font color=8bffffff>Если у страхователя нет действующей карты, то ее можно оформить в соответствующем разделе.</font>"
                + " <font color=" + stColor + "> Диагностическая карта</font>";
    }

    /**
     * Opens the diagnostic-card form already filled with this order's contact data. The full name
     * is split on single spaces, in the order surname, first name, patronymic.
     */
    private void openTO() {
        Intent toIntent = new Intent(this, EditToActivity.class);
        toIntent.putExtra("empty", true);
        toIntent.putExtra("phone", Utils.cutPhoneNumber(mEditTextPhone.getText().toString()));
        toIntent.putExtra("email", mEditTextEmail.getText().toString());
        // For example, "Ivanov Ivan" gives second_name "Ivanov", first_name "Ivan" and third_name
        // "", because the missing element throws and the catch supplies "". An empty field splits
        // to one empty element, so all three extras become "".
        String[] name = mEditTextName.getText().toString().split(" ");
        try {
            toIntent.putExtra("second_name", name[0]);
        } catch (Exception e) {
            toIntent.putExtra("second_name", "");
        }
        try {
            toIntent.putExtra("first_name", name[1]);
        } catch (Exception e) {
            toIntent.putExtra("first_name", "");
        }
        try {
            toIntent.putExtra("third_name", name[2]);
        } catch (Exception e) {
            toIntent.putExtra("third_name", "");
        }
        startActivity(toIntent);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked; onAddPhoto asks for it when this returns false.
     */
    private boolean checkStoragePermission() {

        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    /**
     * Each call builds and shows a new dialog and keeps it in mPhotoDialog, so the camera and
     * gallery actions can close it.
     */
    private void createPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_cost_photo, null);
        v.findViewById(R.id.imageView_camera).setOnClickListener(view -> startCamera());
        v.findViewById(R.id.imageView_gallery).setOnClickListener(view -> startGallery());
        builder.setView(v);
        mPhotoDialog = builder.create();
        mPhotoDialog.show();
    }

    private void startCamera() {
        try {
            // Any exception from closing the dialog is ignored, so the capture still starts.
            mPhotoDialog.cancel();
        } catch (Exception e) {

        }
        // The file name is the current time in milliseconds, placed in the shared Pictures
        // directory.
        mCameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can handle the capture intent, an error toast is shown and no
        // request is started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

            // The camera app gets a content URI from FileProvider, using the authority package
            // name + ".provider", and writes the full image into mCameraFile. That is why
            // onActivityResult reads the file and not the returned data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mCameraFile));

            // These flags let the camera app write to the URI it was given.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(takePictureIntent, CAMERA_CODE);
        } else {
            Toast.makeText(this, "Ошибка", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks for any image type; onActivityResult turns the returned Uri into a file path with
     * Utils.getPath.
     */
    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_CODE);
        try {
            mPhotoDialog.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * The count is raised first, so the new block gets its own 1-based number. For example, the
     * third block has item count 3, is labelled "Водительское удостоверение 3" and sits at list
     * index 2. Only the first block has no number in its label.
     */
    private void addLicenceView() {
        mCount++;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.a_include_licence_osago_edit, null);
        // Both photo views in the block are tagged with the block number, which getPhotoView later
        // uses as list index + 1.
        for (Map.Entry entry : mPhotoLicenceIdMap.entrySet()) {
            PhotoView photoView = (PhotoView) view.findViewById((Integer) entry.getValue());
            photoView.setItemCount(mCount);
        }
        TextView textName = (TextView) view.findViewById(R.id.add_licence_text_name);
        if (mCount == 1) {
            textName.setText("Водительское удостоверение");
        } else {
            textName.setText("Водительское удостоверение " + mCount);
        }
        mCountTextView.setText(String.valueOf(mCount));
        mLicenceViewList.add(view);
        mAddLayout.addView(view);
    }

    /**
     * Removes only the last block, from the layout and the list together, so list indexes stay
     * equal to block number - 1. Nothing is sent here; the new count goes out with the next
     * updateOrder.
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
     * A new order is created only when the activity has not created one yet and the intent carries
     * "empty" set to true. Every other case loads the order by id.
     */
    private void checkEmpty() {
        if (!mCreated) {
            if (getIntent().hasExtra("empty") && getIntent().getBooleanExtra("empty", true)) {
                Log.d("myLogs", "11");
                createOrder();
            } else {
                Log.d("myLogs", "12");
                loadOrder();
            }
        } else {
            loadOrder();
        }
    }

    private void createOrder() {
        // The first licence block is added before the request, so the form always starts with at
        // least one block.
        addLicenceView();
        new Request(this)
                .sendCreateOsago(getIntent().getIntExtra("company_id", 0),
                        getIntent().getIntExtra("location_id", 0),
                        getIntent().getStringExtra("profits"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    OrderSuccess orderSuccess = gson.fromJson(responseBody.string(), OrderSuccess.class);
                    // The order id from the response is what every later update, upload and delete
                    // call uses.
                    mOrderId = orderSuccess.order_id;
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                    mLoading = false;
                    mCreated = true;
                }, error -> {
                    Utils.error(this, error);
                    // If creation fails, the activity closes, since there is no order to edit.
                    finish();
                });
    }

    private void updateOrder(boolean send) {
        // mLoading stays true until the order has been created or loaded. Until then, focus
        // changes, date picks and back presses send nothing, so a half-built form never overwrites
        // the server copy.
        if (mLoading) {
            return;
        }
        String name = mEditTextName.getText().toString();
        String phone = mEditTextPhone.getText().toString();
        phone = Utils.cutPhoneNumber(phone);
        String email = mEditTextEmail.getText().toString();
        // All spaces are removed from the e-mail, both for drafts and before it is validated.
        email = email.replace(" ", "");

        String comment = mEditTextComment.getText().toString();
        String date = mDateTextView.getText().toString();
        String numberTO = mEditTextTONumber.getText().toString();
        String dataToStr = mDateToTextView.getText().toString();
        // add is 0 for draft saves and becomes 1 only after a send passes every check, marking the
        // submission as final.
        int add = 0;
        int hideMultidrive = mHideCheckBox.isChecked() ? 1 : 0;
        int hideOwner = mHideOwnerCheckBox.isChecked() ? 1 : 0;

        // Field and photo checks run only for a send; drafts go out with whatever is filled in.
        if (send) {
            if (dataToStr.equals("") ||
                    name.equals("") || phone.equals("")
                    || email.equals("") || date.equals("")
                    || numberTO.equals("")
                    ) {
                Utils.toast(this, "Заполните все поля");
                return;
            }
            // Every main photo slot must be filled. With the owner box checked, slots 2 and 3 may
            // stay empty: for example, an empty slot 3 passes, while an empty slot 4 stops the
            // send.
            for (Map.Entry entry : mPhotoIdMap.entrySet()) {
                int order = (int) entry.getKey();
                PhotoView photoView = (PhotoView) findViewById((Integer) entry.getValue());
                if (!photoView.isFill()) {
                    if (hideOwner != 1) {
                        Utils.toast(this, "Заполните все поля");
                        return;
                    } else {
                        if (order != 2 && order != 3) {
                            Utils.toast(this, "Заполните все поля");
                            return;
                        }
                    }
                }
            }
            // With the multidrive box unchecked, both photos of every licence block must be
            // filled; with it checked, the loop checks nothing.
            for (View licence : mLicenceViewList) {
                if (hideMultidrive == 0) {
                    for (Map.Entry entry : mPhotoLicenceIdMap.entrySet()) {
                        PhotoView photoView = (PhotoView) licence.findViewById((Integer) entry.getValue());
                        if (!photoView.isFill()) {
                            Utils.toast(this, "Заполните все поля");
                            return;
                        }
                    }
                }
            }
            add = 1;
        }
        // E-mail format and date are checked only when sending, after the completeness checks.
        if (send && !Utils.isValidEmail(email)) {
            Utils.toast(this, "E-mail введен неверно");
            return;
        }
        if (send && !Utils.checkDate(date)) {
            Utils.toast(this, "Неверная дата");
            return;
        }
        if (send) {
            // The overlay stays up while the send request runs and is hidden again in both
            // callbacks.
            findViewById(R.id.transparentView).setVisibility(View.VISIBLE);
        }
        new Request(this)
                .sendUpdateOsago(mOrderId, mCount, add, hideMultidrive, hideOwner, name, phone, email, comment, date, numberTO, dataToStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // For draft saves the response is ignored and errors are not reported.
                    if (send) {
                        Gson gson = new GsonBuilder().create();
                        Success success = gson.fromJson(responseBody.string(), Success.class);
                        if (success.success) {
                            Utils.toast(this, "Отправлено");
                            // After a successful send, MainActivity opens on the orders fragment
                            // and this screen closes.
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
                }, error -> {

                    if (send) {
                        try {
                            if (error instanceof HttpException) {
                                // An HTTP error body is parsed into the Error model and its
                                // message is shown. The insufficient-funds message also opens the
                                // balance top-up screen. Any failure while parsing falls back to
                                // the generic error toast.
                                ResponseBody body = ((HttpException) error).response().errorBody();
                                com.evvadex.insplay.network.model.Error err = new GsonBuilder().create()
                                        .fromJson(body.string(), com.evvadex.insplay.network.model.Error.class);
                                Utils.toast(this, err.error);
                                if (err.error.equals("Недостаточно средств")) {
                                    startActivity(new Intent(this, FillBalanceActivity.class));
                                }
                            } else {
                                Utils.toast(this, "Ошибка");
                            }
                        } catch (Exception e) {
                            Utils.toast(this, "Ошибка");
                        }
                        findViewById(R.id.transparentView).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * An id restored from saved state takes priority; the intent's "order_id" is used only when
     * mOrderId is still 0.
     */
    private void loadOrder() {
        if (mOrderId == 0) {
            mOrderId = getIntent().getIntExtra("order_id", 0);
        }
        new Request(this)
                .sendOrder(mOrderId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // handleOrder runs before mCreated is set. If loading fails, only the error is
                    // reported: the progress view stays and mLoading stays true, so no drafts are
                    // sent.
                    Gson gson = new GsonBuilder().create();
                    OrderOsago order = gson.fromJson(responseBody.string(), OrderOsago.class);
                    handleOrder(order);
                    mCreated = true;
                }, error -> Utils.error(this, error));
    }

    /**
     * Copies the server order into the form and hides the progress view. It clears mLoading only
     * at the end, so nothing is saved back while the form is still being filled.
     */
    private void handleOrder(OrderOsago order) {
        ((TextView) (findViewById(R.id.textView_company))).setText(order.company_name);
        ((TextView) (findViewById(R.id.textView_city))).setText(order.location_name);
        ((TextView) (findViewById(R.id.textView_status))).setText(order.status);

        mEditTextName.setText(order.name);
        mEditTextPhone.setText(Utils.cutPhoneNumber(order.phone));
        mEditTextEmail.setText(order.email);
        mEditTextComment.setText(order.comment);

        mDateTextView.setText(order.date);
        mDateToTextView.setText(order.date_dk);
        mEditTextTONumber.setText(order.dk_number);


        ArrayList<OrderOsago.Photo> photoList = order.photo_list;
        ArrayList<OrderOsago.Photo> photoListLicence = order.licence_photo_list;

        // A photo whose slot or block cannot be found is skipped by the empty catch.
        for (OrderOsago.Photo photo : photoList) {
            try {
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);

            } catch (Exception e) {

            }
        }

        int licenceCount = order.licence_count;
        // Licence blocks must exist before the licence photos below are placed, because
        // getPhotoView indexes mLicenceViewList by item count.
        for (int i = 0; i < licenceCount; i++) {
            addLicenceView();
        }

        for (OrderOsago.Photo photo : photoListLicence) {
            try {
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);
            } catch (Exception e) {

            }

        }

        // setChecked fires the listeners set in initViews, so the matching layouts are hidden or
        // shown as well. The multidrive box is only ever checked here.
        if (order.multidrive == 1) {
            mHideCheckBox.setChecked(true);
        }
        if (order.is_owner == 1) {
            mHideOwnerCheckBox.setChecked(true);
        } else {
            mHideOwnerCheckBox.setChecked(false);
        }

        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * For example, key 1 with item count 2 returns photoViewLicence1 inside the second licence
     * block. A key missing from the map gives null, and unboxing it throws NullPointerException; a
     * block number out of range throws IndexOutOfBoundsException.
     */
    private PhotoView getPhotoView(int key, int item_count) {
        if (item_count == -1) {
            return (PhotoView) findViewById(mPhotoIdMap.get(key));
        } else {
            return (PhotoView) mLicenceViewList.get(item_count - 1).findViewById(mPhotoLicenceIdMap.get(key));
        }
    }

    private void showPopup() {
        // A dots click within 500 ms of a dismissal only dismisses and does not rebuild the popup.
        if (mPopupWindow != null && mNoMenu) {
            mPopupWindow.dismiss();
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.a_popup_order, null);
        // A new popup and view are built on every open that gets past the check above.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.menu_messages).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("order_id", mOrderId);
            intent.putExtra("product_id", 1);
            startActivity(intent);
        });
        view.findViewById(R.id.menu_delete).setOnClickListener(v -> {
            mPopupWindow.dismiss();
            deleteOrder();
        });
        // Briefly block reopening so the dots click that dismissed the popup does not show it again
        mPopupWindow.setOnDismissListener(() -> {
            mNoMenu = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, not the main thread; the cancel ends
                    // that thread.
                    mNoMenu = false;
                    timer.cancel();
                }
            }, 500);
        });
        // Together with the transparent background, taps outside the popup dismiss it, which runs
        // the dismiss listener above.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));

    }

    /**
     * On success the bus carries an OrderStateChangeEvent to its subscribers and the screen
     * closes. A response with success false leaves the screen open and shows nothing.
     */
    private void deleteOrder() {
        new Request(this)
                .sendOrderRemove(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    Success success = gson.fromJson(responseBody.string(), Success.class);
                    if (success.success) {
                        Provider.getInstance().post(new OrderStateChangeEvent());
                        finish();
                    }
                }, error -> {
                    Utils.toast(this, "Ошибка");
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each date result updates its text view and saves a draft at once.
        if (requestCode == CALENDAR_CODE && resultCode == Activity.RESULT_OK) {
            mDateTextView.setText(data.getStringExtra("date"));
            updateOrder(false);
        } else if (requestCode == CALENDAR_DATE_TO_CODE && resultCode == Activity.RESULT_OK) {
            mDateToTextView.setText(data.getStringExtra("date"));
            updateOrder(false);
        }
        // The image comes from mCameraFile, not from the returned data, because the camera wrote
        // to the URI given in startCamera.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_CODE) {
            try {
                mImagePath = mCameraFile.getAbsolutePath();
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);

            } catch (Exception e) {
                e.printStackTrace();
                Utils.toast(this, "Ошибка");
            }
            mCurrentImageOrder = -1;
            mCurrentItemCount = -1;
        } else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_CODE) {
            Uri uri = data.getData();
            try {
                mImagePath = Utils.getPath(this, uri);
                sendLoadImage(mCurrentImageOrder, mCurrentItemCount);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toast(this, "Ошибка");
                return;
            }
            mCurrentImageOrder = -1;
            mCurrentItemCount = -1;
        }
    }

    /**
     * The slot arrives as parameters, so the callbacks still find the right view after
     * onActivityResult resets the slot fields to -1.
     */
    private void sendLoadImage(final int imageOrder, final int itemCount) {

        // The view shows progress before the request starts. Because observeOn comes first, the
        // doOnNext and doOnError steps update the view on the main thread.
        getPhotoView(imageOrder, itemCount).setProgress();
        new Request(this)
                .sendLoadImage(mOrderId, imageOrder, itemCount, new File(mImagePath))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    OrderOsago.Photo photo = gson.fromJson(responseBody.string(), OrderOsago.Photo.class);
                    getPhotoView(imageOrder, itemCount).setPhoto(photo);
                })
                .doOnError(throwable -> {
                    getPhotoView(imageOrder, itemCount).setError();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                            Utils.toast(this, "Загружено");
                        },
                        error -> {
                            Utils.error(this, error);
                        });
    }

    /**
     * The slot is stored only when permission is already granted. Otherwise permission is
     * requested and no dialog opens, so the user has to tap the slot again.
     */
    @Subscribe
    public void onAddPhoto(AddPhotoEvent event) {
        if (checkStoragePermission()) {
            mCurrentImageOrder = event.getImageOrder();
            mCurrentItemCount = event.getItemCount();
            createPhotoDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * The response body is read and thrown away; only errors are reported.
     */
    private void sendRemoveImage(int photoId) {
        new Request(this)
                .sendRemoveOsagoImage(mOrderId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                            responseBody.string();
                        },
                        error -> {
                            Utils.error(this, error);
                        });
    }

    @Subscribe
    public void onRemovePhoto(RemovePhotoEvent event) {
        sendRemoveImage(event.getPhotoId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_send:
                updateOrder(true);
                break;
            // Both date buttons open DateActivity with "any" set to false and are told apart by
            // request code.
            case R.id.button_date:
                Intent calendarIntent = new Intent(this, DateActivity.class);
                calendarIntent.putExtra("any", false);
                startActivityForResult(calendarIntent, CALENDAR_CODE);
                break;

            case R.id.click_minus:
                removeLicenceView();
                break;
            case R.id.click_plus:
                addLicenceView();
                break;
            case R.id.button_date_to:
                Intent DateToIntent = new Intent(this, DateActivity.class);
                DateToIntent.putExtra("any", false);
                startActivityForResult(DateToIntent, CALENDAR_DATE_TO_CODE);
                break;
            case R.id.textView_to_decs:
                openTO();
                break;
            case R.id.dots_view:
                showPopup();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        updateOrder(false);
    }

    /**
     * The back press is handled first, then a draft save is sent with the current field values.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateOrder(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key set that onCreate requires before it restores anything, so the order
        // state is always carried over; the camera file only when one exists.
        if (mCameraFile != null)
            outState.putString(CAMERA_FILE, mCameraFile.getAbsolutePath());
        outState.putInt(CURRENT_IMAGE_ORDER, mCurrentImageOrder);
        outState.putInt(CURRENT_ITEM_COUNT, mCurrentItemCount);
        outState.putBoolean(CREATED, mCreated);
        outState.putInt(ORDER_ID, mOrderId);
    }

    /**
     * Opens this app's system details screen, where the user can grant the storage permission.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result leads to a toast and the settings screen. An empty result array leaves
        // denie false, so nothing happens.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean denie = false;
            for (int grand : grantResults) {
                if (grand != PackageManager.PERMISSION_GRANTED) {
                    denie = true;
                    break;
                }
            }
            if (denie) {
                Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
                openSettings();
            }

        } else {
            Utils.toast(this, "Для доступа к фотографиям необходимо включить разрешение \"Память\"");
            openSettings();
        }
    }

    /**
     * Registering in onStart and unregistering in onStop means photo events are handled only while
     * the activity is visible. Exceptions from the bus are ignored.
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
