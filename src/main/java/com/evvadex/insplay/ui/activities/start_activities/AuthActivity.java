/*
 * Entry screen for phone sign-in. onCreate skips straight to MainActivity when a token is stored.
 * Otherwise it shows the phone form, where the button or the keyboard's done or Enter action calls
 * enter. enter sends the ten-digit number with sendAuth and opens the SMS screen when the reply's
 * success flag is set, or the name screen when it is not. The activity stays registered on the
 * Provider bus from onCreate to onDestroy, so a FinishEvent posted elsewhere closes it.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FinishEvent;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Auth;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Screen size in dp, used only for the log: the height, then the width.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        float widthDp = metrics.widthPixels / metrics.density;

        Log.d("myLogs", heightDp + " " + widthDp);


        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);

        // Registration happens before the token check, so it also runs when the activity finishes
        // at once; onDestroy unregisters in both cases.
        Provider.getInstance().register(this);

        if (checkToken()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.a_activity_auth);
            checkExtras();
            findViewById(R.id.frame_click).setOnClickListener(view -> enter());
            ((EditText) findViewById(R.id.editText_tel)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // && binds tighter than ||, so this fires on a non-null Enter key event or on
                    // the IME done action; returning false leaves the event unconsumed.
                    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        enter();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Provider.getInstance().unregister(this);
    }

    // A stored token of "0" means the user is not logged in
    private boolean checkToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
        // A missing key also yields "0", so a first launch counts as logged out.
        return !sharedPreferences.getString("TOKEN_KEY", "0").equals("0");
    }

    private void checkExtras() {
        if (getIntent().hasExtra("phone")) {
            ((EditText) findViewById(R.id.editText_tel)).setText(getIntent().getStringExtra("phone"));
        }
    }

    @Subscribe
    public void onFinish(FinishEvent event) {
        finish();
    }


    private void enter() {
        String phone = Utils.cutPhoneNumber(((EditText) findViewById(R.id.editText_tel))
                .getText().toString());
        // Only a number that is exactly 10 characters after Utils.cutPhoneNumber is sent; anything
        // else just shows a toast.
        if (phone.length() == 10) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            new Request(this).sendAuth(phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> {
                        boolean isReg = new GsonBuilder()
                                .create()
                                .fromJson(body.string(), Auth.class).success;
                        // On success the SMS screen opens on top and this activity stays in the
                        // back stack, while the name-screen path finishes this activity instead.
                        if (isReg) {
                            Intent intent = new Intent(this, AuthSmsActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, AuthNameActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            finish();
                        }
                        // The progress bar is hidden after navigation on success and before the
                        // error report on failure.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }, e -> {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        Utils.error(this, e);
                    });
        } else {
            Toast.makeText(this, "Номер введен неправильно", Toast.LENGTH_SHORT).show();
        }
    }
}
