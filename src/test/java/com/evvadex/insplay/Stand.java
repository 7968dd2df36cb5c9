package com.evvadex.insplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.PusherServer;

/**
 * Starts the backend and Pusher stand-ins once per JVM, points the app at them, and waits for the app's io replies.
 */
public final class Stand {

    public static Backend backend;
    public static PusherServer pusher;

    private Stand() {
    }

    /** Starts both stand-ins (once) and sets the two settings the app reads. */
    public static synchronized Backend up() {
        if (backend == null) {
            backend = Backend.start();
            pusher = PusherServer.startServer();
            backend.setPush(pusher::trigger);
            System.setProperty("insplay.backend", backend.url());
            System.setProperty("insplay.pusher", "127.0.0.1:" + pusher.port());
        }
        backend.resetTimers();
        return backend;
    }

    /** Idles the main looper until the condition holds (bounded: 15 s), failing otherwise. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a toast with this text has been shown. */
    public static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in the phone as an existing user of the stand-in and saves its token as the app does. */
    public static String login(String phone, String name) {
        up().addUser(phone, name);
        String token = backend.token(phone);
        prefs().edit().putString("TOKEN_KEY", token).commit();
        return token;
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
    }

    /** The next activity the app started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the visible TextViews (EditTexts included) under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
