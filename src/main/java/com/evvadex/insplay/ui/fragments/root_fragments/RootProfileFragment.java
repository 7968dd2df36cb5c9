/*
 * Shows the profile fetched from the server and lets the user edit it. onCreateView wires the
 * rows, opens the city cursor and starts the profile request, whose reply fills the text views.
 * Taps open an edit dialog, the city picker, the theme picker or the gallery. Edits of name,
 * e-mail, city and promo all end in loadChanges, which sends one field and, on success, updates
 * the matching view and preferences. Activity results come back through onActivityResult, keyed by
 * request code. The city cursor lives from onCreateView until onDestroyView.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.adapters.spinner.ProfileCitySpinnerAdapter;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Avatar;
import com.evvadex.insplay.network.model.Profile;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ThemeActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class RootProfileFragment
        extends AbsToolbarFragment
        implements View.OnClickListener {

    /**
     * Request code for CityActivity; it is also passed to that activity as its "type" extra.
     */
    public static final int CITY_CODE = 5;
    /**
     * Request code for ThemeActivity, matched in onActivityResult to map the chosen theme to a
     * style.
     */
    public static final int THEME_CODE = 7;

    /**
     * Request code for the image picker started by startGallery.
     */
    private final int GALLERY_CODE = 6;

    /**
     * Cursor over CityTable, opened in onCreateView and closed in onDestroyView; openCityDialog
     * uses it as the spinner's data and walks it to find the current city.
     */
    private Cursor mCityCursor;

    /**
     * Shown while an avatar upload and its reload are in progress, and hidden on every outcome of
     * loadImage.
     */
    private View mImageProgressBar;
    private ImageView mImageViewAvatar;

    /**
     * Views are wired before the profile request starts, because the asynchronous reply is written
     * into views looked up in mView. The request returns at once, and the fields are filled later
     * on the main thread.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.a_fragment_root_profile, null);
        initViews();
        mCityCursor = getCityCursor();
        loadProfile();
        setToolbarTitle("Профиль");
        return mView;
    }

    /**
     * Closes the cursor opened in onCreateView, so each view creation and destruction pairs one
     * open with one close.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCityCursor.close();
    }

    /**
     * Makes this fragment the click listener for six rows, which onClick dispatches by id. It then
     * labels the theme row from the current activity theme.
     */
    private void initViews() {
        mView.findViewById(R.id.imageView_).
                setOnClickListener(this);
        mView.findViewById(R.id.click_name).
                setOnClickListener(this);
        mView.findViewById(R.id.click_email).
                setOnClickListener(this);
        mView.findViewById(R.id.click_city).
                setOnClickListener(this);
        mView.findViewById(R.id.click_promo).
                setOnClickListener(this);
        mView.findViewById(R.id.click_theme).
                setOnClickListener(this);
        mImageProgressBar = mView.findViewById(R.id.progressBar);
        mImageViewAvatar = (ImageView) mView.findViewById(R.id.imageView_avatar);

        TextView textView = (TextView) mView.findViewById(R.id.textView_theme);
        checkTheme(textView);
    }

    /**
     * Resolves the stringTheme attribute of the activity theme to a string resource and shows a
     * label for it. For example, "blue" shows "Blue"; any other value leaves the text as inflated.
     */
    private void checkTheme(TextView textView) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.stringTheme, typedValue, true);
        switch (getResources().getString(typedValue.resourceId)) {
            case "purple":
                textView.setText("Purple");
                break;
            case "blue":
                textView.setText("Blue");
                break;
            case "gray":
                textView.setText("Gray");
                break;
        }
    }

    /**
     * Stores the chosen style resource id under THEME_KEY with commit, which writes synchronously
     * before the activity is finished. It then relaunches MainActivity with CATEGORY_FRAGMENT as
     * the fragment to open.
     */
    private void setTheme(int id) {
        SharedPreferences pref = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("THEME_KEY", id);
        ed.commit();

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("FRAGMENT_NAME_KEY", "CATEGORY_FRAGMENT");
        getActivity().finish();
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_name:
                openNameDialog();
                break;
            case R.id.click_email:
                openEmailDialog();
                break;
            case R.id.click_city:
                onClickCity();
                break;
            case R.id.click_promo:
                openPromoDialog();
                break;
            case R.id.imageView_:
                startGallery();
                break;
            case R.id.click_theme:
                // The picked theme arrives in onActivityResult under THEME_CODE.
                startActivityForResult(new Intent(getContext(), ThemeActivity.class), THEME_CODE);
                break;
        }
    }

    /**
     * Asks for any content of an image MIME type; the returned Uri is handled under GALLERY_CODE.
     */
    private void startGallery(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_CODE);
    }

    /**
     * Only RESULT_OK is acted on, so a cancelled picker changes nothing. Inside it, the request
     * code selects the gallery, city or theme branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case GALLERY_CODE: {
                        Uri selectedImage = result.getData();
                        try {
                            // Resolving a file path from the picked Uri can throw; the exception
                            // is printed, no upload starts and the user is told.
                            String path = Utils.getPath(getContext(), selectedImage);
                            loadImage(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.toast(getContext(), "Ошибка");
                        }
                        break;
                    }
                    case CITY_CODE: {
                        // The title is saved before the request because, on success, loadChanges
                        // shows mCity in the city row rather than the id it sent. A missing id
                        // extra is sent as 0.
                        mCity = result.getStringExtra("title");
                        loadChanges(Type.CITY, result.getLongExtra("id", 0));
                        break;
                    }
                    case THEME_CODE:
                        // A missing extra reads as 0. Any value that is not one of the three
                        // ThemeActivity constants leaves the theme unchanged.
                        switch (result.getIntExtra("theme", 0)) {
                            case ThemeActivity.PURPLE:
                                setTheme(R.style.AppTheme1);
                                break;
                            case ThemeActivity.BLUE:
                                setTheme(R.style.AppTheme2);
                                break;
                            case ThemeActivity.GRAY:
                                setTheme(R.style.AppTheme3);
                                break;
                        }
                }
                break;
            }
        }
    }

    /**
     * Opens CityActivity with this fragment's city code as the type and -1 as the product; the
     * result returns under CITY_CODE.
     */
    private void onClickCity() {
        Intent intent = new Intent(getContext(), CityActivity.class);
        intent.putExtra("type", CITY_CODE);
        intent.putExtra("product", -1);
        startActivityForResult(intent, CITY_CODE);
    }

    /**
     * At most one edit dialog is kept. Each open method cancels the previous one, and loadChanges
     * cancels it when the reply arrives.
     */
    private AlertDialog mDialog;

    /**
     * Prefills the field with the current name. OK with an empty text only shows a toast;
     * otherwise the name is sent. The dialog stays open until loadChanges gets a reply.
     */
    private void openNameDialog() {
        if (mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialog_name, null);
        TextView editText = (TextView) dialogView.findViewById(R.id.editText_dialog);
        TextView textView = (TextView) mView.findViewById(R.id.textView_name);
        editText.setText(textView.getText().toString());
        dialogView.findViewById(R.id.view_ok).setOnClickListener(v -> {
            String text = ((EditText) dialogView.findViewById(R.id.editText_dialog)).getText().toString();
            if (!text.equals("")) {
                loadChanges(Type.NAME, text);
            } else {
                Utils.toast(getContext(), "Введите имя");
            }
        });
        builder.setView(dialogView);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Title of the city chosen last, shown in the city row once the server accepts the change.
     */
    String mCity;

    /**
     * Builds a spinner over the shared city cursor and preselects the row whose title equals the
     * city now shown. OK sends the selected item id as the new city.
     */
    private void openCityDialog() {
        if (mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialog_city, null);
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner_city);

        ProfileCitySpinnerAdapter adapter = new ProfileCitySpinnerAdapter(getContext(), mCityCursor);
        spinner.setAdapter(adapter);


        TextView textView = (TextView) mView.findViewById(R.id.textView_city);
        String currentCity = textView.getText().toString();
        mCityCursor.moveToFirst();
        // The cursor and the index advance together, so the index is the matching row's position.
        // For example, a match on the third row stops with i = 2. With no match, the selection
        // stays at the spinner's default.
        for (int i = 0; i < mCityCursor.getCount(); i++) {
            if (currentCity.equals(mCityCursor.getString(mCityCursor.getColumnIndex("title")))) {
                spinner.setSelection(i);
                break;
            }
            mCityCursor.moveToNext();
        }

        dialogView.findViewById(R.id.view_ok).setOnClickListener(v -> {
            loadChanges(Type.CITY, spinner.getSelectedItemId());
        });
        builder.setView(dialogView);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Same flow as the name dialog, but for the e-mail row and the E_MAIL field.
     */
    private void openEmailDialog() {
        if (mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialog_email, null);
        TextView editText = (TextView) dialogView.findViewById(R.id.editText_dialog);
        TextView textView = (TextView) mView.findViewById(R.id.textView_mail);
        editText.setText(textView.getText().toString());
        dialogView.findViewById(R.id.view_ok).setOnClickListener(v -> {
            String text = ((EditText) dialogView.findViewById(R.id.editText_dialog)).getText().toString();
            if (!text.equals("")) {
                loadChanges(Type.E_MAIL, text);
            } else {
                Utils.toast(getContext(), "Введите e-mail");
            }
        });
        builder.setView(dialogView);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Unlike the other dialogs, the field starts empty. An empty code only shows a toast.
     */
    private void openPromoDialog() {
        if (mDialog != null) mDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.dialog_promo, null);
        dialogView.findViewById(R.id.view_ok).setOnClickListener(v -> {
            String text = ((EditText) dialogView.findViewById(R.id.editText_dialog)).getText().toString();
            if (!text.equals("")) {
                loadChanges(Type.PROMO, text);
            } else {
                Utils.toast(getContext(), "Введите промокод");
            }
        });
        builder.setView(dialogView);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Copies the profile fields into seven text views. The promo row shows the code and its expiry
     * joined by " до ", or a placeholder when promo is null. The avatar loads asynchronously, and
     * the loading overlay is hidden.
     */
    private void handleProfile(Profile profile) {
        TextView
                name = (TextView) mView.findViewById(R.id.textView_name),
                phone = (TextView) mView.findViewById(R.id.textView_phone),
                mail = (TextView) mView.findViewById(R.id.textView_mail),
                city = (TextView) mView.findViewById(R.id.textView_city),
                count = (TextView) mView.findViewById(R.id.textView_count),
                sum = (TextView) mView.findViewById(R.id.textView_sum),
                promo = (TextView) mView.findViewById(R.id.textView_promo);
        name.setText(profile.name);
        phone.setText(profile.phone);
        mail.setText(profile.email);
        city.setText(profile.location);
        count.setText(profile.paymets_count);
        sum.setText(profile.paymets_sum);
        if (profile.promo != null) {
            promo.setText(profile.promo + "  до  " + profile.expired);
        } else {
            promo.setText("Отсутствует");
        }
        Picasso.with(getContext())
                .load(profile.b_img)
                .into((ImageView) mView.findViewById(R.id.imageView_avatar));
        mView.findViewById(R.id.progressView).setVisibility(View.GONE);
    }

    /**
     * Runs the profile request on the io scheduler and handles the reply on the main thread. The
     * body is parsed with Gson into Profile; any error goes to Utils.error.
     */
    private void loadProfile() {
        new Request(getContext())
                .sendProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        body -> {
                            Profile profile = new GsonBuilder().create().fromJson(body.string(), Profile.class);
                            handleProfile(profile);
                        }, error -> {
                            Utils.error(getContext(), error);
                        });
    }

    /**
     * Returns a cursor over all rows of CityTable, moved to the first row, and kept in mCityCursor
     * while the fragment's view lives.
     */
    private Cursor getCityCursor() {
        DB db = new DB();
        Cursor cur = db.open(getContext()).getCursor("CityTable", null, null, null, null, null, null);
        cur.moveToFirst();
        db.close();
        return cur;
    }

    /**
     * Selects which single field loadChanges sends and which view it updates on success.
     */
    enum Type {
        NAME,
        E_MAIL,
        CITY,
        PROMO,
    }

    private View mDialogProgressBar;

    /**
     * Every field starts empty, or -1 for city, and only the one named by type is set. For
     * example, CITY with id 12 sends ("", "", "", 12). value must be a String for text fields and
     * a Long for CITY, or the cast throws ClassCastException.
     */
    private void loadChanges(Type type, Object value) {
        String name = "", email = "", promo = "";
        long city = -1;
        switch (type) {
            case NAME:
                name = (String) value;
                break;
            case E_MAIL:
                email = (String) value;
                break;
            case CITY:
                city = (long) value;
                break;
            case PROMO:
                promo = (String) value;
                break;
        }
        // Copies are needed because name and city are reassigned above, so the lambda cannot
        // capture them directly.
        String final_name = name;
        long final_city = city;
        new Request(getContext())
                .sendUpdateProfile(name, email, promo, city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        body -> {
                            // The reply is parsed into Success. Only a true success flag updates
                            // the view and preferences.
                            Success success = new GsonBuilder().create().fromJson(body.string(), Success.class);
                            if (success.success) {
                                switch (type) {
                                    case NAME:
                                        ((TextView) mView.findViewById(R.id.textView_name)).setText((String) value);
                                        // The new name is also stored under profile_name, and
                                        // REFRESH_DRAWER_RECEIVER is broadcast.
                                        SharedPreferences pref = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor ed = pref.edit();
                                        ed.putString("profile_name", final_name);
                                        ed.commit();
                                        getContext().sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));
                                        break;
                                    case E_MAIL:
                                        ((TextView) mView.findViewById(R.id.textView_mail)).setText((String) value);

                                        break;
                                    case CITY:
                                        ((TextView) mView.findViewById(R.id.textView_city)).setText(mCity);
                                        // Stores the id that was sent, narrowed to int, alongside
                                        // showing the title kept in mCity.
                                        saveCity((int) final_city);
                                        break;
                                    case PROMO:
                                        ((TextView) mView.findViewById(R.id.textView_promo)).setText((String) value);
                                        break;
                                }
                                // The cancel is guarded because a city change from CityActivity
                                // can arrive before any dialog was ever created, leaving mDialog
                                // null.
                                try {
                                    mDialog.cancel();
                                } catch (Exception e) {

                                }
                                setDialogProgressVisibility(false);
                            } else {
                                try {
                                    mDialog.cancel();
                                } catch (Exception e) {

                                }
                                // On a false success flag, nothing is updated; the dialog closes
                                // and a generic error toast is shown.
                                Utils.toast(getContext(), "Ошибка");
                            }
                            // Runs on both branches, so the progress bar is hidden whatever the
                            // flag says.
                            setDialogProgressVisibility(false);
                        }, error -> {
                            // Network or parse errors are reported through Utils.error, then the
                            // progress is hidden and the dialog is closed.
                            Utils.error(getContext(), error);
                            setDialogProgressVisibility(false);
                            try {
                                mDialog.cancel();
                            } catch (Exception e) {

                            }
                        });
    }

    /**
     * Saves the id as a decimal string under CITY_ID_KEY; for example, 12 is stored as "12".
     */
    private void saveCity(int id) {
        SharedPreferences pref = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("CITY_ID_KEY", String.valueOf(id));
        ed.commit();
    }

    /**
     * Does nothing while mDialogProgressBar is null. Hiding it also cancels the open dialog.
     */
    private void setDialogProgressVisibility(boolean visible) {
        if (mDialogProgressBar != null) {
            if (visible) {
                mDialogProgressBar.setVisibility(View.VISIBLE);
            } else {
                mDialogProgressBar.setVisibility(View.INVISIBLE);
                if (mDialog != null)
                    mDialog.cancel();
            }
        }
    }

    /**
     * Shows the progress bar, uploads the file and parses the reply into Avatar. The returned
     * image is loaded with NO_CACHE, so Picasso goes to the network instead of its cache.
     */
    private void loadImage(String path) {
        mImageProgressBar.setVisibility(View.VISIBLE);
        new Request(getContext())
                .sendLoadImageProfile(new File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        body -> {
                            Avatar avatar = new GsonBuilder().create().fromJson(body.string(), Avatar.class);
                            Picasso.with(getContext())
                                    .load(avatar.b_img)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(mImageViewAvatar, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                            // The URL is stored and the drawer refresh is
                                            // broadcast only after the image has been displayed. A
                                            // failed load therefore leaves the saved avatar_url as
                                            // it was.
                                            SharedPreferences pref = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor ed = pref.edit();
                                            ed.putString("avatar_url", avatar.b_img);
                                            ed.commit();
                                            getContext().sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));

                                            mImageProgressBar.setVisibility(View.GONE);
                                            mImageViewAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }

                                        @Override
                                        public void onError() {
                                            // The server accepted the upload but the image failed
                                            // to load. The progress is hidden and a toast is
                                            // shown, with no preference change.
                                            mImageProgressBar.setVisibility(View.GONE);
                                            Utils.toast(getContext(), "Ошибка");
                                        }
                                    });

                        }, error -> {
                            // Upload or parse failure; the progress bar is hidden and the error is
                            // reported.
                            mImageProgressBar.setVisibility(View.GONE);
                            Utils.error(getContext(), error);
                        });
    }
}
