/*
 * Shows one stored order read-only: it fetches the order with product id 6, fills text fields and
 * photo views from it, and offers a popup menu that opens the chat for the same order. onCreate
 * wires things in a fixed order: maps from image order to view id, then view bindings, then the
 * request. The response is parsed on the main thread and handed to handleOrder, which hides the
 * progress view once the data is shown. The request's Disposable is kept so onDestroy can stop it.
 */
package com.evvadex.insplay.ui.activities.type_activities.show_activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.views.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowKbmActivity extends AbsToolbarActivity implements View.OnClickListener {

    private static final int PERMISSION_REQUEST_CODE = 11;
    private int[] mArray0 = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13};
    private int[] mArray1 = {1, 2, 3, 4, 4, 5, 5, 6, 6, 6, 7};
    private int[] mArray2 = {-1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
    private int[] mArray3 = {-1, -1, -1, -1, -1, -1, 1, 1, 1, 1, 1};
    private int[] mArray4 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int[][] mKbmClassTable = { mArray0, mArray1, mArray2, mArray3, mArray4 };
    // image order -> photo view id
    Map<Integer,Integer> mPhotoIdMap = new HashMap<>();
    /**
     * Licence photo views keyed by image order; getPhotoView uses this map whenever a photo's
     * item_count is not -1.
     */
    Map<Integer,Integer> mPhotoLicenceIdMap = new HashMap<>();
    AlertDialog mPhotoDialog;
    Cursor mCityCursor;
    CheckBox mAgreeCheckBox;
    private SeekBar mExpSeekBar;
    private SeekBar mCrashSeekBar;
    private HashMap<String, Integer> mKbmColumnMap;
    private HashMap<Integer, String> mMapKBM;
    /**
     * Volatile because the Timer thread clears it while the main thread reads it in showPopup.
     */
    volatile boolean mNoMenu;
    Disposable mDisposable;
    PopupWindow mPopupWindow;
    boolean mCreated;
    TextView mPriceTextView;
    /**
     * Stays true until handleOrder has filled the screen.
     */
    boolean mLoading = true;
    /**
     * 0 means no id yet; loadOrder then takes the "order_id" intent extra, so a nonzero value is
     * kept on later loads.
     */
    private int mOrderId = 0;
    private int mCurrentImageOrder = -1;
    private int mCurrentItemCount = -1;
    private String mImagePath;
    TextView mEditTextName;
    TextView mEditTextPhone;
    TextView mEditTextEmail;
    private final int CAMERA_CODE = 10;
    private final int GALLERY_CODE = 6;
    File mCameraFile;
    private String CAMERA_FILE = "CAMERA_FILE";
    private String CURRENT_ITEM_COUNT = "CURRENT_ITEM_COUNT";
    private String CURRENT_IMAGE_ORDER = "CURRENT_IMAGE_ORDER";
    private String CREATED = "CREATED";
    private String ORDER_ID = "ORDER_ID";

    /**
     * item_count -1 picks the main map and any other value picks the licence map, e.g. (1, -1)
     * gives photoView1 and (0, 1) gives photoViewLicence0. An image order missing from the map
     * yields null, and unboxing it throws, which handleOrder catches.
     */
    private PhotoView getPhotoView(int image_order, int item_count){
        if(item_count == -1){
            return (PhotoView) findViewById(mPhotoIdMap.get(image_order));
        }else{
            return (PhotoView) findViewById(mPhotoLicenceIdMap.get(image_order));
        }
    }

    /**
     * Touches views, so it must run on the main thread; loadOrder's observeOn ensures that.
     */
    private void handleOrder(OrderOsago order){
        ((TextView) findViewById(R.id.textView_status)).setText(order.status);
        ((TextView) findViewById(R.id.textView_price)).setText(Utils.addRouble(order.price));
        ((TextView) findViewById(R.id.editText_comment)).setText(order.comment);
        ((TextView) findViewById(R.id.editText_notice)).setText(order.notice);
        mEditTextName.setText(order.name);
        mEditTextPhone.setText(Utils.cutPhoneNumber(order.phone));
        mEditTextEmail.setText(order.email);
        ArrayList<OrderOsago.Photo> photoList = order.photo_list;
        ArrayList<OrderOsago.Photo> licencePhotoList = order.licence_photo_list;
        // Each photo's item_count, not the list it came from, decides which map its view is looked
        // up in.
        for(OrderOsago.Photo photo : photoList){
            try{
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);
            }catch (Exception e){
                // photos without a matching view are skipped
            }
        }
        for(OrderOsago.Photo photo : licencePhotoList){
            try{
                PhotoView photoView = getPhotoView(photo.image_order, photo.item_count);
                photoView.setPhoto(photo);
            }catch (Exception e){
                // photos without a matching view are skipped
            }
        }

        // Hides the progress view that onCreate made visible.
        findViewById(R.id.progressView).setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * Must run before initViews, which reads the licence ids from these maps.
     */
    private void initLists(){
        mPhotoIdMap.put(0, R.id.photoView0);
        mPhotoIdMap.put(1, R.id.photoView1);
        mPhotoLicenceIdMap.put(0, R.id.photoViewLicence0);
        mPhotoLicenceIdMap.put(1, R.id.photoViewLicence1);
    }

    private void initViews(){
        findViewById(R.id.dots_view).setOnClickListener(this);
        findViewById(R.id.buy_view).setOnClickListener(this);
        mEditTextName = (TextView) findViewById(R.id.editText_name);
        mEditTextPhone = (TextView) findViewById(R.id.editText_phone);
        mEditTextEmail = (TextView) findViewById(R.id.editText_email);
        mPriceTextView = (TextView) findViewById(R.id.textView_price);
        ((PhotoView)findViewById(mPhotoLicenceIdMap.get(0))).setItemCount(1);
        ((PhotoView)findViewById(mPhotoLicenceIdMap.get(1))).setItemCount(1);
    }

    private void loadOrder(){
        if(mOrderId == 0){
            mOrderId = getIntent().getIntExtra("order_id", 0);
        }

        // Subscribed on the io scheduler and observed on the main thread, so the callbacks can
        // update views directly.
        Request request = new Request(this);
        mDisposable = request.sendOrder(mOrderId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // The whole body is read as a string and parsed by Gson into an OrderOsago.
                    OrderOsago order = new GsonBuilder().create().fromJson(responseBody.string(), OrderOsago.class);
                    handleOrder(order);
                    mCreated = true;
                }, throwable ->{
                    // On failure handleOrder is not reached, so the progress view stays visible
                    // and mLoading stays true.
                    Utils.error(this,throwable);
                });
    }

    /**
     * Toggles the menu. A tap on the dots view while the popup is open first counts as an outside
     * touch and dismisses it. The dismiss listener then sets mNoMenu for 500 ms, so the same tap's
     * click reaches the first branch instead of opening a new popup.
     */
    private void showPopup(){
        if(mPopupWindow != null && mNoMenu){
            mPopupWindow.dismiss();
        }else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.a_popup_order_show, null);
            mPopupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Passes the same order id and product id 6 that loadOrder used for the request.
            popupView.findViewById(R.id.menu_messages).setOnClickListener(v -> {
                mPopupWindow.dismiss();
                Intent intent = new Intent(ShowKbmActivity.this, ChatActivity.class);
                intent.putExtra("order_id", mOrderId);
                intent.putExtra("product_id", 6);
                startActivity(intent);
            });
            mPopupWindow.setOnDismissListener(() -> {
                // block reopening the menu briefly after an outside-touch dismiss
                mNoMenu = true;
                // A new single-use Timer is made per dismiss; cancelling it after its one run ends
                // its thread.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mNoMenu = false;
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 500L);
            });
            // Lets outside touches dismiss the popup, which triggers the dismiss listener above.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(findViewById(R.id.dots_view));

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dots_view:
                showPopup();
                break;
            case R.id.buy_view:
                Intent intent = new Intent(this, EditToActivity.class);
                // Opens the editor with "empty" set and without this order's id.
                intent.putExtra("empty", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the inflated layout uses it.
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_kbm);
        super.onCreate(savedInstanceState);
        setToolbarTitle("КБМ");

        // These run in order: maps, then views that read the maps, then the request whose result
        // needs both.
        initLists();
        initViews();
        loadOrder();
        // The order loads asynchronously, so the progress view shows until handleOrder hides it
        // once the data is shown.
        findViewById(R.id.progressView).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending request so its callback cannot touch views of a destroyed
        // activity; the null check covers a destroy before loadOrder has set it.
        if (mDisposable != null) mDisposable.dispose();
    }
}
