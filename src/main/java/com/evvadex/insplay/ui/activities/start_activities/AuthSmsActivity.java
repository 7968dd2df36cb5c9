/*
 * Confirms a phone number by SMS: the number comes from the "phone" intent extra, and the model
 * and build name act as the device label. Creating the activity requests a code at once, and the
 * resend button requests one again. Submitting the code saves the returned token in preferences.
 * After a first launch the flow then goes to the rules screen. Otherwise it opens MainActivity and
 * posts FinishEvent on the Provider bus to close the sign-in screens. The bus registration in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import com.evvadex.insplay.network.model.Token;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class AuthSmsActivity extends AppCompatActivity {

    private void sendCode() {
        String phone = getIntent().getStringExtra("phone");
        new Request(this).sendCode(phone, Build.MODEL + " " + Build.DISPLAY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponseBody responseBody) -> {
                    // The body is parsed on the main thread because of observeOn. When the send is
                    // refused, timer holds the seconds until another code may be sent. For
                    // example, 125 gives "2 minutes 5 seconds" through the division and remainder
                    // by 60.
                    Auth auth = new GsonBuilder().create().fromJson(responseBody.string(), Auth.class);
                    if (auth.success)
                        Toast.makeText(this, "Код отправлен", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "До следующей отправки " + (auth.timer / 60) + " минут " + (auth.timer % 60) + " секунд", Toast.LENGTH_SHORT).show();
                }, throwable -> {
                    // Network and parse errors go to Utils.error, and nothing is retried.
                    Utils.error(this, throwable);
                });
    }

    private void sendToken() {
        String code = ((EditText) findViewById(R.id.editText_sms)).getText().toString();

        // Only an empty field is rejected here; a code made only of spaces is still sent.
        if (code.length() == 0) {
            Toast.makeText(this, "Введите код из смс", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress bar is hidden again only on error. On success it stays visible while the
        // next screen opens.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        String phone = getIntent().getStringExtra("phone");
        new Request(this).sendToken(phone, code, Build.MODEL + " " + Build.DISPLAY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponseBody responseBody) -> {
                    // commit writes synchronously, so the token is stored
                    // before the next screen starts.
                    SharedPreferences pref = getSharedPreferences("PREFERENCES_KEY", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    Token token = new GsonBuilder().create().fromJson(responseBody.string(), Token.class);
                    editor.putString("TOKEN_KEY", token.token);
                    editor.commit();

                    // In the first-launch branch this activity is not finished. It stays open
                    // until AuthRulesActivity posts FinishEvent, which reaches onFinish below.
                    if(getIntent().hasExtra("first_launch")){
                        startActivity(new Intent(AuthSmsActivity.this, AuthRulesActivity.class));
                    }else{
                        Intent intent = new Intent(AuthSmsActivity.this, MainActivity.class);
                        intent.putExtra("FRAGMENT_NAME_KEY", "CATEGORY_FRAGMENT");
                        startActivity(intent);
                        // Other registered sign-in screens close on this event, and this activity
                        // also closes itself explicitly.
                        Provider.getInstance().post(new FinishEvent());
                        finish();
                    }
                }, throwable -> {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    Utils.error(this, throwable);
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_activity_auth_sms);

        // A code is requested every time onCreate runs, including when the activity is recreated.
        sendCode();

        // Tapping this frame submits the code in the same way as the keyboard action below.
        findViewById(R.id.frame_click).setOnClickListener(view -> {
            sendToken();
        });

        findViewById(R.id.button_get_password).setOnClickListener(view -> {
            sendCode();
        });

        ((EditText) findViewById(R.id.editText_sms)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key (once, on its press) and the Done action both submit. Returning
                // false leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    sendToken();
                }

                return false;
            }
        });
        // The keyboard is dismissed after the listeners are attached, so the keyboard does not
        // cover the screen when it opens.
        Utils.hideKeyboard(this, findViewById(R.id.editText_sms));

        try {
            // If registering fails, the error is ignored and the screen will not close on
            // FinishEvent.
            Provider.getInstance().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Provider.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onFinish(FinishEvent event) {
        finish();
    }
}
