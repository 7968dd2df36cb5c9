/*
 * Picks which root screen fills the container from a string extra, and refreshes cached server
 * data in the background. showFragment maps the extra to a fragment and replaces whatever is in
 * R.id.container. onCreate calls it only on a fresh start, while onNewIntent stores and applies
 * each new intent. loadData starts five independent requests on io threads and handles their
 * results on the main thread. Those results fill three DB tables and the profile preferences, and
 * each failure goes to Utils.error.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.max.insplay.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Categories;
import com.evvadex.insplay.network.model.Cities;
import com.evvadex.insplay.network.model.Profile;
import com.evvadex.insplay.ui.activities.abs_activities.AbsDrawerActivity;
import com.evvadex.insplay.ui.fragments.root_fragments.RootAboutFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootBalanceFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootCategoryFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootChatFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootFriendFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootOrderFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootProfileFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Drawer host of the root fragments. The extra FRAGMENT_NAME_KEY names the fragment to show
 * (CATEGORY_FRAGMENT when absent); a later intent swaps it through onNewIntent. On creation it
 * reloads the reference tables, the drawer header and the push token from the server.
 */
public class MainActivity extends AbsDrawerActivity {

    /**
     * Key of the extra read by showFragment. The constants below are its accepted values, and any
     * other value falls to the categories screen.
     */
    public static final String FRAGMENT_NAME_KEY = "FRAGMENT_NAME_KEY";
    public static final String CATEGORY_FRAGMENT = "CATEGORY_FRAGMENT";
    public static final String ORDER_FRAGMENT = "ORDER_FRAGMENT";
    public static final String CHAT_FRAGMENT = "CHAT_FRAGMENT";
    public static final String FRIEND_FRAGMENT = "FRIEND_FRAGMENT";
    public static final String BALANCE_FRAGMENT = "BALANCE_FRAGMENT";
    public static final String ABOUT_FRAGMENT = "ABOUT_FRAGMENT";
    public static final String PROFILE_FRAGMENT = "PROFILE_FRAGMENT";

    /**
     * The orders root gets the intent's extras as arguments, so show_orders / show_pay pick its tab.
     */
    private void showFragment(Intent intent) {
        String name = intent.getStringExtra(FRAGMENT_NAME_KEY);
        Fragment fragment;
        // Switching on a null String would throw NullPointerException, so a missing extra is
        // mapped to CATEGORY_FRAGMENT first.
        switch (name == null ? CATEGORY_FRAGMENT : name) {
            case ORDER_FRAGMENT:
                fragment = new RootOrderFragment();
                fragment.setArguments(intent.getExtras());
                break;
            case CHAT_FRAGMENT:
                fragment = new RootChatFragment();
                break;
            case FRIEND_FRAGMENT:
                fragment = new RootFriendFragment();
                break;
            case BALANCE_FRAGMENT:
                fragment = new RootBalanceFragment();
                break;
            case ABOUT_FRAGMENT:
                fragment = new RootAboutFragment();
                break;
            case PROFILE_FRAGMENT:
                fragment = new RootProfileFragment();
                break;
            default:
                fragment = new RootCategoryFragment();
                break;
        }
        // replace drops the previous root fragment, so switching screens does not stack them;
        // commit is applied on a later main-thread pass, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Each table is cleared before its rows are added, so it holds only the latest list.
     */
    private void loadData() {
        // One Gson instance is shared by the callbacks below.
        Gson gson = new GsonBuilder().create();
        // Each request is subscribed separately, so they run in parallel and their callbacks can
        // arrive in any order; a fresh Request is built for each call.
        new Request(this).sendCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Parsing runs after observeOn, so on the main thread, as do the DB writes
                    // that follow.
                    Cities cities = gson.fromJson(responseBody.string(), Cities.class);
                    DB db = new DB();
                    // open returns the DB itself, which lets the clear be chained. The table is
                    // emptied only after the new list has parsed, so a failed request leaves the
                    // old rows in place.
                    db.open(this).clearCityTable();
                    for (Cities.City city : cities) {
                        db.addNewCity(city.title, city.id);
                    }
                    db.close();
                }, throwable -> Utils.error(this, throwable));

        new Request(this).sendCascoCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Same steps as above, but sendCascoCities fills the separate CASCO city
                    // table.
                    Cities cities = gson.fromJson(responseBody.string(), Cities.class);
                    DB db = new DB();
                    db.open(this).clearCityCascoTable();
                    for (Cities.City city : cities) {
                        db.addNewCascoCity(city.title, city.id);
                    }
                    db.close();
                }, throwable -> Utils.error(this, throwable));

        new Request(this).sendCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Categories categories = gson.fromJson(responseBody.string(), Categories.class);
                    DB db = new DB();
                    db.open(this).clearCategoryTable();
                    for (Categories.Category category : categories) {
                        db.addNewCategory(category.title, category.id);
                    }
                    db.close();
                }, throwable -> Utils.error(this, throwable));

        // The drawer header and SendToPhoneActivity read these preferences.
        new Request(this).sendProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Profile profile = gson.fromJson(responseBody.string(), Profile.class);
                    // Stored in the PREFERENCES_KEY file under fixed keys, and other screens must
                    // read the same names.
                    getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE).edit()
                            .putString("profile_name", profile.name)
                            .putString("profile_balance", profile.balance)
                            .putString("avatar_url", profile.b_img)
                            .putString("PHONE_KEY", profile.phone)
                            .commit();
                    sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));
                }, throwable -> Utils.error(this, throwable));

        // The result is ignored and only a failure is reported. The token is read once, at the
        // moment loadData runs.
        new Request(this).sendFireBaseToken(FirebaseInstanceId.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {

                }, throwable -> Utils.error(this, throwable));
    }

    /**
     * The layout is set before super.onCreate, which looks up the drawer views. After a
     * re-creation the fragment manager restores the shown fragment itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // Without this check a rotation would replace the restored fragment with a new instance
        // and lose its state.
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
        // Runs on every creation, so each re-creation repeats all five requests.
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        // The new fragment replaces the shown one even when it is of the same type.
        showFragment(intent);
    }
}
