/*
 * Drives the product screen, the OSAGO calculator with its pickers and KBM look-up, the segment
 * screen, the order tabs and the order view screens under Robolectric. Each expected value comes
 * from the same Request client the screens use. Each test logs in through Stand, opens
 * MainActivity on one root fragment with main(), then follows the intents the screens start.
 * open() builds each activity and records it so tearDown can destroy it, and pick() plays a picker
 * that was started for a result and hands its answer back. orders() creates one order per product
 * so the list and view tests have rows to tap, and TYPE maps a product number to its row title
 * prefix. The screens load asynchronously, so most checks are conditions passed to Stand.await
 * rather than direct assertions.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.mainIntent;
import static com.evvadex.insplay.Stand.parse;
import static com.evvadex.insplay.Stand.started;
import static com.evvadex.insplay.Stand.text;
import static com.evvadex.insplay.Stand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvadex.insplay.adapters.orders.OrderListAdapter;
import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Companies;
import com.evvadex.insplay.network.model.Details;
import com.evvadex.insplay.network.model.Kbm;
import com.evvadex.insplay.network.model.OrderList;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.ChooseCascoActivity;
import com.evvadex.insplay.ui.activities.ChooseLatActivity;
import com.evvadex.insplay.ui.activities.CompanyListActivity;
import com.evvadex.insplay.ui.activities.DetailActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.count_activities.CountListActivity;
import com.evvadex.insplay.ui.activities.count_activities.CountOsagoActivity;
import com.evvadex.insplay.ui.activities.count_activities.KbmActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditCascoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditLatActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditOsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.CascoActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.LatActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.OsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.ShowKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.ToActivity;
import com.evvadex.insplay.ui.views.PhotoView;
import com.example.max.insplay.R;
import com.google.gson.Gson;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs B1-B4 and B11-B13 as a user runs them: the product screen, the OSAGO calculator with its pickers and the
 * KBM look-up, segments, the order lists by state, the order view screens and removing an order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductTest {

    /**
     * Every controller built by open(), in the order the screens were opened; tearDown walks this
     * list, so any activity built some other way is not destroyed after its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Client for the same endpoints the screens call. Tests use it to compute the values a screen
     * should show and to create or update orders directly. A new one is built for each test in
     * setUp.
     */
    private Request request;

    @Before
    public void setUp() {
        // Runs before the Request is built on the next line, so each test's client is made after
        // Stand's setup for that test.
        Stand.up();
        request = new Request(RuntimeEnvironment.getApplication());
    }

    /** Closes the screens so that none stays on the app's bus. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Chained in lifecycle order; setup() in open() had taken each controller as far as
            // resumed, so pause is the first valid step back.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Ensures the intent targets exactly this class, so a test fails if a screen started some
        // other activity. The intent must carry a component: an implicit intent has none, and
        // getComponent() then returns null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the test touches its views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** MainActivity on one root fragment, once it has filled the reference tables (A11). */
    private MainActivity main(String fragment, String flag) {
        // A flag is added as a boolean extra set to true; with null nothing is added. For example,
        // "show_orders" opens the order tabs on tab 1 and "show_pay" on tab 2, as
        // orderListsByStateOpenEditorsOrViews checks at its end.
        Intent intent = mainIntent(fragment);
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        MainActivity main = open(MainActivity.class, intent);
        // Waits after the activity is open, so each test starts once MainActivity has filled its
        // reference tables.
        Stand.awaitReferenceTables();
        return main;
    }

    /** The row of the list with a line of this text (waits for it). */
    private static View row(RecyclerView list, String text) {
        // One-element array so the polled lambda can hand the matching view out.
        View[] found = new View[1];
        Stand.await("a row with " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Both sides are wrapped in newlines so only a whole line matches: "ОСАГО #1" does
                // not match inside "ОСАГО #12". The loop has no break, so if several children
                // match, the last one wins.
                if (("\n" + Stand.texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The OSAGO dialog of the product screen, its button tapped. */
    private static void osagoDialog(MainActivity main, int button) {
        // Taps the OSAGO tile and checks the newest dialog by its "ОСАГО" text. In the tests,
        // frame_first leads to the calculator and frame_second to DetailActivity. The dialog must
        // close after its button is tapped.
        main.findViewById(R.id.click_osago).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Stand.texts(dialog.getWindow().getDecorView()).contains("ОСАГО"));
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Runs the picker the caller started for a result: types the query into its search (if any), taps the row showing
     * the title and hands the picker's answer back to the caller.
     */
    private <T extends Activity> T pick(Activity caller, Class<T> type, String query, String title) {
        // Takes the next start-for-result the caller queued, so the caller's picker click must
        // come right before this call.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        T picker = open(type, asked.intent);
        if (query != null) {
            ((SearchView) picker.findViewById(R.id.chat_list_searchView)).setQuery(query, false);
        }
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Without a query, any non-empty list will do. With a query, the list must narrow to
        // exactly one row, e.g. "Каз" leaves only Казань, so the tap cannot hit a row the filter
        // should have hidden.
        Stand.await("the list", () -> list.getAdapter().getItemCount() > 0 && (query == null || list.getAdapter().getItemCount() == 1));
        row(list, title).findViewById(R.id.press_view).performClick();
        // The picker must finish itself on the row tap; only then are its result code and data
        // final.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the caller's onActivityResult under the intent it was
        // asked with, as the framework would on return.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Returned so a test can read the intent the picker was opened with, e.g. its location_id.
        return picker;
    }

    /** The prices the stand-in gives for these values, as the calculator shows them. */
    private String prices(long age, long city, long category, long power, double kbm) throws Exception {
        StringBuilder out = new StringBuilder();
        // The fourth argument is fixed at 0. Each company's amount is formatted with
        // Utils.addRouble and put on its own line, so the string can be compared with
        // shownPrices() character for character.
        for (Companies.Company company : parse(request.sendCountOsago(age, city, category, 0, power, kbm), Companies.class)) {
            out.append(Utils.addRouble(company.amount)).append('\n');
        }
        return out.toString();
    }

    /** The prices the calculator shows, in order. */
    private static String shownPrices(CountOsagoActivity count) {
        RecyclerView list = count.findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only attached children, so rows beyond the screen would be missed; the class
            // runs with a 2000dp tall screen via @Config.
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.textView_price)).getText()).append('\n');
        }
        return out.toString();
    }

    private CountOsagoActivity calculator(MainActivity main) {
        // Uses the dialog's first button, which starts CountOsagoActivity. The wait ends once
        // progressView is GONE, i.e. the defaults have been read from the tables.
        osagoDialog(main, R.id.frame_first);
        CountOsagoActivity count = open(CountOsagoActivity.class, started(main, CountOsagoActivity.class));
        Stand.await("defaults from the tables", () -> count.findViewById(R.id.progressView).getVisibility() == View.GONE);
        return count;
    }

    /** Counts and waits until the shown prices are the stand-in's for the values. */
    private void count(CountOsagoActivity count, long age, long city, long category, long power, double kbm) throws Exception {
        // The expected prices are fetched before the tap. Requiring them to be non-empty keeps the
        // wait below from passing while the calculator still shows no rows.
        String expected = prices(age, city, category, power, kbm);
        assertFalse(expected.isEmpty());
        count.findViewById(R.id.textView_count).performClick();
        Stand.await("prices " + expected, () -> shownPrices(count).equals(expected));
        // After counting, the results card is shown and the data card is hidden. frame_hide later
        // brings the data card back.
        assertEquals(View.VISIBLE, count.findViewById(R.id.card_count).getVisibility());
        assertEquals(View.GONE, count.findViewById(R.id.card_data).getVisibility());
    }

    @Test
    public void productScreenOpensEachProduct() {
        Stand.login("9162220001", "Ирина");
        MainActivity main = main(MainActivity.CATEGORY_FRAGMENT, null);

        osagoDialog(main, R.id.frame_first);
        open(CountOsagoActivity.class, started(main, CountOsagoActivity.class));
        osagoDialog(main, R.id.frame_second);
        // The second button of the OSAGO dialog opens DetailActivity for product_id 1.
        assertEquals(1, open(DetailActivity.class, started(main, DetailActivity.class)).getIntent().getIntExtra("product_id", 0));
        main.findViewById(R.id.click_casco).performClick();
        open(ChooseCascoActivity.class, started(main, ChooseCascoActivity.class));
        main.findViewById(R.id.click_lat).performClick();
        open(ChooseLatActivity.class, started(main, ChooseLatActivity.class));
        main.findViewById(R.id.click_realty).performClick();
        // The realty and DK tiles open new orders: their editors get "empty" set to true.
        assertTrue(open(EditKbmActivity.class, started(main, EditKbmActivity.class)).getIntent().getBooleanExtra("empty", false));
        main.findViewById(R.id.click_dk).performClick();
        assertTrue(open(EditToActivity.class, started(main, EditToActivity.class)).getIntent().getBooleanExtra("empty", false));

        main.findViewById(R.id.click_vzr).performClick();
        // The VZR tile only shows a toast and starts no activity.
        assertEquals("Появится в ближайшее время", ShadowToast.getTextOfLatestToast());
        assertNull(Stand.next(main));
    }

    @Test
    public void osagoPriceForPickedValuesOpensTheOrder() throws Exception {
        Stand.login("9162220002", "Павел");
        // Committed synchronously before MainActivity opens, so the calculator starts with city id
        // 2, which it shows as Санкт-Петербург.
        Stand.prefs().edit().putString("CITY_ID_KEY", "2").commit();
        MainActivity main = main(MainActivity.CATEGORY_FRAGMENT, null);
        CountOsagoActivity count = calculator(main);
        assertEquals("Санкт-Петербург", text(count, R.id.textView_value_city));
        assertEquals("Легковые", text(count, R.id.textView_value_category));
        assertEquals("До 50", text(count, R.id.textView_value_power));
        // The defaults above are sent as age 0, city 2, category 2, power 0 and KBM 1.0.
        count(count, 0, 2, 2, 0, 1.0);

        // Folds the results away so the data card, with its pickers, is reachable again.
        count.findViewById(R.id.frame_hide).performClick();
        count.findViewById(R.id.click_city).performClick();
        pick(count, CityActivity.class, "Каз", "Казань");
        count.findViewById(R.id.click_category).performClick();
        pick(count, CountListActivity.class, null, "Мотоциклы");
        count.findViewById(R.id.click_power).performClick();
        pick(count, CountListActivity.class, null, "От 100 до 120");
        count.findViewById(R.id.hideAge).performClick();
        pick(count, CountListActivity.class, null, "старше 22 лет, свыше 3 лет");
        // A second power pick is cancelled: RESULT_CANCELED with null data must keep the earlier
        // choice "От 100 до 120".
        count.findViewById(R.id.click_power).performClick();
        ShadowActivity.IntentForResult cancelled = shadowOf(count).getNextStartedActivityForResult();
        shadowOf(count).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Казань", text(count, R.id.textView_value_city));
        assertEquals("Мотоциклы", text(count, R.id.textView_value_category));
        assertEquals("От 100 до 120", text(count, R.id.textView_value_power));
        // The picked values are sent as age 3, city 3 (Казань), category 1 and power 3.
        count(count, 3, 3, 1, 3, 1.0);

        RecyclerView companies = count.findViewById(R.id.recyclerView);
        // The press area on the second company row starts the order editor. Its location_id is 3,
        // the picked city.
        companies.getChildAt(1).findViewById(R.id.press).performClick();
        Intent order = started(count, EditOsagoActivity.class);
        assertEquals(3, order.getIntExtra("location_id", 0));
        EditOsagoActivity edit = open(EditOsagoActivity.class, order);
        assertEquals("Казань", text(edit, R.id.textView_city));
        String company = text(edit, R.id.textView_company);
        // Once the editor has finished loading, the state-0 order list on the server contains the
        // company the editor showed, so opening the editor created a draft.
        Stand.await("order created", () -> edit.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertTrue(request.sendOrderList(0).blockingFirst().string().contains(company));
    }

    @Test
    public void kbmLookUpGoesBackToTheCalculator() throws Exception {
        Stand.login("9162220003", "Олег");
        // Saved driver data that the KBM screen must prefill.
        Stand.prefs().edit().putString("kbm_first_name", "Олег").putString("kbm_birth", "01.02.1980").commit();
        CountOsagoActivity count = calculator(main(MainActivity.CATEGORY_FRAGMENT, null));
        count.findViewById(R.id.click_kbm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(count).getNextStartedActivityForResult();
        // The calculator passes its current KBM as a two-decimal string.
        assertEquals("1.00", asked.intent.getStringExtra("kbm"));
        KbmActivity kbm = open(KbmActivity.class, asked.intent);
        assertEquals("1.00", text(kbm, R.id.editText_kbm));
        assertEquals("Олег", text(kbm, R.id.editText_first_name));
        assertEquals("01.02.1980", text(kbm, R.id.textView_kbm_date));

        // frame_clean clears the shown date and stores an empty first name rather than removing
        // the key.
        kbm.findViewById(R.id.frame_clean).performClick();
        assertEquals("", text(kbm, R.id.textView_kbm_date));
        assertEquals("", Stand.prefs().getString("kbm_first_name", null));
        // Asking without the driver's data only shows a toast.
        kbm.findViewById(R.id.frame_know).performClick();
        Stand.awaitToast("Заполните данные водителя");

        type(kbm, R.id.editText_first_name, "Анна Мария");
        type(kbm, R.id.editText_second_name, "Смирнова");
        type(kbm, R.id.editText_licence_serial, "77 11");
        type(kbm, R.id.editText_licence_number, "123456");
        kbm.findViewById(R.id.click_date).performClick();
        ShadowActivity.IntentForResult date = shadowOf(kbm).getNextStartedActivityForResult();
        // Plays the date picker by returning its "date" extra directly.
        shadowOf(kbm).receiveResult(date.intent, Activity.RESULT_OK, new Intent().putExtra("date", "15.03.1985"));
        // The expected KBM is fetched with the first name's space removed and an empty third
        // field. The screen sends the name the same way, as the stored "kbm_first_name" below
        // shows.
        double found = parse(request.sendKbm("АннаМария", "Смирнова", "", "15.03.1985", "77 11", "123456"), Kbm.class).result;
        // Two decimals with Locale.ROOT so the separator is a point, as the screen shows it.
        String shown = String.format(Locale.ROOT, "%.2f", found);
        kbm.findViewById(R.id.frame_know).performClick();
        Stand.await("kbm " + shown, () -> text(kbm, R.id.editText_kbm).equals(shown));
        assertEquals("АннаМария", Stand.prefs().getString("kbm_first_name", null));
        assertEquals("15.03.1985", Stand.prefs().getString("kbm_birth", null));

        // Back finishes the KBM screen with its result, which is handed to the calculator; the
        // count then uses city 1 and the looked-up KBM.
        kbm.findViewById(R.id.view_back).performClick();
        shadowOf(count).receiveResult(asked.intent, shadowOf(kbm).getResultCode(), shadowOf(kbm).getResultIntent());
        assertEquals(shown, text(count, R.id.textView_value_kbm));
        count(count, 0, 1, 2, 0, found);
    }

    @Test
    public void segmentsOfTheCompaniesInACity() throws Exception {
        Stand.login("9162220004", "Вера");
        MainActivity main = main(MainActivity.CATEGORY_FRAGMENT, null);
        osagoDialog(main, R.id.frame_second);
        DetailActivity detail = open(DetailActivity.class, started(main, DetailActivity.class));
        // Starts at Москва (city 1) with company 1.
        segments(detail, "Москва", "СК «Надёжная»", 1, 1);

        detail.findViewById(R.id.click_company).performClick();
        // The company picker gets the current city as location_id 1 and lists three companies in
        // server order; picking the second gives company id 2.
        CompanyListActivity companies = pick(detail, CompanyListActivity.class, null, "СК «Северная»");
        assertEquals(1, companies.getIntent().getIntExtra("location_id", 0));
        assertEquals("СК «Надёжная»\nСК «Северная»\nСК «Волга»\n", Stand.texts(companies.findViewById(R.id.recyclerView)));
        segments(detail, "Москва", "СК «Северная»", 2, 1);

        detail.findViewById(R.id.click_city).performClick();
        // Changing the city keeps the picked company (2) and reloads the segments for city 3.
        pick(detail, CityActivity.class, "Каз", "Казань");
        segments(detail, "Казань", "СК «Северная»", 2, 3);
        detail.findViewById(R.id.click_company).performClick();
        pick(detail, CompanyListActivity.class, null, "СК «Гарант»");
        segments(detail, "Казань", "СК «Гарант»", 4, 3);
    }

    /** Waits until the segments shown are the stand-in's for the company and city (none where it does not sell). */
    private void segments(DetailActivity detail, String city, String company, int companyId, int cityId) throws Exception {
        StringBuilder expected = new StringBuilder();
        // Product 1 is fixed. Each segment adds two lines, its name and its kv, matching the row
        // layout.
        for (Details.Detail segment : parse(request.sendSegmentation(1, companyId, cityId), Details.class)) {
            expected.append(segment.segment).append('\n').append(segment.kv).append('\n');
        }
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // All four conditions must hold at once, so a half-updated screen (new city, old list, or
        // still loading) cannot pass.
        Stand.await(company + " in " + city, () -> text(detail, R.id.textView_city).equals(city) && text(detail, R.id.textView_company).equals(company)
                && detail.findViewById(R.id.progressView).getVisibility() == View.GONE && Stand.texts(list).equals(expected.toString()));
    }

    private static boolean shows(RecyclerView list, String line) {
        // Whole-line match on the list text, like row().
        return ("\n" + Stand.texts(list)).contains("\n" + line + "\n");
    }

    /** The order list of a tab (= state), paged to as the user does. */
    private static RecyclerView list(MainActivity main, int state) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(state);
        // The pager creates tab fragments lazily, so the lookup is polled until the fragment whose
        // "state" argument equals the tab has a view and its list has an adapter.
        Fragment root = main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView[] list = new RecyclerView[1];
        Stand.await("tab " + state, () -> {
            for (Fragment tab : root.getChildFragmentManager().getFragments()) {
                if (tab.getArguments().getInt("state") == state && tab.getView() != null) {
                    list[0] = tab.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static int pagerTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Taps the order's row on the tab and checks the screen it starts. */
    private static Intent tap(MainActivity main, int tab, String row, Class<?> type, int orderId) {
        // The row tap must start the given screen for this order_id. "empty" must be false, and
        // the default of true makes a missing extra fail too.
        row(list(main, tab), row).performClick();
        Intent intent = started(main, type);
        assertEquals(orderId, intent.getIntExtra("order_id", 0));
        assertFalse(intent.getBooleanExtra("empty", true));
        return intent;
    }

    /**
     * Indexed by product number: 1 OSAGO, 2 DK/TO, 3 CASCO, 4 LAT, 6 KBM. Slots 0 and 5 are empty
     * prefixes. A row title is prefix plus id, e.g. "КАСКО #" + 7 gives "КАСКО #7".
     */
    private static final String[] TYPE = {"", "ОСАГО #", "ДК/ТО #", "КАСКО #", "ЛАТ #", "", "КБМ #"};

    /**
     * One order of each product, saved as its editor saves it: OSAGO (with a main and a licence-block-2 photo), CASCO
     * and KBM (with two photos) in the state sent, LAT and TO in the state to pay. The ids by product.
     */
    private int[] orders(int sent, int toPay) throws Exception {
        // Indexed like TYPE; slots 0 and 5 stay 0.
        int[] id = new int[7];
        parse(request.sendCountOsago(3, 4, 1, 0, 0, 0.5), Companies.class);
        id[1] = parse(request.sendCreateOsago(2, 4, "74"), OrderSuccess.class).order_id;
        // The sent argument becomes the order's state: 0 keeps it a draft, 1 moves it to the sent
        // tab.
        saved(request.sendUpdateOsago(id[1], 2, sent, 0, 0, "Анна Смирнова", "9162220011", "anna@mail.ru", "после 18", "01.09.2031",
                "DK-77", "15.08.2031"));
        id[3] = parse(request.sendCreateCasco("Каско с франшизой"), OrderSuccess.class).order_id;
        saved(request.sendUpdateCasco(id[3], 1, sent, 0, 1, "Борис Орлов", "9162220012", "boris@mail.ru", "гараж", "02.09.2031", 2));
        id[6] = parse(request.sendCreateKbm(), OrderSuccess.class).order_id;
        saved(request.sendUpdateKbm(id[6], sent, "Глеб Иванов", "9162220013", "gleb@mail.ru", "срочно", "Стаж 5 лет, аварий 0"));
        id[4] = parse(request.sendCreateLat("ЛАТ Базовый"), OrderSuccess.class).order_id;
        saved(request.sendUpdateLat(id[4], toPay, "Иван", "Петров", "Сергеевич", "ivan@mail.ru", "9162220014", "Лада", "Веста", "А123ВС77",
                "днём", 3));
        id[2] = parse(request.sendCreateTO(), OrderSuccess.class).order_id;
        saved(request.sendUpdateTO(id[2], toPay, "Олег", "Сидоров", "Павлович", "oleg@mail.ru", "9162220015", "2015", "Kia", "Rio",
                "XTA21099012345678", "В456ОР77", "120000", "Nokian", "10.10.2031", "7711", "123456", "ГИБДД", "11.10.2031", "утром", 2, 1, 0, 1, 1));
        // A 4x4 PNG in a temp file is the photo uploaded to every slot.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // blockingFirst waits for each upload before the next starts. OSAGO gets its main photo
        // and a photo in licence block 2, and KBM gets two photos; the view test then expects
        // exactly these slots filled.
        request.sendLoadImage(id[1], 0, -1, photo).blockingFirst();
        request.sendLoadImage(id[1], 1, 2, photo).blockingFirst();
        request.sendLoadImageKbm(id[6], 1, -1, photo).blockingFirst();
        request.sendLoadImageKbm(id[6], 0, 1, photo).blockingFirst();
        return id;
    }

    private static void saved(Observable<ResponseBody> update) throws Exception {
        // The update must answer with success true, or the order data later checked on screen
        // would not be there.
        assertTrue(parse(update, Success.class).success);
    }

    @Test
    public void orderListsByStateOpenEditorsOrViews() throws Exception {
        Stand.login("9162220005", "Дарья");
        // Two sets of orders: all drafts (state 0), then OSAGO, CASCO and KBM in state 1 with LAT
        // and TO in state 2.
        int[] draft = orders(0, 0);
        int[] sent = orders(1, 2);
        MainActivity main = main(MainActivity.ORDER_FRAGMENT, null);
        // Three tabs, whose index equals the order state, and the list opens on the drafts.
        assertEquals("Черновики\nОтправленные\nК оплате\n", Stand.texts(main.findViewById(R.id.tabLayout)));
        assertEquals(0, pagerTab(main));

        Class<?>[] edit = {null, EditOsagoActivity.class, EditToActivity.class, EditCascoActivity.class, EditLatActivity.class, null,
                EditKbmActivity.class};
        Class<?>[] show = {null, OsagoActivity.class, ToActivity.class, CascoActivity.class, LatActivity.class, null, ShowKbmActivity.class};
        for (int product : new int[]{1, 2, 3, 4, 6}) {
            // LAT (4) and TO (2) were saved to pay, so they appear on tab 2; the other products
            // appear on tab 1.
            int tab = product == 2 || product == 4 ? 2 : 1;
            tap(main, 0, TYPE[product] + draft[product], edit[product], draft[product]);
            tap(main, tab, TYPE[product] + sent[product], show[product], sent[product]);
            // A sent order must show on its own tab only: 3 - tab is the other non-draft tab (1
            // gives 2, 2 gives 1).
            assertFalse(shows(list(main, 0), TYPE[product] + sent[product]));
            assertFalse(shows(list(main, 3 - tab), TYPE[product] + sent[product]));
        }

        RecyclerView drafts = list(main, 0);
        // Swaps in an adapter with one order of product 5, which has no screen in the edit or show
        // tables; tapping it must start nothing.
        drafts.setAdapter(new OrderListAdapter(main, new Gson().fromJson("[{\"id\":9,\"product\":5,\"name\":\"ВЗР\"}]", OrderList.class), 0));
        row(drafts, "ВЗР").performClick();
        assertNull("a product without screens opens nothing", shadowOf(main).getNextStartedActivity());

        // Fresh MainActivity instances, each opened with one of the flags, check the starting tab.
        assertEquals(1, pagerTab(main(MainActivity.ORDER_FRAGMENT, "show_orders")));
        assertEquals(2, pagerTab(main(MainActivity.ORDER_FRAGMENT, "show_pay")));
    }

    /**
     * Opens the order's view screen from its row, waits until it shows the texts, and opens the order's chat from its
     * popup.
     */
    private <T extends Activity> T view(MainActivity main, int tab, int product, int orderId, Class<T> type, String... shown) {
        // Waits for loading to end, then requires each expected text as a whole line of the
        // window. The chat opened from the popup must carry this order_id and product_id.
        T screen = open(type, tap(main, tab, TYPE[product] + orderId, type, orderId));
        Stand.await(type.getSimpleName() + " loaded", () -> screen.findViewById(R.id.progressView).getVisibility() == View.GONE);
        String texts = Stand.texts(screen.getWindow().getDecorView());
        for (String text : shown) {
            assertTrue(text + " in " + texts, ("\n" + texts).contains("\n" + text + "\n"));
        }
        Stand.popup(screen, R.id.menu_messages);
        Intent chat = started(screen, ChatActivity.class);
        assertEquals(orderId, chat.getIntExtra("order_id", 0));
        assertEquals(product, chat.getIntExtra("product_id", 0));
        return screen;
    }

    /** Whether the photo slots show their photos. */
    private static boolean filled(View... photos) {
        // Returns true when no view is passed.
        for (View photo : photos) {
            if (!((PhotoView) photo).isFill()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void viewScreensShowWhatWasSent() throws Exception {
        Stand.login("9162220006", "Жанна");
        int[] id = orders(1, 2);
        MainActivity main = main(MainActivity.ORDER_FRAGMENT, "show_orders");

        OsagoActivity osago = view(main, 1, 1, id[1], OsagoActivity.class, "СК «Северная»", "Новосибирск", "В работе", "Анна Смирнова",
                "9162220011", "anna@mail.ru", "после 18", "01.09.2031", "DK-77", "Водительское удостоверение 2");
        ViewGroup licences = osago.findViewById(R.id.add_lauout);
        // Waits for the main photo and the second licence block's photo. After one more
        // Stand.tick(), the first block's slot must still be empty, since only block 2 got an
        // upload.
        Stand.awaitTicking("OSAGO photos", () -> filled(osago.findViewById(R.id.photoView0), licences.getChildAt(1).findViewById(R.id.photoViewLicence1)));
        Stand.tick();
        assertFalse(filled(licences.getChildAt(0).findViewById(R.id.photoViewLicence1)));
        // The owner section is shown on the OSAGO view but hidden on the CASCO view.
        assertEquals(View.VISIBLE, osago.findViewById(R.id.owner_hide_view).getVisibility());

        CascoActivity casco = view(main, 1, 3, id[3], CascoActivity.class, "Санкт-Петербург", "Борис Орлов", "9162220012", "boris@mail.ru",
                "гараж", "02.09.2031", "0 ₽");
        assertEquals(View.GONE, casco.findViewById(R.id.owner_hide_view).getVisibility());
        ShowKbmActivity kbm = view(main, 1, 6, id[6], ShowKbmActivity.class, "Глеб Иванов", "9162220013", "gleb@mail.ru", "срочно",
                "Стаж 5 лет, аварий 0", "300 ₽");
        Stand.awaitTicking("KBM photos", () -> filled(kbm.findViewById(R.id.photoView1), kbm.findViewById(R.id.photoViewLicence0)));
        // The diagnostic-card offer on the KBM view starts a new TO editor with "empty" set to
        // true.
        Stand.click(kbm, R.id.buy_view);
        assertTrue("the diagnostic-card offer opens a new TO order", started(kbm, EditToActivity.class).getBooleanExtra("empty", false));

        view(main, 2, 4, id[4], LatActivity.class, "ЛАТ Базовый", "Казань", "Оплачен", "Иван", "Петров", "Сергеевич", "ivan@mail.ru",
                "9162220014", "Лада", "Веста", "А123ВС77", "днём", "2500 ₽", "250 б.");
        view(main, 2, 2, id[2], ToActivity.class, "Москва", "Олег", "Сидоров", "XTA21099012345678", "Nokian", "11.10.2031", "утром",
                "Легковые", "Пневматическая", "Бензин", "Личная", "800 ₽");
    }

    @Test
    public void draftsAreRemovedFromTheirRowOrEditor() throws Exception {
        Stand.login("9162220007", "Егор");
        int[] draft = orders(0, 0);
        // An extra TO draft, so two TO rows are removed one after another.
        int extra = parse(request.sendCreateTO(), OrderSuccess.class).order_id;
        MainActivity main = main(MainActivity.ORDER_FRAGMENT, null);
        RecyclerView drafts = list(main, 0);
        row(drafts, TYPE[6] + draft[6]).findViewById(R.id.view_delete).performClick();
        Stand.await("KBM draft gone", () -> !shows(drafts, TYPE[6] + draft[6]));
        // The server's draft list must lose the KBM order. The trailing comma keeps id 1 from
        // matching inside id 12.
        assertFalse(request.sendOrderList(0).blockingFirst().string().contains("\"id\":" + draft[6] + ","));

        View[] pair = {row(drafts, TYPE[2] + draft[2]), row(drafts, TYPE[2] + extra)};
        // Sorts the two rows by adapter position, so the upper one is removed first.
        Arrays.sort(pair, Comparator.comparingInt(drafts::getChildAdapterPosition));
        for (View removed : pair) {
            // Counts remove requests before the tap and spins until one more has been sent, then
            // waits 300 ms before tapping the next row.
            long before = Stand.requestCount("POST /api/v1/orders/remove");
            removed.findViewById(R.id.view_delete).performClick();
            while (Stand.requestCount("POST /api/v1/orders/remove") == before) {
                Thread.sleep(10);
            }
            Thread.sleep(300);
        }
        Stand.await("both removed", () -> !shows(drafts, TYPE[2] + draft[2]) && !shows(drafts, TYPE[2] + extra));
        assertTrue("the other drafts stay", shows(drafts, TYPE[1] + draft[1]) && shows(drafts, TYPE[4] + draft[4]));

        // The CASCO draft is moved to state 1 on the server while the list still shows it. Its
        // removal is asked, but the row must stay.
        saved(request.sendUpdateCasco(draft[3], 1, 1, 0, 1, "Борис Орлов", "9162220012", "boris@mail.ru", "", "02.09.2031", 2));
        // One more remove request than have been made so far.
        long asked = Stand.requestCount("POST /api/v1/orders/remove") + 1;
        row(drafts, TYPE[3] + draft[3]).findViewById(R.id.view_delete).performClick();
        Stand.await("removal asked", () -> Stand.requestCount("POST /api/v1/orders/remove") == asked);
        Thread.sleep(300);
        assertTrue("a sent order stays", shows(list(main, 0), TYPE[3] + draft[3]));

        EditOsagoActivity edit = open(EditOsagoActivity.class, tap(main, 0, TYPE[1] + draft[1], EditOsagoActivity.class, draft[1]));
        Stand.await("draft loaded", () -> text(edit, R.id.editText_name).equals("Анна Смирнова"));
        // Deleting from the editor's menu closes the editor. The draft list then drops the OSAGO
        // row and keeps the LAT row, so only that order went.
        Stand.popup(edit, R.id.menu_delete);
        Stand.await("editor closed", edit::isFinishing);
        Stand.await("lists reloaded", () -> !shows(drafts, TYPE[1] + draft[1]) && shows(drafts, TYPE[4] + draft[4]));
    }

    @Test
    public void calculatorWithoutDriverLimitSendsAgeZeroAndShowsARefusal() throws Exception {
        Stand.login("9162220008", "Зоя");
        CountOsagoActivity count = calculator(main(MainActivity.CATEGORY_FRAGMENT, null));
        count.findViewById(R.id.hideAge).performClick();
        pick(count, CountListActivity.class, null, "старше 22 лет, свыше 3 лет");
        // The check box hides the age row, and the count is expected with age 0 even though an age
        // was picked before.
        count.findViewById(R.id.checkBox).performClick();
        assertEquals(View.GONE, count.findViewById(R.id.hideAge).getVisibility());
        count(count, 0, 1, 2, 0, 1.0);

        count.findViewById(R.id.frame_hide).performClick();
        assertEquals(View.VISIBLE, count.findViewById(R.id.card_data).getVisibility());
        count.findViewById(R.id.click_kbm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(count).getNextStartedActivityForResult();
        KbmActivity kbm = open(KbmActivity.class, asked.intent);
        // Typing 999 as the KBM comes back to the calculator as "9.99". Counting with it shows the
        // "Ошибка" toast, and the inner progress view ends hidden.
        type(kbm, R.id.editText_kbm, "999");
        kbm.findViewById(R.id.view_back).performClick();
        shadowOf(count).receiveResult(asked.intent, shadowOf(kbm).getResultCode(), shadowOf(kbm).getResultIntent());
        assertEquals("9.99", text(count, R.id.textView_value_kbm));
        count.findViewById(R.id.textView_count).performClick();
        Stand.awaitToast("Ошибка");
        assertEquals(View.GONE, count.findViewById(R.id.progressViewInner).getVisibility());
    }

    /** The company rows of the calculator share one logo loader: each loader keeps its own threads for good. */
    @Test
    public void companyRowsShareOneLogoLoader() throws Exception {
        Stand.login("9162220009", "Лев");
        CountOsagoActivity count = calculator(main(MainActivity.CATEGORY_FRAGMENT, null));
        // Counts live threads named "Picasso-Dispatcher" before and after a count that fills the
        // company rows. At most one new thread is allowed, i.e. one Picasso instance for all rows.
        long before = picassoDispatchers();
        count(count, 0, 1, 2, 0, 1.0);
        assertTrue("loaders made: " + (picassoDispatchers() - before), picassoDispatchers() - before <= 1);
    }

    private static long picassoDispatchers() {
        // Thread.getAllStackTraces() covers only live threads, so a dispatcher that has stopped is
        // not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }
}
