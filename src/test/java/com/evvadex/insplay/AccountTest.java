/*
 * Drives the app's start, login, sign-up, drawer, profile, about and picker screens through
 * Robolectric, one user job per test, against the backend that Stand brings up. Each test seeds
 * state through Stand (logins, known users, shared preferences) or the app's DB, and opens screens
 * through control or open, which record each controller so tearDown can destroy it. Clicks and
 * typing go through Stand helpers, and Stand.await polls until asynchronous network results reach
 * the views or preferences. Screens the app launches are not built automatically: follow waits for
 * the started intent and builds the next screen from it, and answer hands a result back for
 * startActivityForResult. The nested Media provider records the file path the platform scans for a
 * camera shot, so a9 can write the picture there.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.PNG;
import static com.evvadex.insplay.Stand.click;
import static com.evvadex.insplay.Stand.mainIntent;
import static com.evvadex.insplay.Stand.rows;
import static com.evvadex.insplay.Stand.text;
import static com.evvadex.insplay.Stand.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvadex.insplay.db.DB;
import com.evvadex.insplay.etc.DrawerContainer;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.ui.activities.CoolActivity;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.DialogDateActivity;
import com.evvadex.insplay.ui.activities.EditProfileActivity;
import com.evvadex.insplay.ui.activities.FullSizePhotoActivity;
import com.evvadex.insplay.ui.activities.PartnersActivity;
import com.evvadex.insplay.ui.activities.RulesActivity;
import com.evvadex.insplay.ui.activities.SoftwareActivity;
import com.evvadex.insplay.ui.activities.ThemeActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.start_activities.AuthActivity;
import com.evvadex.insplay.ui.activities.start_activities.AuthNameActivity;
import com.evvadex.insplay.ui.activities.start_activities.AuthPartnersActivity;
import com.evvadex.insplay.ui.activities.start_activities.AuthRulesActivity;
import com.evvadex.insplay.ui.activities.start_activities.AuthSmsActivity;
import com.evvadex.insplay.ui.activities.start_activities.IntroActivity;
import com.evvadex.insplay.ui.activities.start_activities.LicenceActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.fragments.root_fragments.RootAboutFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootBalanceFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootCategoryFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootChatFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootFriendFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootOrderFragment;
import com.evvadex.insplay.ui.fragments.root_fragments.RootProfileFragment;
import com.example.max.insplay.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Part A, start and account: each job run as the user runs it, from the launcher or the drawer, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Text colour of the highlighted drawer row's label, compared with getCurrentTextColor after
     * each row is picked.
     */
    private static final int ACCENT1 = 0xFFFFC107;
    /**
     * Text colour every other drawer row label has while some other row is highlighted.
     */
    private static final int BLACK_DE = 0xDE000000;

    /**
     * Every controller built through control during the current test; JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before any screen is built, since the screens' setup already sends requests to the
        // backend.
        Stand.up();
        // DrawerContainer is a singleton that outlives a test; a5 moves it to view_balance, so it
        // is set back to the category row here before the next test reads it.
        DrawerContainer.getInstance().setId(R.id.view_category);
    }

    /** Destroys the screens so that none stays on the app's bus for the next test. */
    @After
    public void tearDown() {
        // Each controller is wound down in creation order; one whose activity already finished may
        // throw, which is swallowed so the remaining screens are still destroyed.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    private <T extends Activity> ActivityController<T> control(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and visible, so views exist
        // and any request sent from onCreate or onResume is already under way when the test
        // continues.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c;
    }

    /**
     * Shorthand for tests that need only the activity, not its controller; it is still recorded
     * for tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return control(type, intent).get();
    }

    /** Waits until the app has started this screen (the latest start), then builds it from the app's intent. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // peekNextStartedActivity reads the latest started intent without consuming it, so the
        // poll can repeat until the app has started the wanted class; Stand.next then supplies the
        // intent the new screen is built from.
        Stand.await(type.getSimpleName(), () -> type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return open(type, Stand.next(from));
    }

    private static Fragment shown(Activity main) {
        // MainActivity puts each root fragment into R.id.container, so this is the fragment the
        // user currently sees.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void after300ms() {
        // Advances the paused main looper's clock by 300 ms, running whatever is due; drawer
        // clicks start their screen only after such a delay, as a4 asserts with a null Stand.next
        // right after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static int accent(Activity a) {
        // Resolves colorAccent against the activity's current theme, following references (the
        // true argument) to the final colour int; tests use it to tell which theme a restarted
        // screen got, e.g. Blue gives 0xFFFF4081 in a3.
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(android.support.design.R.attr.colorAccent, value, true);
        return value.data;
    }

    private static File picture(String name) throws Exception {
        // Writes Stand.PNG into the app's cache directory under the given name, overwriting an
        // earlier file of that name; tests hand it out as a picked or uploaded image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), PNG);
        return file;
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole response body so an uploaded avatar can be compared with PNG byte for
        // byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Uploads a picture as the logged-in user's avatar; its URL on the stand-in. */
    private static String upload(String name) throws Exception {
        // Goes through the app's own Request class and blocks for its first emission; every caller
        // logs in with Stand.login first. The JSON answer carries the picture's address in its
        // b_img field.
        String avatar = new Request(RuntimeEnvironment.getApplication()).sendLoadImageProfile(picture(name)).blockingFirst().string();
        return new JsonParser().parse(avatar).getAsJsonObject().get("b_img").getAsString();
    }

    /** Answers the last startActivityForResult of the screen as the started screen would. */
    private static void answer(Activity from, int result, Intent data) {
        // Consumes the latest startActivityForResult request; the assert fails when the screen
        // never asked for a result. receiveResult then calls onActivityResult with that request's
        // code, as the platform would on return.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(from).receiveResult(request.intent, result, data);
    }

    // ------------------------------------------------------------------ A1-A3: start, log in, sign up

    @Test
    public void a1LaunchAsksForPhoneWithoutTokenAndOpensProductsWithOne() {
        // With no token the phone screen stays open, shows the phone field and starts nothing.
        AuthActivity out = open(AuthActivity.class, new Intent());
        assertFalse(out.isFinishing());
        assertNotNull(out.findViewById(R.id.editText_tel));
        assertNull(Stand.next(out));

        // Once Stand.login has saved a token, the same screen finishes at once and starts
        // MainActivity without a fragment key, which still shows the category fragment.
        Stand.login("9160000001", "Анна");
        AuthActivity in = open(AuthActivity.class, new Intent());
        assertTrue(in.isFinishing());
        MainActivity main = follow(in, MainActivity.class);
        assertFalse(main.getIntent().hasExtra("FRAGMENT_NAME_KEY"));
        assertTrue(shown(main) instanceof RootCategoryFragment);
    }

    @Test
    public void a2KnownNumberLogsInWithTheSmsCode() {
        // The number as the app stores and sends it: ten digits, no country prefix.
        String phone = "9160000002";
        Stand.backend.addUser(phone, "Борис");
        AuthActivity auth = open(AuthActivity.class, new Intent());
        // Only eight digits: refused locally with a toast, and no screen is started.
        type(auth, R.id.editText_tel, "916 000 00");
        click(auth, R.id.frame_click);
        assertEquals("Номер введен неправильно", ShadowToast.getTextOfLatestToast());
        assertNull(Stand.next(auth));

        // Prefix and punctuation are dropped; the extra checked below shows that the remaining ten
        // digits equal phone.
        type(auth, R.id.editText_tel, "+7 (916) 000-00-02");
        click(auth, R.id.frame_click);
        AuthSmsActivity sms = follow(auth, AuthSmsActivity.class);
        // On this login path the phone screen stays open; it closes only later, through the
        // FinishEvent asserted at the end.
        assertFalse(auth.isFinishing());
        assertEquals(phone, sms.getIntent().getStringExtra("phone"));
        Stand.awaitToast("Код отправлен");
        String first = Stand.backend.smsCode(phone);

        // A second send while the backend's timer runs gives a countdown toast; the pattern
        // accepts 0 or 1 minutes because the exact time left varies.
        click(sms, R.id.button_get_password);
        Stand.await("timer toast", () -> ShadowToast.getTextOfLatestToast().toString()
                .matches("До следующей отправки [01] минут \\d+ секунд"));
        // Clearing the backend timers lets the next send go through; resetting the toasts stops
        // awaitToast from matching the earlier "Код отправлен".
        Stand.backend.resetTimers();
        ShadowToast.reset();
        click(sms, R.id.button_get_password);
        Stand.awaitToast("Код отправлен");
        String code = Stand.backend.smsCode(phone);
        // Only the second code is used below; the first is checked just to show a code was issued.
        assertNotNull(first);

        // An empty code is refused locally before any request.
        click(sms, R.id.frame_click);
        assertEquals("Введите код из смс", ShadowToast.getTextOfLatestToast());
        // A code that surely differs from the real one: "1001" when the real code is "1000",
        // otherwise "1000".
        type(sms, R.id.editText_sms, code.equals("1000") ? "1001" : "1000");
        click(sms, R.id.frame_click);
        Stand.awaitToast("Неверный код");
        assertNull(Stand.next(sms));

        type(sms, R.id.editText_sms, code);
        click(sms, R.id.frame_click);
        // Verification runs asynchronously, so the test waits for the SMS screen to finish.
        Stand.await("main screen", () -> sms.isFinishing());
        // The token saved is exactly the one the backend issued for this phone; "0" is the value
        // a5 shows after logout.
        assertEquals(Stand.backend.token(phone), Stand.prefs().getString("TOKEN_KEY", "0"));
        Intent next = Stand.next(sms);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CATEGORY_FRAGMENT", next.getStringExtra("FRAGMENT_NAME_KEY"));
        assertTrue("FinishEvent closes the phone screen", auth.isFinishing());
    }

    @Test
    public void a3NewNumberSignsUpWithCityThemeLicenceAndName() throws Exception {
        // Not registered with the backend, so this number takes the sign-up path.
        String phone = "9160000003";
        AuthActivity auth = open(AuthActivity.class, new Intent());
        // A leading 8 instead of +7 is accepted; for an unknown number the phone screen finishes
        // and the name screen follows, unlike the login path in a2.
        type(auth, R.id.editText_tel, "8 916 000 00 03");
        click(auth, R.id.frame_click);
        Stand.await("name screen", () -> auth.isFinishing());
        AuthNameActivity name = follow(auth, AuthNameActivity.class);
        // The progress view hides once cities have loaded; then Moscow is the default city, the
        // city table has 4 rows and Purple the default theme.
        Stand.await("cities", () -> name.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals("Москва", text(name, R.id.textView_city));
        assertEquals(4, rows("CityTable"));
        assertEquals("Purple", text(name, R.id.textView_theme));

        click(name, R.id.click_city);
        Intent cityIntent = shadowOf(name).peekNextStartedActivityForResult().intent;
        // The city picker is asked for with type 5, the same value a10 passes for the insurance
        // city list.
        assertEquals(5, cityIntent.getIntExtra("type", 0));
        CityActivity city = open(CityActivity.class, cityIntent);
        RecyclerView list = city.findViewById(R.id.recyclerView);
        // The list fills asynchronously from the city table, so the test waits for all 4 rows
        // before searching.
        Stand.await("city list", () -> list.getAdapter().getItemCount() == 4);
        ((SearchView) city.findViewById(R.id.chat_list_searchView)).setQuery("каз", false);
        // The query "каз" leaves only one city.
        Stand.await("search", () -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.press_view).performClick();
        assertTrue(city.isFinishing());
        // The picker's own result code and intent are delivered to the name screen, as the
        // platform would on return.
        answer(name, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("Казань", text(name, R.id.textView_city));
        // The chosen city's id is kept in preferences as the string "3".
        assertEquals("3", Stand.prefs().getString("CITY_ID_KEY", null));

        type(name, R.id.editText_name, "Ольга");
        click(name, R.id.click_theme);
        // The theme screen is built from the very intent the name screen requested.
        ThemeActivity theme = open(ThemeActivity.class, shadowOf(name).peekNextStartedActivityForResult().intent);
        click(theme, R.id.click_blue);
        answer(name, shadowOf(theme).getResultCode(), shadowOf(theme).getResultIntent());
        // The blue choice stores AppTheme2; a10 shows purple returns theme 1 and gray theme 3.
        assertEquals(R.style.AppTheme2, Stand.prefs().getInt("THEME_KEY", 0));
        // Applying a theme restarts the screen: the old one finishes and a new one starts, which
        // keeps the city and name entered so far.
        assertTrue(name.isFinishing());
        AuthNameActivity again = follow(name, AuthNameActivity.class);
        assertEquals("Blue", text(again, R.id.textView_theme));
        assertEquals(0xFFFF4081, accent(again));
        // The last ForegroundColorSpan in the licence text marks the agreement link, checked for
        // its words and its colour.
        Spanned licence = (Spanned) ((TextView) again.findViewById(R.id.textView_licence)).getText();
        ForegroundColorSpan[] link = licence.getSpans(0, licence.length(), ForegroundColorSpan.class);
        assertEquals("пользовательского соглашения", licence.subSequence(licence.getSpanStart(link[link.length - 1]),
                licence.getSpanEnd(link[link.length - 1])).toString());
        assertEquals(0xFF1976D2, link[link.length - 1].getForegroundColor());
        assertEquals("Казань", text(again, R.id.textView_city));
        assertEquals("Ольга", text(again, R.id.editText_name));
        // The restarted screen loads cities again; after that load the chosen city must still be
        // shown rather than the default.
        Stand.await("cities again", () -> again.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals("Казань", text(again, R.id.textView_city));

        // The checks run in order: the agreement box first, then the name.
        click(again, R.id.frame_click);
        assertEquals("Подтвердите пользовательское соглашение", ShadowToast.getTextOfLatestToast());
        ((CheckBox) again.findViewById(R.id.checkBox_licence)).setChecked(true);
        type(again, R.id.editText_name, "");
        click(again, R.id.frame_click);
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        type(again, R.id.editText_name, "Ольга");
        click(again, R.id.frame_click);
        AuthSmsActivity sms = follow(again, AuthSmsActivity.class);
        assertEquals("Ольга", Stand.prefs().getString("profile_name", null));
        // first_launch tells the SMS screen that this is a sign-up, so it leads to the rules
        // screen rather than MainActivity.
        assertTrue(sms.getIntent().getBooleanExtra("first_launch", false));
        Stand.awaitToast("Код отправлен");
        type(sms, R.id.editText_sms, Stand.backend.smsCode(phone));
        click(sms, R.id.frame_click);
        AuthRulesActivity rules = follow(sms, AuthRulesActivity.class);
        // The SMS screen stays open until the rules screen's button is pressed.
        assertFalse(sms.isFinishing());
        click(rules, R.id.fab);
        assertEquals("CATEGORY_FRAGMENT", Stand.next(rules).getStringExtra("FRAGMENT_NAME_KEY"));
        // Pressing the rules button closes all three sign-up screens together and opens
        // MainActivity on the category fragment.
        assertTrue(rules.isFinishing() && sms.isFinishing() && again.isFinishing());
        // The server's profile confirms that the sign-up sent both the name and the chosen city.
        String profile = new Request(RuntimeEnvironment.getApplication()).sendProfile().blockingFirst().string();
        assertTrue(profile, profile.contains("\"name\":\"Ольга\"") && profile.contains("\"location\":\"Казань\""));
    }

    // ------------------------------------------------------------------ A4, A5, A11: drawer and MainActivity

    @Test
    public void a4DrawerRowsOpenTheirFragmentsAndKeepTheHighlight() throws Exception {
        Stand.login("9160000004", "Вера");
        // No fragment key, so MainActivity starts on the category fragment, highlighted through
        // setUp's DrawerContainer id.
        ActivityController<MainActivity> controller = control(MainActivity.class, mainIntent(null));
        MainActivity main = controller.get();
        // The header fills once the profile arrives; the backend reports a balance of 10000 for
        // these logins, as a11 also shows.
        Stand.await("profile into the header", () -> text(main, R.id.textView_balance_drawer).equals("10000"));
        assertEquals("Вера", text(main, R.id.textView_name_drawer));
        assertEquals(ACCENT1, ((TextView) main.findViewById(R.id.tv_category)).getCurrentTextColor());

        // Parallel arrays: each row's clickable view and label, the fragment key its intent must
        // carry and the fragment it must show; the category row comes last so the loop ends where
        // it started.
        int[][] rows = {{R.id.view_orders, R.id.tv_orders}, {R.id.view_messages, R.id.tv_messages},
                {R.id.view_friends, R.id.tv_friends}, {R.id.view_balance, R.id.tv_balance},
                {R.id.view_about, R.id.tv_about}, {R.id.view_category, R.id.tv_category}};
        String[] keys = {"ORDER_FRAGMENT", "CHAT_FRAGMENT", "FRIEND_FRAGMENT", "BALANCE_FRAGMENT", "ABOUT_FRAGMENT",
                "CATEGORY_FRAGMENT"};
        Class<?>[] fragments = {RootOrderFragment.class, RootChatFragment.class, RootFriendFragment.class,
                RootBalanceFragment.class, RootAboutFragment.class, RootCategoryFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i][0]);
            assertNull("the start waits for the drawer to close", Stand.next(main));
            after300ms();
            Intent intent = Stand.next(main);
            assertEquals(keys[i], intent.getStringExtra("FRAGMENT_NAME_KEY"));
            // Delivers the intent to the running MainActivity as a new intent; idling the looper
            // then runs the fragment transaction it triggers.
            controller.newIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(keys[i], fragments[i].isInstance(shown(main)));
            for (int[] row : rows) {
                // Compared by array reference, so only the label of the row just picked may carry
                // the highlight colour.
                assertEquals(row == rows[i] ? ACCENT1 : BLACK_DE, ((TextView) main.findViewById(row[1])).getCurrentTextColor());
            }
        }

        // Tapping the avatar opens the profile fragment, which belongs to no drawer row, so the
        // category label loses its highlight.
        click(main, R.id.imageView_avatar);
        after300ms();
        Intent profile = Stand.next(main);
        assertEquals("PROFILE_FRAGMENT", profile.getStringExtra("FRAGMENT_NAME_KEY"));
        controller.newIntent(profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof RootProfileFragment);
        assertEquals(BLACK_DE, ((TextView) main.findViewById(R.id.tv_category)).getCurrentTextColor());

        // Another drawer screen picks a row; the existing MainActivity re-highlights on the intent.
        PartnersActivity other = open(PartnersActivity.class, new Intent());
        // PartnersActivity has its own drawer, which shows the friends row unhighlighted because
        // the current selection is the profile.
        assertEquals(BLACK_DE, ((TextView) other.findViewById(R.id.tv_friends)).getCurrentTextColor());
        click(other, R.id.view_friends);
        after300ms();
        // The intent from the other screen reaches the existing MainActivity, which highlights the
        // friends row again.
        controller.newIntent(Stand.next(other));
        assertEquals(ACCENT1, ((TextView) main.findViewById(R.id.tv_friends)).getCurrentTextColor());

        // commit() writes synchronously, so the broadcast below already sees the new name, balance
        // and avatar.
        Stand.prefs().edit().putString("profile_name", "Вера Павловна").putString("profile_balance", "250")
                .putString("avatar_url", upload("drawer.png")).commit();
        // The REFRESH_DRAWER_RECEIVER broadcast makes the header reread preferences; idling runs
        // the receiver.
        main.sendBroadcast(new Intent("REFRESH_DRAWER_RECEIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Вера Павловна", text(main, R.id.textView_name_drawer));
        assertEquals("250", text(main, R.id.textView_balance_drawer));
        ImageView avatar = main.findViewById(R.id.imageView_avatar);
        // The image loads off the main looper, so the test waits until the drawable's bitmap has
        // width 1.
        Stand.awaitTicking("avatar", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1);
    }

    @Test
    public void a5LogOutClearsThePreferencesAndReturnsToThePhoneScreen() throws Exception {
        // The token is kept to match the logout request and to retry it after logout.
        String token = Stand.login("9160000005", "Глеб");
        // A city and an avatar are seeded so the test can see logout reset them.
        Stand.prefs().edit().putString("CITY_ID_KEY", "3").putString("avatar_url", "http://127.0.0.1/a.jpg").commit();
        MainActivity main = open(MainActivity.class, mainIntent("BALANCE_FRAGMENT"));
        Stand.await("profile", () -> "10000".equals(Stand.prefs().getString("profile_balance", null)));
        // Read before logout, so the check below can see the push token change.
        String push = FirebaseInstanceId.getInstance().getToken();
        // Simulates a highlighted balance row; logout must set the highlight back to the category
        // row.
        DrawerContainer.getInstance().setId(R.id.view_balance);

        click(main, R.id.view_logout);
        after300ms();
        assertTrue(main.isFinishing());
        // After logout: token and balance are "0", the avatar key is gone, the city is back to "1"
        // and the name is empty.
        assertEquals("0", Stand.prefs().getString("TOKEN_KEY", null));
        assertEquals("0", Stand.prefs().getString("profile_balance", null));
        assertFalse(Stand.prefs().contains("avatar_url"));
        assertEquals("1", Stand.prefs().getString("CITY_ID_KEY", null));
        assertEquals("", Stand.prefs().getString("profile_name", null));
        assertEquals(R.id.view_category, DrawerContainer.getInstance().getId());
        // The backend records each request as method, path and query, so the logout call is
        // recognised with its token.
        Stand.await("logout request", () -> Stand.backend.requests().contains("GET /api/v1/auth/logout?token=" + token));
        Stand.await("push token deleted", () -> !push.equals(FirebaseInstanceId.getInstance().getToken()));

        AuthActivity auth = follow(main, AuthActivity.class);
        assertFalse(auth.isFinishing());
        assertNotNull(auth.findViewById(R.id.editText_tel));

        // The server ended that session: the old token is refused.
        Stand.prefs().edit().putString("TOKEN_KEY", token).commit();
        try {
            new Request(RuntimeEnvironment.getApplication()).sendProfile().blockingFirst();
            throw new AssertionError("the old token still works");
        } catch (RuntimeException e) {
            // blockingFirst wraps the HTTP failure in a RuntimeException; its cause carries the
            // 401 and the server's message.
            HttpException http = (HttpException) e.getCause();
            assertEquals(401, http.code());
            assertTrue(http.response().errorBody().string().contains("Требуется авторизация"));
        }
    }

    @Test
    public void a11MainActivityLoadsReferenceDataProfileAndPushToken() {
        // A city row is added first; the table still ends with 4 rows, the same count a3 gets, so
        // the load leaves no extra row behind.
        DB db = new DB().open(RuntimeEnvironment.getApplication());
        db.addNewCity("Старгород", 99);
        db.close();
        String token = Stand.login("9160000011", "Дина");
        MainActivity main = open(MainActivity.class, mainIntent("CATEGORY_FRAGMENT"));
        Stand.await("tables", () -> rows("CityTable") == 4 && rows("CityCascoTable") == 2 && rows("CategoryTable") == 4);
        // The phone is stored with a +7 prefix in front of the ten digits.
        Stand.await("profile", () -> "+79160000011".equals(Stand.prefs().getString("PHONE_KEY", null)));
        assertEquals("Дина", Stand.prefs().getString("profile_name", null));
        assertEquals("10000", Stand.prefs().getString("profile_balance", null));
        assertEquals("Дина", text(main, R.id.textView_name_drawer));
        assertEquals("10000", text(main, R.id.textView_balance_drawer));
        // MainActivity also registers the push token with the backend under the session token.
        Stand.await("push token", () -> Stand.backend.requests().contains("POST /api/v1/auth/push?token=" + token));

        // A wrong token: nothing is loaded and the server's reason is shown.
        Stand.prefs().edit().putString("TOKEN_KEY", "bad").remove("PHONE_KEY").commit();
        ShadowToast.reset();
        open(MainActivity.class, mainIntent(null));
        Stand.awaitToast("Требуется авторизация");
        assertFalse(Stand.prefs().contains("PHONE_KEY"));
    }

    // ------------------------------------------------------------------ A6, A7: profile

    @Test
    public void a6ProfileEditsReachTheServerAndComeBack() throws Exception {
        Stand.login("9160000006", "Елена");
        ActivityController<MainActivity> controller = control(MainActivity.class, mainIntent("PROFILE_FRAGMENT"));
        MainActivity main = controller.get();
        // The profile fragment fills asynchronously; "Отсутствует" is shown while the user has no
        // promo code.
        Stand.await("profile", () -> text(main, R.id.textView_name).equals("Елена"));
        assertEquals("+79160000006", text(main, R.id.textView_phone));
        assertEquals("Москва", text(main, R.id.textView_city));
        assertEquals("Отсутствует", text(main, R.id.textView_promo));

        click(main, R.id.click_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText_dialog);
        assertEquals("Елена", field.getText().toString());
        // An empty name is refused locally with a toast, and the same dialog is used again for the
        // retry.
        field.setText("");
        dialog.findViewById(R.id.view_ok).performClick();
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        field.setText("Елена Сергеевна");
        dialog.findViewById(R.id.view_ok).performClick();
        Stand.await("new name", () -> text(main, R.id.textView_name).equals("Елена Сергеевна"));
        assertEquals("Елена Сергеевна", text(main, R.id.textView_name_drawer));

        click(main, R.id.click_email);
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.editText_dialog)).setText("не адрес");
        email.findViewById(R.id.view_ok).performClick();
        Stand.awaitToast("Ошибка");
        click(main, R.id.click_email);
        email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.editText_dialog)).setText("elena@mail.ru");
        email.findViewById(R.id.view_ok).performClick();
        Stand.await("new e-mail", () -> text(main, R.id.textView_mail).equals("elena@mail.ru"));

        click(main, R.id.click_promo);
        Dialog promo = ShadowDialog.getLatestDialog();
        // An empty promo code is refused locally before any request.
        promo.findViewById(R.id.view_ok).performClick();
        assertEquals("Введите промокод", ShadowToast.getTextOfLatestToast());
        ((EditText) promo.findViewById(R.id.editText_dialog)).setText("START");
        promo.findViewById(R.id.view_ok).performClick();
        Stand.await("promo", () -> text(main, R.id.textView_promo).equals("START"));

        click(main, R.id.click_city);
        Intent cityIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CityActivity.class.getName(), cityIntent.getComponent().getClassName());
        // The city picker's answer is simulated; the long id 3 ends up stored as the string "3".
        answer(main, Activity.RESULT_OK, new Intent().putExtra("title", "Казань").putExtra("id", 3L));
        Stand.await("city", () -> text(main, R.id.textView_city).equals("Казань"));
        assertEquals("3", Stand.prefs().getString("CITY_ID_KEY", null));

        File file = picture("avatar.png");
        // The avatar view asks for an image through ACTION_GET_CONTENT; the answer carries a file
        // uri to the written PNG, which the app then uploads.
        click(main, R.id.imageView_);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        answer(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Stand.awaitTicking("avatar", () -> Stand.prefs().contains("avatar_url"));
        // The uploaded avatar, fetched again from its URL, must equal the picture byte for byte.
        assertArrayEquals(PNG, download(Stand.prefs().getString("avatar_url", null)));

        // Reloaded from the server.
        MainActivity reload = open(MainActivity.class, mainIntent("PROFILE_FRAGMENT"));
        Stand.await("reload", () -> text(reload, R.id.textView_mail).equals("elena@mail.ru"));
        assertEquals("Елена Сергеевна", text(reload, R.id.textView_name));
        assertEquals("Казань", text(reload, R.id.textView_city));
        // A promo code from the server is shown with "  до  " and a further part after the code.
        assertTrue(text(reload, R.id.textView_promo).startsWith("START  до  "));

        click(reload, R.id.click_theme);
        assertEquals(ThemeActivity.class.getName(),
                shadowOf(reload).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Theme 3 stores AppTheme3; the screen restarts to apply it, and a new profile screen
        // labels it Gray.
        answer(reload, Activity.RESULT_OK, new Intent().putExtra("theme", 3));
        assertEquals(R.style.AppTheme3, Stand.prefs().getInt("THEME_KEY", 0));
        assertTrue(reload.isFinishing());
        MainActivity themed = follow(reload, MainActivity.class);
        assertEquals(0xFFFF9800, accent(themed));
        assertEquals("Gray", text(open(MainActivity.class, mainIntent("PROFILE_FRAGMENT")), R.id.textView_theme));
    }

    @Test
    public void a7EditProfileLoadsChangesSavesAndUploadsTheAvatar() throws Exception {
        Stand.login("9160000007", "Жанна");
        // The city spinner is filled from the local city table, so these two rows give it exactly
        // two entries.
        DB db = new DB().open(RuntimeEnvironment.getApplication());
        db.addNewCity("Москва", 1);
        db.addNewCity("Казань", 3);
        db.close();
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        Stand.await("profile", () -> text(edit, R.id.editText_name).equals("Жанна")
                && edit.findViewById(R.id.progressView).getVisibility() == View.GONE);
        Spinner spinner = edit.findViewById(R.id.spinner_city);
        Stand.await("cities", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);

        File file = picture("edit.png");
        click(edit, R.id.imageView_avatar_edit);
        answer(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Stand.awaitTicking("avatar", () -> Stand.prefs().contains("avatar_url"));
        assertArrayEquals(PNG, download(Stand.prefs().getString("avatar_url", null)));

        // An invalid address is sent once and refused; idling the looper lets any pending finish
        // run, and the screen must still be open.
        type(edit, R.id.editText_email, "не адрес");
        click(edit, R.id.fab);
        Stand.await("refused", () -> Stand.backend.requests().stream().filter(r -> r.startsWith("POST /api/v1/profile?")).count() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());

        type(edit, R.id.editText_name, "Жанна Ивановна");
        type(edit, R.id.editText_email, "zh@mail.ru");
        type(edit, R.id.editText_promo, "INSPLAY");
        // Position 1 is the second city; the server's location asserted below shows it is Kazan.
        spinner.setSelection(1);
        click(edit, R.id.fab);
        Stand.await("saved", () -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Жанна Ивановна", Stand.prefs().getString("profile_name", null));

        EditProfileActivity reload = open(EditProfileActivity.class, new Intent());
        Stand.await("reload", () -> text(reload, R.id.editText_email).equals("zh@mail.ru"));
        assertEquals("Жанна Ивановна", text(reload, R.id.editText_name));
        assertEquals("INSPLAY", text(reload, R.id.editText_promo));
        Spinner city = reload.findViewById(R.id.spinner_city);
        Stand.await("city shown", () -> city.getAdapter() != null);
        // The spinner's item id is the city id, so 3 means Kazan is selected.
        assertEquals("the user's city is selected", 3L, city.getSelectedItemId());
        String profile = new Request(RuntimeEnvironment.getApplication()).sendProfile().blockingFirst().string();
        assertTrue(profile, profile.contains("\"location\":\"Казань\""));
    }

    // ------------------------------------------------------------------ A8, A9: about, screens started by intent

    @Test
    public void a8AboutOpensLicencePartnersRulesAndSoftware() {
        Stand.login("9160000008", "Зоя");
        MainActivity main = open(MainActivity.class, mainIntent("ABOUT_FRAGMENT"));
        assertEquals("О программе", text(main, R.id.textView_title));
        click(main, R.id.click_licence);
        // The licence row opens the policy page through an ACTION_VIEW intent.
        Intent link = Stand.next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://company.example/privacy-policy", link.getDataString());
        // With checkActivities on, starting an intent that no activity resolves throws; the screen
        // shows "Ошибка" instead, and the check is switched off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.click_licence);
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(main, R.id.click_conditions);
        assertEquals("Правила игры", text(follow(main, RulesActivity.class), R.id.textView_title));
        click(main, R.id.click_software);
        SoftwareActivity software = follow(main, SoftwareActivity.class);
        // The software screen lists 12 entries.
        assertEquals(12, ((RecyclerView) software.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The partner list depends on CITY_ID_KEY: city 4 gives a short list, city 1 a longer one
        // with КАСКО among the products.
        Stand.prefs().edit().putString("CITY_ID_KEY", "4").commit();
        click(main, R.id.click_partners);
        PartnersActivity partners = follow(main, PartnersActivity.class);
        assertEquals("Партнеры", text(partners, R.id.textView_title));
        Stand.await("partners", () -> partners.findViewById(R.id.progressView).getVisibility() == View.GONE);
        // Stand.texts gives the texts under the layout one per line, insurers first, then
        // products.
        String shown = Stand.texts(partners.findViewById(R.id.add_lauout));
        assertEquals("Страховые компании\n- СК «Северная»\n- СК «Гарант»\nПродукты\n"
                + "- ОСАГО\n- Диагностическая карта\n- ЛАТ\n- КБМ\n", shown);

        Stand.prefs().edit().putString("CITY_ID_KEY", "1").commit();
        click(main, R.id.click_partners);
        PartnersActivity moscow = follow(main, PartnersActivity.class);
        Stand.await("partners", () -> moscow.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertTrue(Stand.texts(moscow.findViewById(R.id.add_lauout)).contains("- СК «Надёжная»\n- СК «Северная»\n- СК «Волга»\n"));
        assertTrue(Stand.texts(moscow.findViewById(R.id.add_lauout)).contains("- КАСКО\n"));
    }

    @Test
    public void a9IntroLicencePartnersAndCameraRunByTheirIntents() throws Exception {
        IntroActivity intro = open(IntroActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        View decor = intro.getWindow().getDecorView();
        // Intro pages begin with their page number; the first Button in the view tree advances
        // them, and a click on the last page finishes the intro.
        assertTrue(Stand.texts(decor), Stand.texts(decor).startsWith("1\n"));
        Button next = find(decor, Button.class);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Stand.texts(decor), Stand.texts(decor).startsWith("2\n"));
        assertFalse(intro.isFinishing());
        next.performClick();
        assertTrue(intro.isFinishing());

        LicenceActivity licence = open(LicenceActivity.class, new Intent());
        assertFalse(Stand.texts(licence.getWindow().getDecorView()).isEmpty());

        Stand.login("9160000009", "Инна");
        Stand.prefs().edit().putString("CITY_ID_KEY", "3").commit();
        // Only onCreate runs first, so the progress view can be seen before loading completes; the
        // rest of the lifecycle follows.
        ActivityController<AuthPartnersActivity> loading = Robolectric.buildActivity(AuthPartnersActivity.class).create();
        controllers.add(loading);
        AuthPartnersActivity partners = loading.get();
        assertEquals("loading shows", View.VISIBLE, partners.findViewById(R.id.progressView).getVisibility());
        loading.start().resume().visible();
        Stand.await("partners", () -> partners.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals("Страховые компании\n- СК «Надёжная»\n- СК «Волга»\n- СК «Гарант»\nПродукты\n"
                + "- ОСАГО\n- Диагностическая карта\n- ЛАТ\n- КБМ\n", Stand.texts(partners.findViewById(R.id.add_lauout)));
        // An open SMS screen shows that the partners button also closes it.
        AuthSmsActivity waiting = open(AuthSmsActivity.class, new Intent().putExtra("phone", "9160000009"));
        click(partners, R.id.fab);
        assertEquals("CATEGORY_FRAGMENT", Stand.next(partners).getStringExtra("FRAGMENT_NAME_KEY"));
        assertTrue(partners.isFinishing() && waiting.isFinishing());

        // Registering Media under the media store authority lets the platform's camera-output
        // handling reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        CoolActivity cool = open(CoolActivity.class, new Intent());
        ShadowActivity.IntentForResult camera = shadowOf(cool).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera output is Media.URI; the file path handed to Media.call is where the shot is
        // written before the result arrives with no data.
        assertEquals(Media.URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(Media.scanned);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(PNG);
        }
        shadowOf(cool).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(cool.isFinishing());
        // CoolActivity returns the shot's file path in its "path" extra.
        assertEquals(shot.getAbsolutePath(), shadowOf(cool).getResultIntent().getStringExtra("path"));

        CoolActivity cancelled = open(CoolActivity.class, new Intent());
        // A cancelled shot finishes the screen without a path.
        answer(cancelled, Activity.RESULT_CANCELED, null);
        assertTrue("a cancelled shot goes back", cancelled.isFinishing());
    }

    /**
     * The device's media store, as far as the platform uses it here: for a target below API 30 it turns a camera
     * intent's file: output into a media uri by scanning the file (MediaStore.scanFile).
     */
    public static class Media extends ContentProvider {
        /**
         * Returned from every call as the media uri of the scanned file.
         */
        static final Uri URI = Uri.parse("content://media/external/images/media/1");
        /**
         * Path passed to the latest call; static so the test can read it after the platform's
         * call.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg carries the path of the file to scan.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first search in child order that can match the view itself; returns the first match,
     * or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ A10: pickers

    @Test
    public void a10PickersReturnDatesCitiesAndShowPhotos() throws Exception {
        // Each theme choice finishes its screen and returns a number in "theme": 1 for purple, 3
        // for gray.
        ThemeActivity purple = open(ThemeActivity.class, new Intent());
        click(purple, R.id.click_purple);
        ThemeActivity gray = open(ThemeActivity.class, new Intent());
        click(gray, R.id.click_gray);
        assertEquals(1, shadowOf(purple).getResultIntent().getIntExtra("theme", 0));
        assertEquals(3, shadowOf(gray).getResultIntent().getIntExtra("theme", 0));
        assertTrue(purple.isFinishing() && gray.isFinishing());

        DateActivity any = open(DateActivity.class, new Intent());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker starts on the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), dialog.getDatePicker().getYear());
        // Months count from 0, so (2030, 0, 5) comes back as "05.01.2030".
        dialog.updateDate(2030, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.01.2030", shadowOf(any).getResultIntent().getStringExtra("date"));

        // With "any" false the earliest date lies after now; cancelling finishes with
        // RESULT_CANCELED.
        DateActivity later = open(DateActivity.class, new Intent().putExtra("any", false));
        DatePickerDialog fromTomorrow = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(fromTomorrow.getDatePicker().getMinDate() > System.currentTimeMillis());
        fromTomorrow.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());

        DialogDateActivity birthday = open(DialogDateActivity.class, new Intent());
        DatePickerDialog old = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The birthday picker starts in 1999; month 11 is December, so the result is "31.12.1985".
        assertEquals(1999, old.getDatePicker().getYear());
        old.updateDate(1985, 11, 31);
        old.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.12.1985", shadowOf(birthday).getResultIntent().getStringExtra("date"));

        DB db = new DB().open(RuntimeEnvironment.getApplication());
        db.addNewCity("Москва", 1);
        db.addNewCascoCity("Москва", 1);
        db.addNewCascoCity("Санкт-Петербург", 2);
        db.close();
        // Type 5 with product 3 lists the casco city table (2 rows) rather than the city table,
        // which holds 1 row as plain shows below.
        CityActivity casco = open(CityActivity.class, new Intent().putExtra("type", 5).putExtra("product", 3));
        RecyclerView list = casco.findViewById(R.id.recyclerView);
        Stand.await("casco cities", () -> list.getAdapter().getItemCount() == 2);
        SearchView search = casco.findViewById(R.id.chat_list_searchView);
        search.setQuery("санкт", false);
        Stand.await("search", () -> list.getAdapter().getItemCount() == 1);
        // An empty query brings back the full list.
        search.setQuery("", false);
        Stand.await("full list again", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is Санкт-Петербург, returned with id 2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.press_view).performClick();
        assertEquals(2L, shadowOf(casco).getResultIntent().getLongExtra("id", 0));
        assertEquals("Санкт-Петербург", shadowOf(casco).getResultIntent().getStringExtra("title"));
        CityActivity plain = open(CityActivity.class, new Intent());
        Stand.await("cities", () -> ((RecyclerView) plain.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);

        Stand.login("9160000010", "Кира");
        String url = upload("full.png");
        FullSizePhotoActivity photo = open(FullSizePhotoActivity.class, new Intent().putExtra("url", url));
        Stand.awaitTicking("photo", () -> photo.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // An address that does not exist: the progress bar must stay visible after about half a
        // second of ticking.
        FullSizePhotoActivity missing = open(FullSizePhotoActivity.class, new Intent().putExtra("url", url + "x"));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Stand.tick();
        }
        assertEquals(View.VISIBLE, missing.findViewById(R.id.progressBar).getVisibility());
    }
}
