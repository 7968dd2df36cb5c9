/*
 * Provides a base activity with a left navigation drawer that the app's screens share. onCreate
 * builds three parallel id lists (rows, icons, labels) and gives every row one shared
 * DrawerClickListener. It fills the drawer header from the "PREFERENCES_KEY" shared preferences
 * and tints the row whose id is held in the DrawerContainer singleton, which is the state carried
 * from one activity to the next. Clicking a row closes the drawer, waits 300 ms, stores the row id
 * and starts MainActivity with a fragment-name extra, while logout clears the stored profile and
 * opens AuthActivity. A "REFRESH_DRAWER_RECEIVER" broadcast reloads the header until onDestroy
 * unregisters the receiver.
 */
package com.evvadex.insplay.ui.activities.abs_activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evvadex.insplay.etc.DrawerContainer;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.ui.activities.start_activities.AuthActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The layout holding drawer_layout and every drawer id used below must already be attached when
 * this onCreate runs. Otherwise findViewById returns null and setting the row listeners throws.
 */
public abstract class AbsDrawerActivity extends AppCompatActivity {

    ImageView mAvatarImageView;
    View mFriendView;
    ImageView mFriendImageView;
    View mCategoryView;
    ImageView mCategoryImageView;
    View mOrdersView;
    ImageView mOrdersImageView;
    View mMessagesView;
    ImageView mMessagesImageView;
    View mProfileView;
    ImageView mProfileImageView;
    View mBalanceView;
    ImageView mBalanceImageView;
    View mLogoutView;
    ImageView mLogoutImageView;
    TextView mNameTextView;
    TextView mBalanceTextView;
    DrawerLayout mDrawerLayout;
    BroadcastReceiver mBroadcastReceiver;

    /**
     * Sentinel for "no row selected". It is compared against R.id values, so it has to differ from
     * all of them; when it is passed to setItemsColor, no list entry matches and every row falls
     * back to its default colours.
     */
    private int NO_CLICK = 100500;
    /**
     * The three lists are parallel: index i in each one refers to the same drawer row, and
     * setItemsColor relies on this to go from a row id to its icon and label.
     */
    private ArrayList<Integer> mClickViews;
    private ArrayList<Integer> mImageViews;
    private ArrayList<Integer> mTextViews;
    private final char bat = '฿';

    OnClickListener mDrawerClickListener;

    private String addBat(String string) {
        return String.format("%s %c", string, bat);
    }

    /**
     * Keep the three add sequences in the same order, or a click will tint another row's icon or
     * label.
     */
    private void initItemLists() {
        mClickViews = new ArrayList<>();
        mClickViews.add(R.id.view_category);
        mClickViews.add(R.id.view_orders);
        mClickViews.add(R.id.view_messages);
        mClickViews.add(R.id.view_friends);
        mClickViews.add(R.id.view_about);
        mClickViews.add(R.id.view_balance);
        mClickViews.add(R.id.view_logout);

        mImageViews = new ArrayList<>();
        mImageViews.add(R.id.imageView_category);
        mImageViews.add(R.id.imageView_orders);
        mImageViews.add(R.id.imageView_messages);
        mImageViews.add(R.id.imageView_friends);
        mImageViews.add(R.id.imageView_about);
        mImageViews.add(R.id.imageView_balance);
        mImageViews.add(R.id.imageView_logout);

        mTextViews = new ArrayList<>();
        mTextViews.add(R.id.tv_category);
        mTextViews.add(R.id.tv_orders);
        mTextViews.add(R.id.tv_messages);
        mTextViews.add(R.id.tv_friends);
        mTextViews.add(R.id.tv_about);
        mTextViews.add(R.id.tv_balance);
        mTextViews.add(R.id.tv_logout);
    }

    private void setClickColor(int id) {
        for (int viewId : mClickViews) {
            if (viewId == id) {
                findViewById(viewId).setBackgroundColor(getResources().getColor(R.color.colorFA));
            } else {
                findViewById(viewId).setBackgroundColor(getResources().getColor(R.color.colorFA));
            }
        }
    }

    /**
     * Only the icon whose id equals the argument gets the theme's colorAccent; all the others get
     * colorBlackDE. An id that is not in the list therefore resets every icon.
     */
    private void setImageColor(int id) {
        for (int viewId : mImageViews) {
            if (viewId == id) {
                final TypedValue value = new TypedValue ();
                // With resolveRefs set to true, value.data holds the final colour int even when
                // colorAccent points to a colour resource.
                getTheme ().resolveAttribute (android.support.design.R.attr.colorAccent, value, true);
                int color = value.data;
                ((ImageView) findViewById(viewId)).setColorFilter(color);
            } else {
                ((ImageView) findViewById(viewId)).setColorFilter(getResources().getColor(R.color.colorBlackDE));
            }
        }
    }

    private void setTextColor(int id) {
        for (int viewId : mTextViews) {
            if (viewId == id) {
                final TypedValue value = new TypedValue ();
                getTheme ().resolveAttribute (android.support.design.R.attr.colorAccent, value, true);
                int color = value.data;
                ((TextView) findViewById(viewId)).setTextColor(color);

            } else {
                ((TextView) findViewById(viewId)).setTextColor(getResources().getColor(R.color.colorBlackDE));
            }
        }
    }

    /**
     * Maps a row id to its icon and label by position. For example, R.id.view_orders sits at index
     * 1, so imageView_orders and tv_orders get the accent. An id that is neither NO_CLICK nor a
     * row id makes indexOf return -1, and get(-1) throws IndexOutOfBoundsException. The id stored
     * in DrawerContainer must therefore always be one of the two.
     */
    public void setItemsColor(int id) {
        if (id != NO_CLICK) {
            setClickColor(id);
            setImageColor(mImageViews.get(mClickViews.indexOf(id)));
            setTextColor(mTextViews.get(mClickViews.indexOf(id)));
        } else {
            setClickColor(NO_CLICK);
            setImageColor(NO_CLICK);
            setTextColor(NO_CLICK);
        }
    }

    private void initDrawerViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFriendImageView = (ImageView) findViewById(R.id.imageView_friends);
        mCategoryImageView = (ImageView) findViewById(R.id.imageView_category);
        mOrdersImageView = (ImageView) findViewById(R.id.imageView_orders);
        mMessagesImageView = (ImageView) findViewById(R.id.imageView_messages);
        mProfileImageView = (ImageView) findViewById(R.id.imageView_about);
        mBalanceImageView = (ImageView) findViewById(R.id.imageView_balance);
        mLogoutImageView = (ImageView) findViewById(R.id.imageView_logout);

        mFriendView = findViewById(R.id.view_friends);
        mCategoryView = findViewById(R.id.view_category);
        mOrdersView = findViewById(R.id.view_orders);
        mMessagesView = findViewById(R.id.view_messages);
        mProfileView = findViewById(R.id.view_about);
        mBalanceView = findViewById(R.id.view_balance);
        mLogoutView = findViewById(R.id.view_logout);

        mFriendView.setOnClickListener(mDrawerClickListener);
        mCategoryView.setOnClickListener(mDrawerClickListener);
        mOrdersView.setOnClickListener(mDrawerClickListener);
        mMessagesView.setOnClickListener(mDrawerClickListener);
        mProfileView.setOnClickListener(mDrawerClickListener);
        mBalanceView.setOnClickListener(mDrawerClickListener);
        mLogoutView.setOnClickListener(mDrawerClickListener);

        mAvatarImageView = (ImageView) findViewById(R.id.imageView_avatar);
        // The profile has no drawer row. Opening it stores NO_CLICK, so neither this activity nor
        // the next one tints any row.
        mAvatarImageView.setOnClickListener(v -> {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.START);
            final Handler handler = new Handler();
            // The new screen starts 300 ms after closeDrawer is called, so the drawer is closed
            // first. The Handler is created on the main thread, so run() executes there and may
            // touch views.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AbsDrawerActivity.this, MainActivity.class);
                    DrawerContainer.getInstance().setId(NO_CLICK);
                    setItemsColor(NO_CLICK);
                    intent.putExtra("FRAGMENT_NAME_KEY", "PROFILE_FRAGMENT");
                    startActivity(intent);
                }
            }, 300);
        });
        mNameTextView = (TextView) findViewById(R.id.textView_name_drawer);
        mBalanceTextView = (TextView) findViewById(R.id.textView_balance_drawer);
    }

    /**
     * Must run after initDrawerViews, because it writes into the header views found there. It is
     * public and is run again by the refresh broadcast. A missing name shows as blank and a
     * missing balance as "0".
     */
    public void initProfileViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        Picasso.with(this).load(sharedPreferences.getString("avatar_url", "Oo"))
                .placeholder(R.drawable.empty_friend_big)
                .error(R.drawable.empty_friend_big)
                .into(mAvatarImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
        String name = sharedPreferences.getString("profile_name", "");
        mNameTextView.setText(name);
        mBalanceTextView.setText(sharedPreferences.getString("profile_balance", "0"));
    }

    /**
     * Toggles the start-side drawer; the toolbar menu button calls this.
     */
    public void switchDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void showProgress() {
        findViewById(R.id.progressView).setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        findViewById(R.id.progressView).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must exist before initDrawerViews hands it to the rows; a null listener
        // would leave the rows unclickable.
        mDrawerClickListener = new DrawerClickListener();
        initItemLists();
        initDrawerViews();
        initProfileViews();
        // Restores the tint from the singleton, so a new activity shows the row that was picked in
        // the previous one.
        setItemsColor(DrawerContainer.getInstance().getId());
        setReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance that receives a new intent may have a different stored id than when
        // it was created, so the tint is applied again.
        setItemsColor(DrawerContainer.getInstance().getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made by setReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    private void setReceiver() {
        // Broadcasts arrive on the main thread, so onReceive may update the header views directly.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initProfileViews();
            }
        };
        IntentFilter filter = new IntentFilter("REFRESH_DRAWER_RECEIVER");
        registerReceiver(mBroadcastReceiver, filter);
    }

    public class DrawerClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.START);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AbsDrawerActivity.this, MainActivity.class);
                    // The id is stored before startActivity, so the receiving MainActivity
                    // (onCreate or onNewIntent) reads the new selection.
                    DrawerContainer.getInstance().setId(v.getId());
                    setItemsColor(v.getId());
                    switch (v.getId()) {
                        case R.id.view_category:
                            intent.putExtra("FRAGMENT_NAME_KEY", "CATEGORY_FRAGMENT");
                            startActivity(intent);
                            break;
                        case R.id.view_orders:
                            intent.putExtra("FRAGMENT_NAME_KEY", "ORDER_FRAGMENT");
                            startActivity(intent);
                            break;
                        case R.id.view_messages:
                            intent.putExtra("FRAGMENT_NAME_KEY", "CHAT_FRAGMENT");
                            startActivity(intent);
                            break;
                        case R.id.view_friends:
                            intent.putExtra("FRAGMENT_NAME_KEY", "FRIEND_FRAGMENT");
                            startActivity(intent);
                            break;
                        case R.id.view_balance:
                            intent.putExtra("FRAGMENT_NAME_KEY", "BALANCE_FRAGMENT");
                            startActivity(intent);
                            break;
                        case R.id.view_about:
                            intent.putExtra("FRAGMENT_NAME_KEY", "ABOUT_FRAGMENT");
                            startActivity(intent);
                            break;
                        // Logout drops the token on the server and with Firebase, resets the
                        // profile keys, opens AuthActivity and finishes this activity. It stores
                        // view_category, so the drawer starts with Category tinted after the next
                        // login.
                        case R.id.view_logout:
                            SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);

                            // "0" is both the default here and the value written back below, so a
                            // missing token and a logged-out state read the same.
                            String token = sharedPreferences.getString("TOKEN_KEY", "0");
                            deleteFireBaseToken(token);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("TOKEN_KEY", "0");
                            editor.putString("profile_balance", "0");
                            editor.putString("avatar_url", null);
                            editor.putString("CITY_ID_KEY", "1");
                            editor.putString("profile_name", "");
                            // commit() writes synchronously, so the cleared values are stored
                            // before AuthActivity starts and reads them.
                            editor.commit();
                            initDrawerViews();
                            startActivity(new Intent(AbsDrawerActivity.this, AuthActivity.class));
                            DrawerContainer.getInstance().setId(R.id.view_category);
                            finish();
                            break;
                    }
                }
            }, 300);
        }

        /**
         * Runs two independent steps. The server logout runs on the io scheduler and its result
         * and error are both ignored; the empty error handler keeps a failed request from
         * surfacing as an unhandled RxJava error.
         */
        private void deleteFireBaseToken(String token) {
            new Request(AbsDrawerActivity.this)
                    .sendLogout(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResp -> {

                    }, throwable -> {

                    });

            // deleteInstanceId blocks on the network, so it runs on its own thread. An IOException
            // is only printed, and logout goes on regardless.
            new Thread(() -> {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
