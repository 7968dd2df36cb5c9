/*
 * Runs the sign-up step where the user enters a name, picks a city and colour theme, and accepts
 * the user agreement before the name is sent to the server. onCreate applies the stored theme,
 * joins the Provider event bus, fills the views from intent extras and then downloads the city
 * list, which refills the local city table. Picking a theme saves the style and restarts this
 * activity, carrying name, city, location id and phone as extras so checkExtras can restore the
 * form. CITY_CODE and THEME_CODE tell apart the results coming back from CityActivity and
 * ThemeActivity.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FinishEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Auth;
import com.evvadex.insplay.network.model.Cities;
import com.evvadex.insplay.ui.activities.ThemeActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthNameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for CityActivity, also sent as its "type" extra; it must differ from THEME_CODE
     * so onActivityResult can route each result.
     */
    public static final int CITY_CODE = 5;
    public static final int THEME_CODE = 6;

    TextView mTextViewTheme, mTextViewCity;
    EditText mEditTextName;
    AlertDialog mDialog;
    AppCompatCheckBox mCheckBox;
    /**
     * City id sent with the name; set from a restart extra, from the first downloaded city or from
     * the CityActivity result, and 0 until one of these happens.
     */
    int mLocationId;

    /**
     * Phone from the earlier step, handed on when going back and across theme restarts.
     */
    String mPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before the layout is inflated so the theme attributes resolved later (stringTO,
        // stringTheme) come from the stored theme.
        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        // Registration lets onFinish receive FinishEvent; onDestroy undoes it.
        Provider.getInstance().register(this);

        setContentView(R.layout.a_activity_auth_name);

        findViewById(R.id.frame_click).setOnClickListener(this);

        Utils.hideKeyboard(this, findViewById(R.id.editText_name));

        // initViews must run before checkExtras, which writes into these views; loadCities runs
        // last and leaves a restored city alone.
        initViews();
        checkExtras();
        loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Provider.getInstance().unregister(this);
    }

    /**
     * Closes this screen when another screen posts FinishEvent, as AuthPartnersActivity does when
     * leaving sign-up.
     */
    @Subscribe
    public void onFinish(FinishEvent finishEvent) {
        finish();
    }

    /**
     * Reopens AuthActivity with the phone as the "phone" extra instead of only popping back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("phone", mPhone);
        finish();
        startActivity(intent);
    }

    private void initViews() {
        mTextViewCity = (TextView) findViewById(R.id.textView_city);
        mTextViewTheme = (TextView) findViewById(R.id.textView_theme);
        mEditTextName = (EditText) findViewById(R.id.editText_name);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBox_licence);
        findViewById(R.id.click_city).setOnClickListener(this);
        findViewById(R.id.click_theme).setOnClickListener(this);
        findViewById(R.id.click_licence).setOnClickListener(this);


        ((TextView)findViewById(R.id.textView_licence)).setText(Html.fromHtml(getLicenceString()));

        checkTheme();
    }

    /**
     * Builds the agreement label as HTML: the first phrase in a fixed colour, the link phrase in a
     * colour string read from the theme attribute stringTO through its string resource.
     */
    private String getLicenceString() {
        TypedValue colorTO = new TypedValue();

        getTheme().resolveAttribute(R.attr.stringTO, colorTO, true);

        String strTO = getResources().getString(colorTO.resourceId);

        return "<font color=8bffffff>Я согласен с условиями </font>"
                + " <font color="+String.valueOf(strTO)+">пользовательского соглашения</font>";
    }

    /**
     * Reads the theme's stringTheme string and shows a capitalised label; any other value leaves
     * the layout's own text.
     */
    private void checkTheme() {
        TypedValue theme = new TypedValue();

        getTheme().resolveAttribute(R.attr.stringTheme, theme, true);

        String themeName = getResources().getString(theme.resourceId);

        switch (themeName) {
            case "purple" :
                mTextViewTheme.setText("Purple");
                break;
            case "blue" :
                mTextViewTheme.setText("Blue");
                break;
            case "gray" :
                mTextViewTheme.setText("Gray");
                break;
        }
    }

    private void checkExtras() {
        // All three extras must be present together; they are exactly what setColorTheme passes,
        // so only a theme restart fills the form here.
        if (getIntent().hasExtra("location_id") && getIntent().hasExtra("city") && getIntent().hasExtra("name")){
            mEditTextName.setText(getIntent().getStringExtra("name"));
            mTextViewCity.setText(getIntent().getStringExtra("city"));
            // Missing extra gives 0, the same as no city chosen.
            mLocationId = getIntent().getIntExtra("location_id", 0);
        }

        if (getIntent().hasExtra("phone")) {
            mPhone = getIntent().getStringExtra("phone");
        }
    }

    private void onClickCity() {
        Intent intent = new Intent(this, CityActivity.class);
        intent.putExtra("type", CITY_CODE);
        intent.putExtra("product", -1);
        startActivityForResult(intent, CITY_CODE);
    }

    /**
     * An empty name shows a toast and stops; spaces are not trimmed, so " " passes. The request
     * runs on an io thread and its result is handled on the main thread.
     */
    private void enter() {
        final String name = mEditTextName.getText().toString();

        if (name.length()==0){
            Toast.makeText(this, "Введите имя", Toast.LENGTH_SHORT).show();
            return;
        }

        new Request(this)
                .sendName(mPhone, name, mLocationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Gson gson = new GsonBuilder().create();
                    Auth auth = gson.fromJson(response.string(), Auth.class);
                    // When success is false nothing happens on screen; only a thrown error reaches
                    // Utils.error.
                    if (auth.success){
                        // The entered name is kept under profile_name before moving to the SMS
                        // step with first_launch set.
                        SharedPreferences preferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("profile_name", name);
                        editor.commit();

                        Intent intent = new Intent(this, AuthSmsActivity.class);
                        intent.putExtra("phone", getIntent().getStringExtra("phone"));
                        intent.putExtra("first_launch", true);
                        startActivity(intent);
                    }
                }, throwable -> Utils.error(this, throwable));
    }

    /**
     * commit writes synchronously, so the new style is stored before the restarted activity
     * starts; the restart carries the current form values so nothing typed is lost.
     */
    private void setColorTheme(int theme) {
        SharedPreferences preferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("THEME_KEY", theme);
        editor.commit();

        Intent intent = new Intent(this, AuthNameActivity.class);
        intent.putExtra("location_id", mLocationId);
        intent.putExtra("city", mTextViewCity.getText().toString());
        intent.putExtra("name", mEditTextName.getText().toString());
        intent.putExtra("phone", mPhone);
        this.finish();
        this.startActivity(intent);
    }

    /**
     * Replaces the whole local city table with the server list, so it mirrors the latest response.
     * The progress view is hidden only on success; on error it stays shown.
     */
    private void loadCities() {
        new Request(this)
                .sendCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Gson gson = new GsonBuilder().create();
                    Cities cities = gson.fromJson(response.string(), Cities.class);

                    DB db = new DB();
                    db.open(this).clearCityTable();

                    for (Cities.City city : cities) {
                        db.addNewCity(city.title, city.id);
                    }

                    db.close();

                    // The first city becomes the default only on a fresh start; after a theme
                    // restart the city passed as an extra is kept.
                    if (!getIntent().hasExtra("city")){
                        mTextViewCity.setText(cities.get(0).title);
                        mLocationId = cities.get(0).id;
                    }

                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, throwable -> Utils.error(this, throwable));
    }

    /**
     * Stores the id as a string under CITY_ID_KEY, where AuthPartnersActivity reads it for its
     * product request.
     */
    private void saveCity(int id) {
        SharedPreferences preferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CITY_ID_KEY", String.valueOf(id));
        editor.commit();
    }

    /**
     * Safe to call before any dialog exists, since mDialog starts as null.
     */
    private void cancelDialog() {
        if (mDialog != null) mDialog.cancel();
    }

    /**
     * Any open dialog is cancelled first so mDialog always refers to the one on screen.
     */
    private void createThemeDialog() {
        cancelDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.a_dialog_theme, null);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.color1: {
                        setColorTheme(R.style.AppTheme1);
                        cancelDialog();
                        break;
                    }
                    case R.id.color2: {
                        setColorTheme(R.style.AppTheme2);
                        cancelDialog();
                        break;
                    }
                    case R.id.color3: {
                        setColorTheme(R.style.AppTheme3);
                        cancelDialog();
                        break;
                    }
                }
            }
        };

        view.findViewById(R.id.color1).setOnClickListener(onClickListener);
        view.findViewById(R.id.color2).setOnClickListener(onClickListener);
        view.findViewById(R.id.color3).setOnClickListener(onClickListener);

        builder.setView(view);
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_OK) && (requestCode == CITY_CODE)) {
            mTextViewCity.setText(data.getStringExtra("title"));
            // CityActivity returns the id as a long; it is narrowed to int, and a missing extra
            // gives 0.
            mLocationId = (int) data.getLongExtra("id", 0);
            saveCity(mLocationId);
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == THEME_CODE)) {
            // Maps the ThemeActivity choices to the same three styles used by the colour dialog;
            // each goes through setColorTheme and so restarts the screen.
            switch (data.getIntExtra("theme", 0)) {
                case ThemeActivity.PURPLE:
                    setColorTheme(R.style.AppTheme1);
                    break;
                case ThemeActivity.BLUE:
                    setColorTheme(R.style.AppTheme2);
                    break;
                case ThemeActivity.GRAY:
                    setColorTheme(R.style.AppTheme3);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_city:
                onClickCity();
                break;
            case R.id.click_theme:
                startActivityForResult(new Intent(this, ThemeActivity.class), THEME_CODE);
                break;
            // The agreement checkbox must be ticked before the name is sent.
            case R.id.frame_click:
                if (!mCheckBox.isChecked()){
                    Utils.toast(this, "Подтвердите пользовательское соглашение");
                    return;
                }
                enter();
                break;
            case R.id.click_licence:
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy"));
                    startActivity(browserIntent);
                }catch (Exception e){
                    Utils.toast(this, "Ошибка");
                }
                break;
        }
    }
}
