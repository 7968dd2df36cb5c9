package com.evvadex.insplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.example.max.insplay.R;
import com.google.gson.Gson;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.PusherServer;

/**
 * Starts the backend and Pusher stand-ins once per JVM, points the app at them, and waits for the app's io replies;
 * the small helpers the job tests share.
 */
public final class Stand {

    /** A 1×1 PNG: what the camera writes, the gallery returns and an avatar uploads. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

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

    /** Lets the clock run 100 ms, for the app's delayed work (Picasso hands its images over in 200 ms batches). */
    public static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Like await, with the clock running (a tick before each look). */
    public static void awaitTicking(String what, Callable<Boolean> condition) {
        await(what, () -> {
            tick();
            return condition.call();
        });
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

    /** The number of requests the stand-in has logged ("METHOD /path?query") that start so. */
    public static long requestCount(String start) {
        return backend.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /** The answer of a request to the stand-in, read as this type. */
    public static <T> T parse(Observable<ResponseBody> call, Class<T> type) {
        try {
            return new Gson().fromJson(call.blockingFirst().string(), type);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The number of rows in a table of the app's DB. */
    public static int rows(String table) {
        DB db = new DB().open(RuntimeEnvironment.getApplication());
        Cursor cursor = db.getCursor(table, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /** Waits until MainActivity has filled the reference tables (cities, CASCO cities, categories) from the stand-in. */
    public static void awaitReferenceTables() {
        await("reference tables", () -> rows("CityTable") > 0 && rows("CityCascoTable") > 0 && rows("CategoryTable") > 1);
    }

    /** dd.MM.yyyy, days from today. */
    public static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** The Intent of MainActivity on this root fragment (none: the default one). */
    public static Intent mainIntent(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (fragment != null) intent.putExtra(MainActivity.FRAGMENT_NAME_KEY, fragment);
        return intent;
    }

    /** The next activity the app started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity the app started, checked to be of this type. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = next(from);
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the activity from the intent and runs it up to resumed. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the activity the app has just started from its own intent. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return start(type, started(from, type));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the view, checking that it handles the click. */
    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    public static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /** Opens the screen's menu (its dots view) and taps the item in the popup. */
    public static void popup(Activity activity, int item) {
        activity.findViewById(R.id.dots_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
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
