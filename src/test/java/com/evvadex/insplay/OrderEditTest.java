/*
 * Robolectric tests drive the app's order editors through their screens the way a user would, from
 * the product screen or a direct start intent, then check the results by reading the orders back
 * through Request from the backend that Stand serves. Pickers are answered with simulated activity
 * results, and photos come in by camera (a file written where the FileProvider uri points) or by
 * gallery (a temporary file uri). Each send is expected to stop with a check toast until the form
 * is complete, then close the editor and open the orders screen. setUp must run before every test,
 * because the camera helper writes into the storage root it fixes and the editors' photo slots
 * need the camera entry it registers. The product codes passed to the read-back helpers are 1 for
 * OSAGO, 2 for TO, 3 for CASCO, 4 for LAT and 6 for KBM, as the assertions use them.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.PNG;
import static com.evvadex.insplay.Stand.click;
import static com.evvadex.insplay.Stand.day;
import static com.evvadex.insplay.Stand.mainIntent;
import static com.evvadex.insplay.Stand.parse;
import static com.evvadex.insplay.Stand.popup;
import static com.evvadex.insplay.Stand.start;
import static com.evvadex.insplay.Stand.startNext;
import static com.evvadex.insplay.Stand.started;
import static com.evvadex.insplay.Stand.text;
import static com.evvadex.insplay.Stand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderList;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.OrderTO;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.ChooseCascoActivity;
import com.evvadex.insplay.ui.activities.ChooseLatActivity;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FillBalanceActivity;
import com.evvadex.insplay.ui.activities.count_activities.CityActivity;
import com.evvadex.insplay.ui.activities.count_activities.CountOsagoActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditCascoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditLatActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditOsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditVzrActivity;
import com.evvadex.insplay.ui.activities.type_activities.show_activities.VzrActivity;
import com.evvadex.insplay.ui.views.PhotoView;
import com.example.max.insplay.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * B5–B10: the order editors started as the app starts them, filled, photographed, autosaved and sent to the
 * stand-in; then their send checks, the balance error, the popup and the slips named in the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {

    /**
     * JUnit makes a fresh folder for each test and removes it afterwards; the gallery picks write
     * their PNG files here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, read again in each setUp; it is used for intents, permission
     * grants and each new Request.
     */
    private Application app;

    /**
     * Fixed directory under java.io.tmpdir that serves as both the external root and the public
     * directory; photo resolves the camera uri's path against it.
     */
    private Path sdcard;

    /**
     * Runs before every test: Stand first, then the application, the storage root and the camera
     * entry.
     */
    @Before
    public void setUp() throws Exception {
        Stand.up();
        app = RuntimeEnvironment.getApplication();
        // As on a device, Pictures lies under the external storage root (one fixed root: FileProvider keeps its
        // roots for the whole run). The device has a camera app.
        sdcard = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "insplay-edit-sdcard"));
        // Root and public directory are the same path, so a Pictures folder under the public
        // directory is also under the root, which matches the "/external/Pictures/" prefix checked
        // in photo.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // One resolvable camera activity for the capture action; the package and class names only
        // need to be present for the entry to resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void osagoOrderFromTheCalculatorIsFilledPhotographedAutosavedAndSent() throws Exception {
        // Each test logs in with a different phone number, and orders(...) and newest(...) read
        // that user's orders.
        MainActivity main = products("9165550001");
        main.findViewById(R.id.click_osago).performClick();
        // The OSAGO tile opens a dialog, and its first frame leads on to the calculator that
        // startNext expects.
        ShadowDialog.getLatestDialog().findViewById(R.id.frame_first).performClick();
        CountOsagoActivity count = startNext(main, CountOsagoActivity.class);
        ready(count);
        // Starts the calculation; the company list must then lay out exactly three rows.
        count.findViewById(R.id.textView_count).performClick();
        RecyclerView companies = count.findViewById(R.id.recyclerView);
        laidOut(companies, 3);
        // The first company row starts the editor, which must arrive with company, city and day(1)
        // already filled from the calculator.
        companies.getChildAt(0).findViewById(R.id.press).performClick();
        EditOsagoActivity edit = startNext(count, EditOsagoActivity.class);
        ready(edit);
        assertEquals("СК «Надёжная»", text(edit, R.id.textView_company));
        assertEquals("Москва", text(edit, R.id.textView_city));
        assertEquals(day(1), text(edit, R.id.textView_date));
        // Granted before any slot is tapped; without it, the slot click asks for the permission
        // instead (see osagoSendChecksBalanceErrorAndPopup).
        grantPhotos();

        type(edit, R.id.editText_name, "Иванов Иван Иванович");
        type(edit, R.id.editText_phone, "9161234567");
        type(edit, R.id.editText_email, "ivanov@mail.ru");
        // Counts the autosave POSTs so far; the wait below passes once at least one more has
        // arrived after focus moves to the email field.
        long saves = Stand.requestCount("POST /api/v1/products/osago?");
        edit.findViewById(R.id.editText_email).requestFocus();
        Stand.await("autosave on focus", () -> Stand.requestCount("POST /api/v1/products/osago?") > saves);
        // Each pick answers DateActivity with a date: day(3) becomes the order date and day(30)
        // the DK date, both checked after sending.
        pick(edit, R.id.button_date, DateActivity.class, new Intent().putExtra("date", day(3)));
        pick(edit, R.id.button_date_to, DateActivity.class, new Intent().putExtra("date", day(30)));
        // Every field but the DK number is filled at this point, so this toast can only come from
        // that gap.
        assertEquals("the DK number is missing", "Заполните все поля", send(edit));
        type(edit, R.id.editText_to_number, "012345678901234");

        // Two licence blocks, then back to one (never fewer).
        edit.findViewById(R.id.click_plus).performClick();
        // The licence container keeps the layout's own id; after one plus click it holds two
        // blocks, the second titled with its number.
        ViewGroup licences = edit.findViewById(R.id.add_lauout);
        assertEquals(2, licences.getChildCount());
        assertTrue(Stand.texts(licences).contains("Водительское удостоверение 2"));
        // Two minus clicks from two blocks: the first goes to one, and the second must leave it at
        // one.
        edit.findViewById(R.id.click_minus).performClick();
        edit.findViewById(R.id.click_minus).performClick();
        assertEquals("1", text(edit, R.id.textView_count));

        // The owner box lets the owner's passport go; the licence needs both sides.
        ((CheckBox) edit.findViewById(R.id.checkBox_owner)).setChecked(true);
        assertEquals(View.GONE, edit.findViewById(R.id.owner_hide_view).getVisibility());
        // Slot 0 goes by camera; the "Загружено" toast confirms the upload.
        photo(edit, edit.findViewById(R.id.photoView0), true);
        assertEquals("Загружено", ShadowToast.getTextOfLatestToast());
        // Slots 1, 4 and 5 go by gallery; together with slot 0 that makes 4, so the counter reads
        // 4/6 with slots 2 and 3 left empty under the owner box.
        for (int id : new int[]{R.id.photoView1, R.id.photoView4, R.id.photoView5}) {
            photo(edit, edit.findViewById(id), false);
        }
        assertEquals("4/6", text(edit, R.id.countTextView));
        assertEquals("a licence photo is missing", "Заполните все поля", send(edit));
        // The licence slots are looked up inside the licence block, one by gallery and one by
        // camera; the block's own counter then reads 2/2.
        photo(edit, licences.findViewById(R.id.photoViewLicence0), false);
        photo(edit, licences.findViewById(R.id.photoViewLicence1), true);
        assertEquals("2/2", ((TextView) licences.findViewById(R.id.countTextView)).getText().toString());

        // Removing a photo empties its slot on the screen and on the stand-in; it is then taken again.
        View slot5 = edit.findViewById(R.id.photoView5);
        // The close button sits inside the slot view, and the counter drops from 4/6 to 3/6.
        slot5.findViewById(R.id.photoClose).performClick();
        assertEquals("3/6", text(edit, R.id.countTextView));
        // Taken while the order is still a draft (state 0); its id is compared with the sent
        // order's later, to show that the same order was sent rather than a new one.
        OrderList.Order draft = newest(0);
        // Polls the backend, so the removal must reach the stored order before the slot is
        // refilled.
        Stand.await("3 photos left", () -> osago(draft.id, 1).photo_list.size() == 3);
        photo(edit, slot5, false);

        // Expects the orders screen to open with the "show_orders" flag set.
        sent(edit, "show_orders");

        OrderList.Order sent = newest(1);
        assertEquals(draft.id, sent.id);
        OrderOsago order = osago(sent.id, 1);
        // One string compare shows all four values if any differs; the phone comes back as the ten
        // digits that were typed.
        assertEquals("9161234567 012345678901234 " + day(3) + " " + day(30), order.phone + " " + order.dk_number + " " + order.date + " " + order.date_dk);
        assertEquals(1, order.is_owner);
        assertEquals(1, order.licence_count);
        // Slots 0, 1, 4 and 5 make 4 document photos; the two licence sides make 2.
        assertEquals(4, order.photo_list.size());
        assertEquals(2, order.licence_photo_list.size());
    }

    @Test
    public void cascoVariantIsChosenFilledPhotographedAndSent() throws Exception {
        // A fresh user, so the draft and sent lists hold only this test's CASCO order.
        MainActivity main = products("9165550002");
        main.findViewById(R.id.click_casco).performClick();
        ChooseCascoActivity choose = startNext(main, ChooseCascoActivity.class);
        RecyclerView variants = choose.findViewById(R.id.recyclerView);
        // The variant list needs layout before its rows exist; the three titles are checked in one
        // string of all its texts.
        laidOut(variants, 3);
        String shown = Stand.texts(variants);
        assertTrue(shown, shown.contains("ПОЛНОЕ КАСКО") && shown.contains("КАСКО С ФРАНШИЗОЙ") && shown.contains("УГОН/ТОТАЛ"));
        // Row 1 is the deductible variant; it later comes back as the order's company "Каско с
        // франшизой" under product 3.
        variants.getChildAt(1).findViewById(R.id.frame_open).performClick();
        EditCascoActivity edit = startNext(choose, EditCascoActivity.class);
        ready(edit);
        assertEquals("Москва", text(edit, R.id.textView_city));
        grantPhotos();

        // The city picker's request carries product 3, and the picked id 2 becomes location_id 2
        // on the stored order.
        Intent city = pick(edit, R.id.click_city, CityActivity.class, new Intent().putExtra("id", 2L).putExtra("title", "Санкт-Петербург"));
        assertEquals(3, city.getIntExtra("product", 0));
        assertEquals("Санкт-Петербург", text(edit, R.id.textView_city));
        type(edit, R.id.editText_name, "Сидорова Анна");
        // Typed in formatted form; the order stores it as 9031112233, as checked below.
        type(edit, R.id.editText_phone, "+7 (903) 111-22-33");
        type(edit, R.id.editText_email, "anna@yandex.ru");
        type(edit, R.id.editText_comment, "гараж");
        pick(edit, R.id.button_date, DateActivity.class, new Intent().putExtra("date", day(5)));
        // Any number of drivers: no licence blocks to fill, but all six document photos.
        ((CheckBox) edit.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals(View.GONE, edit.findViewById(R.id.add_lauout).getVisibility());
        // Five of the six slots, with slot 2 by camera; the send after this loop must still fail
        // until slot 5 is filled.
        int[] slots = {R.id.photoView0, R.id.photoView1, R.id.photoView2, R.id.photoView3, R.id.photoView4};
        for (int i = 0; i < slots.length; i++) {
            photo(edit, edit.findViewById(slots[i]), i == 2);
        }
        assertEquals("the sixth photo is missing", "Заполните все поля", send(edit));
        photo(edit, edit.findViewById(R.id.photoView5), false);
        assertEquals("6/6", text(edit, R.id.countTextView));

        // Shows the order was accepted; newest(1) then reads it from the sent list.
        sent(edit, "show_orders");
        OrderList.Order sent = newest(1);
        assertEquals(3, sent.product);
        assertEquals("Каско с франшизой", sent.company);
        OrderOsago order = osago(sent.id, 3);
        assertEquals(2, order.location_id);
        assertEquals("9031112233 гараж " + day(5), order.phone + " " + order.comment + " " + order.date);
        // The "any number of drivers" box comes back as multidrive 1.
        assertEquals(1, order.multidrive);
        assertEquals(6, order.photo_list.size());
    }

    @Test
    public void kbmOrderTakesItsKbmFromTheBarsFourPhotosAndConsent() throws Exception {
        MainActivity main = products("9165550003");
        // The realty tile opens the KBM editor directly, with no chooser in between.
        main.findViewById(R.id.click_realty).performClick();
        EditKbmActivity edit = startNext(main, EditKbmActivity.class);
        // Waits on the price instead of the progress view: 300 ₽ shows once the new order exists.
        Stand.await("order created", () -> text(edit, R.id.textView_price).equals("300 ₽"));
        grantPhotos();
        // The diagnostic-card offer must start a TO editor with "empty" set, that is, a new order.
        click(edit, R.id.buy_view);
        assertTrue("the diagnostic-card offer opens a new TO order", started(edit, EditToActivity.class).getBooleanExtra("empty", false));

        SeekBar exp = edit.findViewById(R.id.seekBar_exp);
        SeekBar crash = edit.findViewById(R.id.seekBar_crash);
        // The KBM and range labels follow each setProgress with no other action. Expected pairs:
        // experience 3 gives 0.85, then crash 4 gives 2.45 and "4+"; experience 10 with crash 1
        // gives 0.80 and "10+", and crash 2 gives 1.00.
        exp.setProgress(3);
        assertEquals("0.85", text(edit, R.id.textView_kbm));
        crash.setProgress(4);
        assertEquals("2.45", text(edit, R.id.textView_kbm));
        assertEquals("4+", text(edit, R.id.textView_crash_from));
        exp.setProgress(10);
        crash.setProgress(1);
        assertEquals("10+", text(edit, R.id.textView_exp_from));
        assertEquals("0.80", text(edit, R.id.textView_kbm));
        crash.setProgress(2);
        assertEquals("1.00", text(edit, R.id.textView_kbm));

        // With the consent box unchecked, the consent toast comes before the empty-field toast,
        // even though every field is still empty.
        assertEquals("Необходимо согласие на предоставление данных", send(edit));
        ((CheckBox) edit.findViewById(R.id.checkBox_data)).setChecked(true);
        assertEquals("Заполните все поля", send(edit));
        type(edit, R.id.editText_name, "Козлов Олег");
        type(edit, R.id.editText_phone, "9175554433");
        // An address without "@" is typed on purpose; after the four photos, the e-mail check is
        // the only one left.
        type(edit, R.id.editText_email, "oleg.mail.ru");
        // On this screen the licence slots sit directly in the activity, not inside a licence
        // block; only the second licence side goes by camera.
        for (int id : new int[]{R.id.photoView0, R.id.photoView1, R.id.photoViewLicence0, R.id.photoViewLicence1}) {
            photo(edit, edit.findViewById(id), id == R.id.photoViewLicence1);
        }
        assertEquals("E-mail введен неверно", send(edit));
        type(edit, R.id.editText_email, "oleg@mail.ru");

        sent(edit, "show_orders");
        OrderList.Order sent = newest(1);
        assertEquals(6, sent.product);
        OrderOsago order = osago(sent.id, 6);
        // The notice records the final bar positions, experience 10+ and crashes 2, together with
        // KBM 1.00.
        assertEquals("Стаж 10+ лет, аварий 2, кбм 1.00", order.notice);
        assertEquals(2, order.photo_list.size());
        assertEquals(2, order.licence_photo_list.size());
    }

    @Test
    public void latProductIsChosenFilledAutosavedAndSent() throws Exception {
        MainActivity main = products("9165550004");
        main.findViewById(R.id.click_lat).performClick();
        ChooseLatActivity choose = startNext(main, ChooseLatActivity.class);
        RecyclerView products = choose.findViewById(R.id.recyclerView);
        laidOut(products, 3);
        String shown = Stand.texts(products);
        assertTrue(shown, shown.contains("ЛАТ Стандарт") && shown.contains("4500 ₽") && shown.contains("12000 ₽"));
        // The description frame of row 1 opens the editor; the other LAT test opens row 2 through
        // frame_open.
        products.getChildAt(1).findViewById(R.id.frame_description).performClick();
        EditLatActivity edit = startNext(choose, EditLatActivity.class);
        Stand.await("order created", () -> text(edit, R.id.textView_price).equals("4500 ₽"));
        assertEquals("ЛАТ Стандарт", text(edit, R.id.textView_product));
        assertEquals("450 б.", text(edit, R.id.textView_bonus));
        assertEquals("Москва", text(edit, R.id.textView_city));

        type(edit, R.id.editText_second_name, "Орлов");
        type(edit, R.id.editText_first_name, "Павел");
        // The draft id is read before the wait, so the field lookup below polls that same order
        // for the autosaved first name.
        int draft = newest(0).id;
        edit.findViewById(R.id.editText_third_name).requestFocus();
        Stand.await("autosave on focus", () -> "Павел".equals(field(draft, 4, "first_name")));
        // The third name is still empty, so the send is stopped; the expected text is the app's
        // toast exactly as it is written.
        assertEquals("Заполите все поля", send(edit));
        type(edit, R.id.editText_third_name, "Андреевич");
        type(edit, R.id.editText_phone, "9264443322");
        type(edit, R.id.editText_email, "orlov@mail.ru");
        type(edit, R.id.mark, "Лада");
        type(edit, R.id.model, "Веста");
        type(edit, R.id.reg_number, "А123ВС77");
        // City id 3 comes back as "3" because field reads every value through getAsString.
        pick(edit, R.id.click_city, CityActivity.class, new Intent().putExtra("id", 3L).putExtra("title", "Казань"));

        // LAT goes to the "show_pay" tab and into state 2, while OSAGO, CASCO and KBM land in
        // state 1.
        sent(edit, "show_pay");
        OrderList.Order sent = newest(2);
        assertEquals("ЛАТ Стандарт", sent.company);
        assertEquals("3", field(sent.id, 4, "location_id"));
        assertEquals("А123ВС77", field(sent.id, 4, "car_reg_number"));
    }

    @Test
    public void toOrderWithSpinnersDateCityAndVinIsSent() throws Exception {
        MainActivity main = products("9165550005");
        main.findViewById(R.id.click_dk).performClick();
        EditToActivity edit = startNext(main, EditToActivity.class);
        Stand.await("order created", () -> text(edit, R.id.textView_price).equals("800 ₽"));
        assertEquals("80 б.", text(edit, R.id.textView_bonus));
        assertEquals("Москва", text(edit, R.id.textView_city));
        // Defaults before any input: category "Легковые" and type at position 1.
        Spinner category = edit.findViewById(R.id.spinner_category);
        Spinner type = edit.findViewById(R.id.spinner_type);
        assertEquals("Легковые", category.getSelectedItem());
        assertEquals(1, type.getSelectedItemPosition());

        // Keys are resource names turned into ids at run time; on this editor they have no
        // editText_ prefix.
        String[][] fields = {{"second_name", "Смирнов"}, {"first_name", "Алексей"}, {"third_name", "Петрович"},
                {"email", "smirnov@mail.ru"}, {"phone", "9031234567"}, {"year", "2015"}, {"mark", "Toyota"},
                {"model", "Camry"}, {"reg_number", "В456ОР99"}, {"run", "85000"}, {"mark_tire", "Michelin"},
                {"serial", "77ХА"}, {"number", "123456"}, {"who", "МРЭО ГИБДД"}, {"comment", "утром"}};
        for (String[] f : fields) {
            type(edit, edit.getResources().getIdentifier(f[0], "id", edit.getPackageName()), f[1]);
        }
        // Category position 3 is stored as category_id 4, while fuel, brake and type keep their
        // positions (1, 2, 0), as the formatted check below expects.
        category.setSelection(3);
        ((Spinner) edit.findViewById(R.id.spinner_fuel)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spinner_brake)).setSelection(2);
        type.setSelection(0);
        assertEquals("no VIN, no date", "Заполните все поля", send(edit));
        // The TO date picker is asked for any date, so a date well in the past such as 12.05.2016
        // is accepted.
        Intent date = pick(edit, R.id.button_date, DateActivity.class, new Intent().putExtra("date", "12.05.2016"));
        assertTrue("any date", date.getBooleanExtra("any", false));
        pick(edit, R.id.click_city, CityActivity.class, new Intent().putExtra("id", 4L).putExtra("title", "Новосибирск"));
        // Sixteen characters give "Неверный VIN"; the seventeen-character value typed next passes.
        type(edit, R.id.vin, "JH4KA7561PC00826");
        assertEquals("Неверный VIN", send(edit));
        type(edit, R.id.vin, "JH4KA7561PC008269");

        sent(edit, "show_pay");
        OrderList.Order sent = newest(2);
        assertEquals(2, sent.product);
        // TO orders are parsed as OrderTO, not OrderOsago.
        OrderTO order = parse(new Request(app).sendOrder(sent.id, 2), OrderTO.class);
        assertEquals("category 4, fuel 1, brake 2, type 0, city 4", String.format("category %d, fuel %d, brake %d, type %d, city %d",
                order.category_id, order.fuel_id, order.brake_id, order.type_id, order.location_id));
        // date_to was never picked and still reads day(1).
        assertEquals("12.05.2016 " + day(1) + " JH4KA7561PC008269", order.date + " " + order.date_to + " " + order.vin);
    }

    @Test
    public void vzrScreensOpenAndShowTheirPlaceholder() {
        Stand.login("9165550006", "Тест");
        // Both the edit and the show screen are started with a bare intent and must show the same
        // title and placeholder text.
        for (Class<? extends Activity> type : new Class[]{EditVzrActivity.class, VzrActivity.class}) {
            Activity vzr = start(type, new Intent(app, type));
            assertEquals("ВЗР", text(vzr, R.id.textView_title));
            assertTrue(Stand.texts(vzr.findViewById(R.id.drawer_layout)).contains("Появится в ближайшее время"));
        }
    }

    // ---------------------------------------------------------------- rules, errors, slips

    /**
     * OSAGO editor: the storage permission refused, each send check with its toast, a price
     * above the balance ("Недостаточно средств" → top-up), and the popup's chat and delete.
     */
    @Test
    public void osagoSendChecksBalanceErrorAndPopup() throws Exception {
        Stand.login("9165550007", "Тест");
        // The user's last calculation (lorry, over 150 hp, young driver) makes the price 24255 > 10000.
        parse(new Request(app).sendCountOsago(0, 1, 3, 0, 5, 1.0), Object.class);
        EditOsagoActivity edit = osagoEditor();
        ready(edit);

        // Without the storage permission, a slot click requests READ_EXTERNAL_STORAGE.
        edit.findViewById(R.id.photoView0).findViewById(R.id.click_frame).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as denied (-1 is PERMISSION_DENIED); the editor must then show the
        // toast and start the application settings screen.
        edit.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Для доступа к фотографиям необходимо включить разрешение \"Память\"", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Stand.next(edit).getAction());
        grantPhotos();

        assertEquals("Заполните все поля", send(edit));
        type(edit, R.id.editText_name, "Петров Пётр");
        type(edit, R.id.editText_phone, "9161112233");
        // A malformed address; the sends below expect the checks in this order: missing fields or
        // photos, then the e-mail, then the date.
        type(edit, R.id.editText_email, "petrov@@mail");
        type(edit, R.id.editText_to_number, "98765");
        pick(edit, R.id.button_date_to, DateActivity.class, new Intent().putExtra("date", day(10)));
        ((CheckBox) edit.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.checkBox_owner)).setChecked(true);
        // With both boxes checked, slots 0, 1, 4 and 5 are required; three of them are given here,
        // so the next send still fails.
        for (int id : new int[]{R.id.photoView0, R.id.photoView1, R.id.photoView4}) {
            photo(edit, edit.findViewById(id), false);
        }
        assertEquals("a document photo is missing", "Заполните все поля", send(edit));
        photo(edit, edit.findViewById(R.id.photoView5), false);
        assertEquals("E-mail введен неверно", send(edit));
        type(edit, R.id.editText_email, "petrov@mail.ru");
        // The prefilled date passes, but day(-1) lies in the past and is rejected; day(2) then
        // clears the date check.
        pick(edit, R.id.button_date, DateActivity.class, new Intent().putExtra("date", day(-1)));
        assertEquals("Неверная дата", send(edit));
        pick(edit, R.id.button_date, DateActivity.class, new Intent().putExtra("date", day(2)));

        edit.findViewById(R.id.view_send).performClick();
        // The overlay shows while the send is in progress and is gone again once the balance error
        // has opened the top-up.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.transparentView).getVisibility());
        Stand.awaitToast("Недостаточно средств");
        assertEquals(FillBalanceActivity.class.getName(), Stand.next(edit).getComponent().getClassName());
        assertEquals(View.GONE, edit.findViewById(R.id.transparentView).getVisibility());
        // The failed send leaves the order as a draft, with the corrected e-mail saved on it.
        int id = newest(0).id;
        assertEquals("the draft keeps what was typed", "petrov@mail.ru", osago(id, 1).email);

        popup(edit, R.id.menu_messages);
        Intent chat = Stand.next(edit);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries this draft's id and product 1.
        assertEquals(id, chat.getIntExtra("order_id", 0));
        assertEquals(1, chat.getIntExtra("product_id", 0));
        Thread.sleep(600); // the popup cannot reopen for 500 ms after it closes
        popup(edit, R.id.menu_delete);
        // Delete finishes the editor and removes the only draft this user had.
        Stand.await("editor closed", edit::isFinishing);
        assertEquals(0, orders(0).size());
    }

    /**
     * The TO editor opened from the OSAGO hint takes the contact fields; a TO draft reopened from the list shows
     * its saved category; the TO chat is titled ДК/ТО (product 2); a LAT product above the balance opens the
     * top-up ("недостаточно средств"), and the LAT draft can be deleted from its popup.
     */
    @Test
    public void toFromOsagoHintCategoryRestoreChatAndLatBalanceError() throws Exception {
        products("9165550008");
        EditOsagoActivity osago = osagoEditor();
        ready(osago);
        type(osago, R.id.editText_name, "Петров Пётр Петрович");
        type(osago, R.id.editText_phone, "9161112233");
        type(osago, R.id.editText_email, "petrov@mail.ru");
        // The TO hint on the OSAGO editor starts a new TO order that takes the contact fields
        // over.
        osago.findViewById(R.id.textView_to_decs).performClick();
        EditToActivity to = startNext(osago, EditToActivity.class);
        Stand.await("TO order created", () -> text(to, R.id.textView_price).equals("800 ₽"));
        // The typed full name is split into three fields, and the phone comes back in display
        // form.
        assertEquals("Петров", text(to, R.id.second_name));
        assertEquals("Пётр", text(to, R.id.first_name));
        assertEquals("Петрович", text(to, R.id.third_name));
        assertEquals("+7 (916) 111-22-33", text(to, R.id.phone));
        ((Spinner) to.findViewById(R.id.spinner_category)).setSelection(0);
        ((Spinner) to.findViewById(R.id.spinner_brake)).setSelection(3);
        int id = newest(0).id;
        // Back saves the draft; spinner position 0 is stored as category_id "1".
        to.onBackPressed();
        Stand.await("saved on back", () -> "1".equals(field(id, 2, "category_id")));

        // Reopening by order_id with "empty" false loads the saved draft instead of creating one.
        Intent draft = new Intent(app, EditToActivity.class).putExtra("order_id", id).putExtra("empty", false);
        EditToActivity again = start(EditToActivity.class, draft);
        ready(again);
        assertEquals("Петров", text(again, R.id.second_name));
        // Category id 1 shows as "Мотоциклы", and brake keeps position 3.
        assertEquals("Мотоциклы", ((Spinner) again.findViewById(R.id.spinner_category)).getSelectedItem());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_brake)).getSelectedItemPosition());
        popup(again, R.id.menu_messages);
        Intent chat = Stand.next(again);
        assertEquals(id, chat.getIntExtra("order_id", 0));
        // The TO chat is opened for product 2.
        assertEquals(2, chat.getIntExtra("product_id", 0));

        ChooseLatActivity choose = start(ChooseLatActivity.class, new Intent(app, ChooseLatActivity.class));
        RecyclerView products = choose.findViewById(R.id.recyclerView);
        laidOut(products, 3);
        // Row 2 is the 12000 ₽ product, which is above this user's balance.
        products.getChildAt(2).findViewById(R.id.frame_open).performClick();
        EditLatActivity lat = startNext(choose, EditLatActivity.class);
        Stand.await("LAT order created", () -> text(lat, R.id.textView_price).equals("12000 ₽"));
        // On the LAT editor the name, phone and e-mail ids carry the editText_ prefix, and the car
        // fields do not.
        String[][] fields = {{"editText_second_name", "Петров"}, {"editText_first_name", "Пётр"}, {"editText_third_name", "Петрович"},
                {"editText_phone", "9161112233"}, {"editText_email", "petrov@mail"}, {"mark", "Kia"}, {"model", "Rio"}, {"reg_number", "Е001КХ99"}};
        for (String[] f : fields) {
            type(lat, lat.getResources().getIdentifier(f[0], "id", lat.getPackageName()), f[1]);
        }
        assertEquals("E-mail введен неверно", send(lat));
        type(lat, R.id.editText_email, "petrov@mail.ru");
        lat.findViewById(R.id.view_send).performClick();
        // The LAT balance error is matched in lower case, unlike the OSAGO one.
        Stand.awaitToast("недостаточно средств");
        assertEquals(FillBalanceActivity.class.getName(), Stand.next(lat).getComponent().getClassName());
        popup(lat, R.id.menu_delete);
        Stand.await("LAT editor closed", lat::isFinishing);
        // Other drafts from this test, such as the TO draft, stay; only product 4 must be gone.
        for (OrderList.Order o : orders(0)) {
            assertFalse("the LAT draft is gone", o.product == 4);
        }
    }


    /** A new OSAGO order turned before any photo is reloaded, not created again. */
    @Test
    public void osagoNewOrderTurnedStaysOneDraft() throws Exception {
        Stand.login("9165550009", "Тест");
        // The same loaded check is used before and after the turn.
        turned(created(EditOsagoActivity.class, osagoIntent(), this::loaded), this::loaded);
    }

    /** A new CASCO order turned while the gallery is open: one draft, and the picked photo lands in its slot. */
    @Test
    public void cascoNewOrderTurnedDuringGalleryPickKeepsOrderAndSlot() throws Exception {
        Stand.login("9165550010", "Тест");
        // A new CASCO order for the variant given in "notice".
        Intent intent = new Intent(app, EditCascoActivity.class).putExtra("empty", true).putExtra("notice", "Полное КАСКО");
        ActivityController<EditCascoActivity> screen = created(EditCascoActivity.class, intent, this::loaded);
        grantPhotos();
        screen.get().findViewById(R.id.photoView1).findViewById(R.id.click_frame).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView_gallery).performClick();
        // The gallery request is taken from the first instance, and its result is delivered to the
        // recreated one, so the pick must survive the recreation.
        Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        EditCascoActivity again = turned(screen, this::loaded);
        File file = tmp.newFile();
        Files.write(file.toPath(), PNG);
        shadowOf(again).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Stand.awaitTicking("photo in its slot", () -> ((PhotoView) again.findViewById(R.id.photoView1)).isFill());
        // Exactly one photo is stored on the single draft.
        assertEquals(1, osago(newest(0).id, 3).photo_list.size());
    }

    /** A new KBM order turned before any photo is reloaded, not created again. */
    @Test
    public void kbmNewOrderTurnedStaysOneDraft() throws Exception {
        Stand.login("9165550011", "Тест");
        Intent intent = new Intent(app, EditKbmActivity.class).putExtra("empty", true);
        // The price stands in for the progress view: 300 ₽ shows once the order is there.
        turned(created(EditKbmActivity.class, intent, a -> text(a, R.id.textView_price).equals("300 ₽")), a -> text(a, R.id.textView_price).equals("300 ₽"));
    }

    /** New LAT and TO orders turned before anything was typed are reloaded, not created again. */
    @Test
    public void latAndToNewOrdersTurnedStayOneDraftEach() throws Exception {
        // products, not just login, so the reference tables are filled before the editors start.
        products("9165550013");
        Intent lat = new Intent(app, EditLatActivity.class).putExtra("empty", true).putExtra("product", "ЛАТ Стандарт");
        turned(created(EditLatActivity.class, lat, this::loaded), this::loaded);
        Intent to = new Intent(app, EditToActivity.class).putExtra("empty", true);
        turned(created(EditToActivity.class, to, this::loaded), this::loaded);
    }

    /** Back on a LAT draft (or a TO draft) before it has loaded leaves the stored fields as they were. */
    @Test
    public void draftsLeftBeforeTheyLoadKeepTheirFields() throws Exception {
        products("9165550012");
        Request request = new Request(app);
        // Both drafts are created and filled through Request directly, so the editors only have to
        // load them.
        int lat = parse(request.sendCreateLat("ЛАТ Стандарт"), OrderSuccess.class).order_id;
        parse(request.sendUpdateLat(lat, 0, "Павел", "Орлов", "Андреевич", "orlov@mail.ru", "9264443322", "Лада", "Веста", "А123ВС77", "", 1), Object.class);
        int to = parse(request.sendCreateTO(), OrderSuccess.class).order_id;
        parse(request.sendUpdateTO(to, 0, "Олег", "Сидоров", "Павлович", "oleg@mail.ru", "9162220015", "2015", "Kia", "Rio", "JH4KA7561PC008269",
                "В456ОР99", "85000", "Michelin", "12.05.2016", "77ХА", "123456", "МРЭО", day(1), "", 2, 0, 0, 1, 1), Object.class);
        Activity[] edits = new Activity[2];
        // The stand-in answers nothing while it is held: the drafts are still loading when back is pressed.
        synchronized (Stand.backend) {
            edits[0] = start(EditLatActivity.class, new Intent(app, EditLatActivity.class).putExtra("order_id", lat).putExtra("empty", false));
            edits[1] = start(EditToActivity.class, new Intent(app, EditToActivity.class).putExtra("order_id", to).putExtra("empty", false));
            for (Activity edit : edits) edit.onBackPressed();
            // Gives the back handling time to run while no draft has loaded yet.
            Thread.sleep(300);
        }
        // After the hold ends, each editor must finish loading; the next sleep leaves room for any
        // late save before the stored names are read.
        for (Activity edit : edits) ready(edit);
        Thread.sleep(300);
        assertEquals("Павел", field(lat, 4, "first_name"));
        assertEquals("Олег", field(to, 2, "first_name"));
    }

    // ---------------------------------------------------------------- helpers

    /** Sends; returns the toast a check stopped it with. */
    private static String send(Activity edit) {
        // getTextOfLatestToast returns the most recent toast, so if a click shows no toast, an
        // earlier toast's text comes back.
        edit.findViewById(R.id.view_send).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends and waits for the stand-in's yes: "Отправлено", the orders screen with its tab flag, the editor closed. */
    private static void sent(Activity edit, String tab) {
        // Waits for the "Отправлено" toast, then checks that the next intent opens the order
        // fragment with the tab flag set and that the editor is finishing.
        edit.findViewById(R.id.view_send).performClick();
        Stand.awaitToast("Отправлено");
        Intent orders = Stand.next(edit);
        assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("ORDER_FRAGMENT", orders.getStringExtra("FRAGMENT_NAME_KEY"));
        assertTrue(orders.getBooleanExtra(tab, false));
        assertTrue(edit.isFinishing());
    }

    private static void ready(Activity edit) {
        // The screen counts as loaded once its progress view is GONE.
        Stand.await("screen loaded", () -> edit.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }

    /** MainActivity on the product screen once it has filled the reference tables from the stand-in. */
    private MainActivity products(String phone) {
        Stand.login(phone, "Тест");
        // Opens the category fragment, then waits until the reference tables are filled, so the
        // product tiles and city names can be used.
        MainActivity main = start(MainActivity.class, mainIntent("CATEGORY_FRAGMENT"));
        Stand.awaitReferenceTables();
        return main;
    }

    /** The OSAGO editor as a company row of CountOsagoActivity starts it (Москва, the first company). */
    private EditOsagoActivity osagoEditor() {
        return start(EditOsagoActivity.class, osagoIntent());
    }

    private Intent osagoIntent() {
        // The extras give company 1, location 1 "Москва" and a new order ("empty" true), as a
        // calculator row would.
        return new Intent(app, EditOsagoActivity.class).putExtra("company_title", "СК «Надёжная»").putExtra("company_id", 1)
                .putExtra("profits", "1000").putExtra("empty", true).putExtra("location_id", 1).putExtra("location_name", "Москва");
    }

    /**
     * The same test as ready, as a predicate for created and turned.
     */
    private boolean loaded(Activity edit) {
        return edit.findViewById(R.id.progressView).getVisibility() == View.GONE;
    }

    /** Starts a new order's editor and waits until it shows the order. */
    private static <T extends Activity> ActivityController<T> created(Class<T> type, Intent intent, java.util.function.Predicate<Activity> shown) {
        // setup() takes the activity through create, start and resume before the wait begins.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        Stand.await("order created", () -> shown.test(screen.get()));
        return screen;
    }

    /** Turns the screen (the activity is made again from its saved state); it shows the same order, no new draft. */
    private <T extends Activity> T turned(ActivityController<T> screen, java.util.function.Predicate<Activity> shown) throws Exception {
        // Counts the drafts before recreating; the count must be the same once the new instance
        // shows the order.
        int drafts = orders(0).size();
        T again = screen.recreate().get();
        Stand.await("order shown again", () -> shown.test(again));
        assertEquals("no new draft", drafts, orders(0).size());
        return again;
    }

    /** Lays the list out on a tall screen until it shows its rows. */
    private static void laidOut(RecyclerView list, int rows) {
        // Measures and lays out on every poll, because the rows arrive later; a 480×4000 px area
        // fits all rows, and the wait passes at exactly the given count.
        Stand.await(rows + " rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() == rows;
        });
    }

    /** Clicks a picker's view and answers its request as the picker does; returns the request. */
    private static Intent pick(Activity activity, int viewId, Class<?> picker, Intent result) {
        // The click must start the given picker for a result; the result is then delivered as
        // RESULT_OK with the given intent.
        activity.findViewById(viewId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    /** Takes a photo into an empty slot with the camera (writing through the FileProvider uri) or the gallery. */
    private void photo(Activity activity, View slot, boolean camera) throws Exception {
        // The slot's frame opens the source dialog, and the chosen icon starts the camera or the
        // gallery for a result.
        slot.findViewById(R.id.click_frame).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.imageView_camera : R.id.imageView_gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = null;
        if (camera) {
            // The output uri must use the app's FileProvider authority and lie under
            // /external/Pictures/. Stripping "/external/" turns "/external/Pictures/x.jpg" into
            // Pictures/x.jpg under sdcard; the camera result carries no data intent.
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.example.max.insplay.provider", output.getAuthority());
            assertTrue(output.getPath(), output.getPath().startsWith("/external/Pictures/"));
            // The camera app writes the file the uri names (file_paths.xml: "external" = the storage root).
            Files.write(sdcard.resolve(output.getPath().substring("/external/".length())), PNG);
        } else {
            // The gallery request must be ACTION_GET_CONTENT; the reply's data is a file uri to a
            // fresh PNG.
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            File file = tmp.newFile();
            Files.write(file.toPath(), PNG);
            data = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Returns only once the slot shows itself as filled.
        Stand.awaitTicking("photo in its slot", () -> ((PhotoView) slot).isFill());
    }

    private void grantPhotos() {
        // Grants the permission on the application, so every activity sees it from then on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private OrderList orders(int state) throws Exception {
        // Fetches and parses one state's list for the logged-in user.
        return parse(new Request(app).sendOrderList(state), OrderList.class);
    }

    /** The user's newest order in a state (0 draft, 1 sent, 2 paid). */
    private OrderList.Order newest(int state) throws Exception {
        // Fails on an empty list; the first entry is taken as the newest.
        OrderList list = orders(state);
        assertFalse("an order in state " + state, list.isEmpty());
        return list.get(0);
    }

    /**
     * Used for OSAGO, CASCO and KBM orders (products 1, 3 and 6).
     */
    private OrderOsago osago(int id, int product) throws Exception {
        return parse(new Request(app).sendOrder(id, product), OrderOsago.class);
    }

    private String field(int id, int product, String key) throws Exception {
        // Reads one key as text from the raw JSON, so numbers come back as strings, for example
        // location_id "3".
        return parse(new Request(app).sendOrder(id, product), com.google.gson.JsonObject.class).get(key).getAsString();
    }
}
