/*
 * Shows the rules screen that ends the sign-in flow. Its floating button opens MainActivity on the
 * category fragment, then posts FinishEvent on the shared Provider bus so that other open sign-in
 * screens close. This activity registers on the bus in onCreate and unregisters in onDestroy, and
 * its own onFinish handler closes it.
 */
package com.evvadex.insplay.ui.activities.start_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.FinishEvent;
import com.squareup.otto.Subscribe;

public class AuthRulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        setContentView(R.layout.a_activity_auth_rules);
        super.onCreate(savedInstanceState);

        findViewById(R.id.fab).setOnClickListener(view -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FRAGMENT_NAME_KEY", "CATEGORY_FRAGMENT");
            startActivity(intent);
            // Any sign-in screen still on the back stack, such as the SMS screen, finishes on this
            // event.
            Provider.getInstance().post(new FinishEvent());
            finish();
        });

        try {
            // Registration errors are swallowed, so the screen still works but would not close on
            // a FinishEvent.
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
