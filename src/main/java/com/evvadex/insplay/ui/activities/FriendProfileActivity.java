/*
 * Shows another user's profile read-only. It takes the "friend_id" extra (0 when absent) and
 * requests that friend's profile from the server. The JSON reply is parsed into FriendProfile. Its
 * fields fill the text views and avatar and set the toolbar title. The full-screen progress view
 * is then hidden.
 */
package com.evvadex.insplay.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.FriendProfile;
import com.evvadex.insplay.ui.activities.abs_activities.AbsToolbarActivity;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FriendProfileActivity extends AbsToolbarActivity {

    /**
     * The friend's phone number; it stays empty until the profile response arrives.
     */
    String mPhoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.activity_friend);
        super.onCreate(savedInstanceState);
        loadProfile();
    }

    /**
     * Copies each profile field into its text view, then lets Picasso load the avatar URL in b_img
     * into the image view.
     */
    private void initViews(FriendProfile friend) {
        ((TextView) findViewById(R.id.textView_name)).setText(friend.contact_name);
        ((TextView) findViewById(R.id.textView_phone)).setText(friend.phone);
        ((TextView) findViewById(R.id.textView_mail)).setText(friend.email);
        ((TextView) findViewById(R.id.textView_city)).setText(friend.location);
        ((TextView) findViewById(R.id.textView_count)).setText(friend.paymets_count);
        ((TextView) findViewById(R.id.textView_sum)).setText(friend.paymets_sum);

        Picasso.with(this).load(friend.b_img).into((ImageView) findViewById(R.id.imageView_avatar_friend));
    }

    private void loadProfile(){
        // A missing "friend_id" extra falls back to 0, which is still sent as the id.
        new Request(this).sendFriendProfile(getIntent().getIntExtra("friend_id", 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Gson gson = new GsonBuilder().create();
                    FriendProfile friend = gson.fromJson(responseBody.string(), FriendProfile.class);
                    mPhoneNumber = friend.phone;
                    setToolbarTitle(friend.contact_name);
                    initViews(friend);
                    // The progress view is hidden only on success; on error it stays and
                    // Utils.error handles the failure.
                    findViewById(R.id.progressView).setVisibility(View.GONE);
                }, error -> Utils.error(this, error));
    }
}
