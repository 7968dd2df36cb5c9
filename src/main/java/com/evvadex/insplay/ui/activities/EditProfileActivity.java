/*
 * Lets the user edit their own profile. Cities are first read from the local database by a loader
 * and bound to the spinner. Only then is the profile fetched from the server and written into the
 * fields, with the spinner moved to the profile's city. Tapping the avatar opens an image picker
 * and uploads the chosen file, and tapping the floating button posts the edited fields. Each
 * successful change is saved to the "PREFERENCES_KEY" shared preferences and announced with a
 * "REFRESH_DRAWER_RECEIVER" broadcast.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.spinner.CitySpinnerAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Avatar;
import com.evvadex.insplay.network.model.Profile;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.abs_activities.AbsDrawerActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class EditProfileActivity extends AbsDrawerActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private EditText mNameEditText, mEmailEditText, mPromoEditText;
    private Spinner mCitySpinner;
    private ImageView mImageViewAvatar;
    private View mImageProgressBar;
    /**
     * Holds the same cursor the spinner adapter was built from, so row index i matches spinner
     * position i. It is null until onLoadFinished runs.
     */
    private Cursor mCityCursor;
    /**
     * Request code for the image picker, checked in onActivityResult to tell its result apart from
     * any other.
     */
    private final int GALLERY_CODE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so the inflated views pick it up.
        Utils.setActivityTheme(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_profile);
        // super.onCreate runs after setContentView, so the base drawer activity's onCreate already
        // sees the inflated layout.
        super.onCreate(savedInstanceState);
        initViews();
        // Loader id 4 is the id that onLoadFinished checks before binding the city cursor.
        getSupportLoaderManager().initLoader(4, null, this);
    }

    /**
     * Fills the form from a server profile and selects the city by walking the city cursor row by
     * row. It compares each row's "title" with profile.location. For example, if the location
     * equals the third row's title, position 2 is selected. With no match, the spinner keeps its
     * current selection.
     */
    private void handleProfile(Profile profile) {
        mNameEditText.setText(profile.name);
        mEmailEditText.setText(profile.email);
        mPromoEditText.setText(profile.promo);
        // A failure while matching the city (no location) is caught. The text fields stay filled
        // and the progress view is still hidden.
        try {
            String cityName = profile.location;
            // The cursor position is shared with the adapter, so it is reset here so that loop
            // index i and the cursor row stay in step.
            mCityCursor.moveToFirst();
            for (int i = 0; i < mCityCursor.getCount(); i++) {
                if (cityName.equals(mCityCursor.getString(mCityCursor.getColumnIndex("title")))) {
                    mCitySpinner.setSelection(i);
                    break;
                }
                mCityCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    private void initViews() {
        mCitySpinner = (Spinner) findViewById(R.id.spinner_city);
        mNameEditText = (EditText) findViewById(R.id.editText_name);
        mEmailEditText = (EditText) findViewById(R.id.editText_email);
        mPromoEditText = (EditText) findViewById(R.id.editText_promo);
        mImageViewAvatar = (ImageView) findViewById(R.id.imageView_avatar_edit);
        mImageProgressBar = findViewById(R.id.progressBar);
        mImageViewAvatar.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }

    private void send() {

        String name = mNameEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        String promo = mPromoEditText.getText().toString();
        // The adapter's id for the selected row is what the server receives as the city, not the
        // spinner position.
        long cityId = mCitySpinner.getSelectedItemId();

        new Request(this).sendUpdateProfile(name, email, promo, cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    // The raw body is parsed into Success. Only a true flag saves the name and
                    // closes the screen; otherwise the activity stays open with no message.
                    Success success = gson.fromJson(responseBody.string(), Success.class);
                    if (success.success) {
                        SharedPreferences prefs = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("profile_name", name);
                        // commit writes synchronously, so the new name is stored before the drawer
                        // refresh broadcast goes out.
                        editor.commit();
                        sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));
                        // RESULT_OK tells the calling screen that the profile was changed.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, error -> Utils.error(this, error));
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored, so data is only
        // read on success.
        if (resultCode == RESULT_OK && requestCode == GALLERY_CODE) {
            Uri uri = data.getData();
            // The content URI is turned into a file path for upload. Failures there or while
            // starting the upload are logged and shown.
            try {
                loadImage(Utils.getPath(this, uri));
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toast(this, "Ошибка");
            }

        }
    }

    private void loadImage(String path) {
        // While the upload runs, the spinner shows and the old avatar is cleared.
        mImageProgressBar.setVisibility(View.VISIBLE);
        mImageViewAvatar.setImageBitmap(null);

        new Request(this).sendLoadImageProfile(new File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    // The upload response carries the new avatar URL in b_img, which is then shown
                    // and stored.
                    Avatar avatar = gson.fromJson(responseBody.string(), Avatar.class);

                    Picasso.with(this)
                            .load(avatar.b_img)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(mImageViewAvatar, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The avatar URL is saved and the drawer refreshed only after
                                    // the image has actually displayed.
                                    SharedPreferences prefs = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("avatar_url", avatar.b_img);
                                    editor.commit();
                                    sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));
                                    mImageProgressBar.setVisibility(View.GONE);
                                    mImageViewAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }

                                @Override
                                public void onError() {
                                    // On display failure the progress bar hides and a toast
                                    // appears, leaving the avatar view blank.
                                    mImageProgressBar.setVisibility(View.GONE);
                                    Utils.toast(EditProfileActivity.this, "Ошибка");
                                }
                            });
                }, error -> {
                    mImageProgressBar.setVisibility(View.GONE);
                    Utils.error(this, error);
                });
    }

    private void loadProfile() {
        new Request(this).sendProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    Profile profile = gson.fromJson(responseBody.string(), Profile.class);
                    handleProfile(profile);
                }, error -> Utils.error(this, error));
    }

    @Override
    public void onClick(View v) {
        // Only the avatar and the floating button are registered in initViews, so no other ids
        // reach this switch.
        switch (v.getId()) {
            case R.id.imageView_avatar_edit:
                startGallery();
                break;
            case R.id.fab:
                send();
        }
    }

    /**
     * Loader that reads every row of "CityTable" on a background thread for the city spinner.
     */
    public static class CitySpinnerCursorLoader extends CursorLoader {

        public CitySpinnerCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            DB db = new DB();
            Cursor cursor = db.open(getContext()).getCursor("CityTable", null, null, null, null, null, null);
            // Moves the cursor to its first row before it is handed back.
            cursor.moveToFirst();
            db.close();
            return cursor;
        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same city loader is returned whatever id is requested.
        return new CitySpinnerCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor is kept only for loader 4, the one started in onCreate.
        if (loader.getId() == 4) {
            mCityCursor = cursor;
            mCitySpinner.setAdapter(new CitySpinnerAdapter(this, cursor));
            // The profile is requested once the cities are there, so handleProfile can select its city.
            loadProfile();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
