/*
 * Collects the inputs for a compulsory car insurance price quote and posts them to a server, then
 * lists the companies that come back. Power, age and owner options come from fixed string lists,
 * while cities and vehicle categories are read from two local database tables on a background
 * thread. Each picker screen is opened with a request code, and its reply is written into mIdMap
 * under that same code. countOsago reads mIdMap and the two cursors, sends the request and fills
 * the RecyclerView from the JSON answer. A checkbox can hide the age row and sends age 0 when it
 * is checked.
 */
package com.evvadex.insplay.ui.activities.count_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.count.CountActivityListAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.decorators.VerticalSpaceItemDecoration;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Companies;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class CountOsagoActivity extends AbsToolbarActivity implements View.OnClickListener {


    /**
     * These request codes are passed to startActivityForResult, sent to pickers as the "type"
     * extra and used as keys in mIdMap, so each code must stay unique.
     */
    public static final int POWER_CODE = 1;
    public static final int AGE_CODE = 2;
    public static final int OWNER_CODE = 3;
    public static final int CATEGORY_CODE = 4;
    public static final int CITY_CODE = 5;
    public static final int KBM_CODE = 6;

    TextView mTextViewPower;
    TextView mTextViewCity;
    TextView mTextViewKbm;
    TextView mTextViewAge;
    TextView mTextViewCategory;
    TextView mTextViewOwner;
    RecyclerView mRecyclerView;

    private ArrayList mPowerList;
    private ArrayList mAgeList;
    private ArrayList mOwnerList;
    /**
     * Values differ per key: positions in mPowerList and mAgeList for power and age, a table id
     * for the city, a cursor row position for the category, and 0 for the owner.
     */
    private Map<Integer, Integer> mIdMap;

    private Cursor mCityCursor;
    private Cursor mCategoryCursor;

    /**
     * Starts at 1, which initViews shows as "1.00".
     */
    private double mKbm = 1d;

    View mHideAge;
    View mHideCard;
    View mHideDivider;
    CheckBox mHideCheckBox;
    ImageView mHideImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_count_osago);
        super.onCreate(savedInstanceState);
        setToolbarTitle("Расчет ОСАГО");
        // initLists must run before initViews, which reads the first element of each list.
        // initCursors comes last because its callback writes into text views and mIdMap created by
        // the two earlier calls.
        initLists();
        initViews();
        initCursors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cursor stays null if loading never finished, so each one is checked before closing.
        // Closing here ends the cursors kept open for later lookups in countOsago and
        // onActivityResult.
        if (mCityCursor != null) mCityCursor.close();
        if (mCategoryCursor != null) mCategoryCursor.close();
    }

    private void initLists() {
        mPowerList = getPowerList();
        mAgeList = getAgeList();
        mOwnerList = getOwnerList();
        mIdMap = getIdMap();
    }

    private void initCursors() {
        // combineLatest emits only after both sources have emitted. Each source emits one cursor,
        // so this function runs once and stores both cursors. The returned empty Observable only
        // serves as a signal for the subscriber.
        Observable.combineLatest(getCityObservable(), getCategoryObservable(), new BiFunction<Cursor, Cursor, Observable>(

                ) {
                    @Override
                    public Observable apply(Cursor cityCursor, Cursor categoryCursor) throws Exception {
                        mCityCursor = cityCursor;
                        mCategoryCursor = categoryCursor;
                        return Observable.empty();
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Observable>() {
                               @Override
                               public void accept(Observable observable) throws Exception {
                                   initCities();
                                   initCategories();
                                   findViewById(R.id.progressView).setVisibility(View.GONE);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // On failure the cursors may still be null and progressView is
                                   // not hidden by this handler.
                                   Utils.error(CountOsagoActivity.this, throwable);
                               }
                           }
                );
    }

    private void initViews() {
        findViewById(R.id.click_city).setOnClickListener(this);
        findViewById(R.id.click_category).setOnClickListener(this);
        findViewById(R.id.click_owner).setOnClickListener(this);
        findViewById(R.id.click_power).setOnClickListener(this);
        findViewById(R.id.click_kbm).setOnClickListener(this);
        findViewById(R.id.hideAge).setOnClickListener(this);
        findViewById(R.id.frame_hide).setOnClickListener(this);
        mHideImageView = (ImageView) findViewById(R.id.imageView_hide);
        // Init views
        mTextViewCity = (TextView) findViewById(R.id.textView_value_city);
        mTextViewCategory = (TextView) findViewById(R.id.textView_value_category);
        mTextViewOwner = (TextView) findViewById(R.id.textView_value_owner);
        mTextViewPower = (TextView) findViewById(R.id.textView_value_power);
        mTextViewAge = (TextView) findViewById(R.id.textView_value_age);
        mTextViewKbm= (TextView) findViewById(R.id.textView_value_kbm);

        // Index 0 matches the 0 positions that getIdMap stores for owner, power and age.
        mTextViewOwner.setText(mOwnerList.get(0).toString());
        mTextViewPower.setText(mPowerList.get(0).toString());
        mTextViewAge.setText(mAgeList.get(0).toString());
        // new BigDecimal(1.0) rounded to scale 2 gives the text "1.00".
        mTextViewKbm.setText(new BigDecimal(mKbm).setScale(2, RoundingMode.HALF_EVEN).toString());


        //init list
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        VerticalSpaceItemDecoration dividerItemDecoration =
                new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.item_card_margin));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Init hide
        mHideAge = findViewById(R.id.hideAge);
        mHideCard = findViewById(R.id.card_data);
        mHideDivider = findViewById(R.id.frame_divider_hide);
        mHideCheckBox = (CheckBox) findViewById(R.id.checkBox);
        // Checking the box hides the age row and its divider. countOsago then sends age 0 whatever
        // position was picked earlier.
        mHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mHideAge.setVisibility(View.GONE);
                    mHideDivider.setVisibility(View.GONE);
                } else {
                    mHideAge.setVisibility(View.VISIBLE);
                    mHideDivider.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.textView_count).setOnClickListener(this);
    }

    private void initCities() {
        SharedPreferences cityPreferences =
                getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        // The city id is stored as a string, and "1" is used when the key is missing. A value that
        // is not a number makes Integer.valueOf throw.
        int cityId = Integer.valueOf(cityPreferences.getString("CITY_ID_KEY", "1"));

        // Linear scan for the row with that id. If no row matches, the map keeps city 0 and the
        // text view keeps its layout text.
        if (mCityCursor.moveToFirst()) {
            do {
                int id = mCityCursor.getInt(mCityCursor.getColumnIndex("id"));
                if (id == cityId) {
                    mIdMap.put(CITY_CODE, id);
                    String title = mCityCursor.getString(mCityCursor.getColumnIndex("title"));
                    mTextViewCity.setText(title);
                    break;
                }
            }
            while (mCityCursor.moveToNext());
        }
    }

    private void initCategories() {
        // Shows row 1 and stores 1 in the map. countOsago later treats that 1 as a row position
        // and reads the id column from that row.
        mCategoryCursor.moveToPosition(1);
        mIdMap.put(CATEGORY_CODE, 1);
        String categoryTitle = mCategoryCursor.getString(mCategoryCursor.getColumnIndex("title"));
        mTextViewCategory.setText(categoryTitle);
    }


    // RECEIVE ANSWERS FROM PICKER ACTIVITIES
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early, so the previous selection and text stay unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case CITY_CODE:
                mTextViewCity.setText(data.getStringExtra("title"));
                // The long id is narrowed to int for the map. A missing extra gives 0.
                mIdMap.put(CITY_CODE, (int) data.getLongExtra("id", 0));
                break;
            case POWER_CODE:
                // The returned position indexes mPowerList directly, so a value outside 0..5
                // throws IndexOutOfBoundsException.
                mTextViewPower.setText(mPowerList.get(data.getIntExtra("position", 0)).toString());
                mIdMap.put(POWER_CODE, data.getIntExtra("position", 0));
                break;
            case AGE_CODE:
                mTextViewAge.setText(mAgeList.get(data.getIntExtra("position", 0)).toString());
                mIdMap.put(AGE_CODE, data.getIntExtra("position", 0));
                break;
            case CATEGORY_CODE:
                // The category map entry holds the cursor position, not the table id. The id is
                // read again from that row in countOsago.
                mCategoryCursor.moveToPosition(data.getIntExtra("position", 0));
                mTextViewCategory.setText(mCategoryCursor.getString(mCategoryCursor.getColumnIndex("title")));
                mIdMap.put(CATEGORY_CODE, data.getIntExtra("position", 0));
                break;
            case KBM_CODE:
                String kbmString = data.getStringExtra("kbm");
                // Double.valueOf throws on text it cannot parse. The text is shown exactly as
                // returned, without the two-decimal formatting used at startup.
                mKbm = Double.valueOf(kbmString);
                mTextViewKbm.setText(kbmString);
                break;
        }
    }


    // ON CLICK LISTENER
    @Override
    public void onClick(View v) {
        // Views with no matching case do nothing on click.
        switch (v.getId()) {
            case R.id.frame_hide:
                changeHideImage();
                break;
            case R.id.click_city:
                Intent cityIntent = new Intent(this, CityActivity.class);
                cityIntent.putExtra("type", CITY_CODE);
                startActivityForResult(cityIntent, CITY_CODE);
                break;
            case R.id.click_category:
                Intent categoryIntent = new Intent(this, CountListActivity.class);
                categoryIntent.putExtra("type", CATEGORY_CODE);
                startActivityForResult(categoryIntent, CATEGORY_CODE);
                break;
            case R.id.click_power:
                Intent powerIntent = new Intent(this, CountListActivity.class);
                powerIntent.putExtra("type", POWER_CODE);
                startActivityForResult(powerIntent, POWER_CODE);
                break;
            case R.id.click_kbm:
                Intent kbmIntent = new Intent(this, KbmActivity.class);
                // The shown KBM text is passed so the picker receives the current value.
                kbmIntent.putExtra("kbm", mTextViewKbm.getText().toString());
                startActivityForResult(kbmIntent, KBM_CODE);
                break;
            case R.id.hideAge:
                Intent ageIntent = new Intent(this, CountListActivity.class);
                ageIntent.putExtra("type", AGE_CODE);
                startActivityForResult(ageIntent, AGE_CODE);
                break;
            case R.id.textView_count:
                countOsago();
                break;
        }
    }

    private void changeHideImage() {
        // Toggles the input card. The down arrow means collapsed and the up arrow means expanded,
        // and the success handler in countOsago uses the same states.
        if (mHideCard.getVisibility() == View.VISIBLE) {
            mHideCard.setVisibility(View.GONE);
            mHideImageView.setImageResource(R.drawable.down);
        } else {
            mHideCard.setVisibility(View.VISIBLE);
            mHideImageView.setImageResource(R.drawable.up);
        }
    }

    private void countOsago() {
        findViewById(R.id.progressViewInner).setVisibility(View.VISIBLE);
        // Rounds to two decimals before sending. For example, 0.95 as a double is slightly below
        // 0.95, and HALF_EVEN at scale 2 gives 0.95 again.
        BigDecimal bdKbm = new BigDecimal(mKbm).setScale(2, RoundingMode.HALF_EVEN);
        double kbm = bdKbm.doubleValue();
        // Map values are Integers and are unboxed into longs here.
        long power_id = mIdMap.get(POWER_CODE);
        long city_id = mIdMap.get(CITY_CODE);
        // For example, category position 1 moves the cursor to row 1, and that row's "id" column
        // becomes category_id.
        mCategoryCursor.moveToPosition(mIdMap.get(CATEGORY_CODE));
        long category_id = mCategoryCursor.getInt(mCategoryCursor.getColumnIndex("id"));


        long age_id = mIdMap.get(AGE_CODE);
        long owner_id = mIdMap.get(OWNER_CODE);
        // The age row is hidden when the box is checked, so age_id is replaced by 0.
        if (mHideCheckBox.isChecked()) age_id = 0;

        // The network call runs on the io scheduler, and both result handlers run on the main
        // thread.
        new Request(this).sendCountOsago(age_id, city_id, category_id, owner_id, power_id, kbm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) throws Exception {
                                // Shows the result card and collapses the input card with the down
                                // arrow, the same state changeHideImage sets.
                                findViewById(R.id.card_count).setVisibility(View.VISIBLE);
                                mHideCard.setVisibility(View.GONE);
                                mHideImageView.setImageResource(R.drawable.down);
                                Gson gson = new GsonBuilder().create();
                                // responseBody.string() reads the whole body, and Gson maps that
                                // JSON onto Companies for the adapter.
                                Companies companies = gson.fromJson(responseBody.string(), Companies.class);
                                mRecyclerView.setAdapter(new CountActivityListAdapter(CountOsagoActivity.this, companies));
                                findViewById(R.id.progressViewInner).setVisibility(View.GONE);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                findViewById(R.id.progressViewInner).setVisibility(View.GONE);
                                // Any failure, including a parse error thrown in the success
                                // handler, hides the inner progress view and shows a short toast.
                                Utils.toast(CountOsagoActivity.this, "Ошибка");
                            }
                        }
                );
    }


    // GET OBSERVABLES
    private Observable<Cursor> getCityObservable() {
        return Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> e) throws Exception {
                // The cursor is positioned and the DB helper is closed before the cursor is
                // emitted. After that, the cursor belongs to the activity, which closes it in
                // onDestroy.
                DB db = new DB();
                Cursor cursor = db.open(CountOsagoActivity.this).getCursor("CityTable", null, null, null, null, null, null);
                cursor.moveToFirst();
                db.close();
                e.onNext(cursor);
                e.onComplete();
            }
        });
    }

    private Observable<Cursor> getCategoryObservable() {
        return Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> e) throws Exception {
                DB db = new DB();
                Cursor cursor = db.open(CountOsagoActivity.this).getCursor("CategoryTable", null, null, null, null, null, null);
                // Starts at row 1, the same row initCategories shows by default.
                cursor.moveToPosition(1);
                db.close();
                e.onNext(cursor);
                e.onComplete();
            }
        });
    }


    // GET ARRAY LISTS
    public static ArrayList getPowerList() {
        // A selected power is stored as its index here, from 0 to 5, and sent as power_id.
        ArrayList<String> powerList = new ArrayList<String>();
        powerList.add("До 50");
        powerList.add("От 50 до 70");
        powerList.add("От 70 до 100");
        powerList.add("От 100 до 120");
        powerList.add("От 120 до 150");
        powerList.add("Свыше 150");
        return powerList;
    }

    public static ArrayList getAgeList() {
        ArrayList<String> ageList = new ArrayList<String>();
        // Four age groups, stored and sent by index from 0 to 3.
        ageList.add("до 22 лет, до 3 лет");
        ageList.add("старше 22 лет, до 3 лет");
        ageList.add("до 22 лет, свыше 3 лет");
        ageList.add("старше 22 лет, свыше 3 лет");

        return ageList;
    }

    public static ArrayList getOwnerList() {
        ArrayList<String> ownerList = new ArrayList<String>();
        // A single entry, so only position 0 exists for the owner.
        ownerList.add("Физическое лицо");

        return ownerList;
    }

    private Map<Integer, Integer> getIdMap() {
        Map<Integer, Integer> idMap = new HashMap<>();
        // Every key starts at 0. City and category are overwritten once the cursors load, and the
        // others change only through picker results.
        idMap.put(POWER_CODE, 0);
        idMap.put(AGE_CODE, 0);
        idMap.put(OWNER_CODE, 0);
        idMap.put(CATEGORY_CODE, 0);
        idMap.put(CITY_CODE, 0);
        return idMap;
    }


}
