/*
 * Drives the balance screens under Robolectric against the backend reached through Stand.backend,
 * checking both what each screen shows and which requests reach that backend. A screen the app
 * launches is caught as an Intent by the helpers, started by the test itself, and its result is
 * handed back with receiveResult, because nothing chains these activities automatically. The
 * SMS-confirmed money flows follow one pattern: the first request sends a code, an empty or wrong
 * code keeps the dialog open, a second request inside the pause only shows the wait, and the right
 * code finishes the screen. Where a following step has to start a new SMS flow, the tests call
 * resetTimers on the backend first.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.click;
import static com.evvadex.insplay.Stand.parse;
import static com.evvadex.insplay.Stand.start;
import static com.evvadex.insplay.Stand.started;
import static com.evvadex.insplay.Stand.text;
import static com.evvadex.insplay.Stand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.BalanceFriend;
import com.evvadex.insplay.network.model.balance.Cards;
import com.evvadex.insplay.network.model.balance.IpOrderList;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.evvadex.insplay.ui.activities.DateActivity;
import com.evvadex.insplay.ui.activities.balance_activities.AddOrderActivity;
import com.evvadex.insplay.ui.activities.balance_activities.BalanceDetailActivity;
import com.evvadex.insplay.ui.activities.balance_activities.BuyerListActivity;
import com.evvadex.insplay.ui.activities.balance_activities.CardActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FillBalanceActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FilterActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FriendInfoActivity;
import com.evvadex.insplay.ui.activities.balance_activities.GetPriceActivity;
import com.evvadex.insplay.ui.activities.balance_activities.IpListActivity;
import com.evvadex.insplay.ui.activities.balance_activities.PayOrderActivity;
import com.evvadex.insplay.ui.activities.balance_activities.SendToCardActivity;
import com.evvadex.insplay.ui.activities.balance_activities.SendToPhoneActivity;
import com.evvadex.insplay.ui.activities.balance_activities.ServiceActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.example.max.insplay.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The balance jobs C1–C7 as a user runs them from the balance screen (or by intent where nothing starts the screen),
 * against the backend stand-in: sums, history with paging and filters, and the money flows with their SMS codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins with a freshly set-up Stand and then logs in
        // its own phone number.
        Stand.up();
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<MainActivity> balanceScreen() {
        // setup() takes MainActivity through create, start and resume, and the intent opens it on
        // the balance fragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Stand.mainIntent(MainActivity.BALANCE_FRAGMENT)).setup();
        // The label ends with " б." only once a sum has been written into it, so returning here
        // means the balance request has been answered.
        Stand.await("balance", () -> text(main.get(), R.id.textView_balance).endsWith(" б."));
        return main;
    }

    /** Clicks a view and returns the Intent of the activity it started. */
    private static Intent open(Activity a, int id, Class<?> expected) {
        click(a, id);
        Stand.tick();
        return started(a, expected);
    }

    private static void awaitToastStart(String prefix) {
        Stand.await("toast " + prefix, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
    }

    /** The row at this position once the list has it (laid out), found by a child id. */
    private static View row(Activity a, int position, int id) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Stand.awaitTicking("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for 0 rows passes only after an empty
     * result has really been bound, and not before loading has started.
     */
    private static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The amount cell of a grid screen. */
    private static void tapAmount(Activity a, int amount) {
        // Cells are matched by an Integer tag equal to the amount, not by their text. A cell with
        // a null or non-Integer tag never matches, and if no cell matches, the method fails with
        // "no cell" plus the amount.
        ViewGroup grid = a.findViewById(R.id.gridLayout);
        Stand.await("grid", () -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Integer.valueOf(amount).equals(grid.getChildAt(i).getTag())) {
                // performClick returns true only when a click listener ran, so the assertion also
                // checks that the cell is wired up.
                assertTrue(grid.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no cell " + amount);
    }

    /** Types the code into the open SMS dialog and presses its button. */
    private static void code(String code) {
        // Always acts on the most recently shown dialog, so the caller must have just opened the
        // SMS dialog it means to fill in.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.editText_sms, code);
        click(dialog, R.id.view_ok);
    }

    /** Types a wrong code into the SMS dialog and waits until the stand-in's answer to this path has reached the screen. */
    private static void rejected(String path) throws InterruptedException {
        // Records how many requests for this path the backend has seen before typing. The wait
        // then ends as soon as the rejected code has actually been sent.
        long before = Stand.requestCount(path + "?");
        code(wrongCode());
        Stand.await(path, () -> Stand.requestCount(path + "?") > before);
        // The request being counted does not mean its reply has been handled yet, so a short sleep
        // and a tick give the reply time to reach the main thread before the caller's assertions
        // run.
        Thread.sleep(300);
        Stand.tick();
    }

    private static String wrongCode() {
        // Always differs from the real code. 1000 gives 1001, and any other value gives one less,
        // for example 4321 gives 4320.
        return String.valueOf(Stand.backend.transactionCode() == 1000 ? 1001 : Stand.backend.transactionCode() - 1);
    }

    private static String rightCode() {
        return String.valueOf(Stand.backend.transactionCode());
    }

    /** Runs DateActivity from the intent the app started, picks the day and returns its result. */
    private static Intent pickDate(Intent intent, Calendar day) {
        // DateActivity shows a DatePickerDialog as soon as it starts, which is why the latest
        // dialog can be cast to it.
        Activity date = start(DateActivity.class, intent);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stand.tick();
        // A positive press must finish the activity with RESULT_OK. The caller then feeds the
        // returned Intent to the screen that asked for the date.
        assertTrue(date.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(date).getResultCode());
        return shadowOf(date).getResultIntent();
    }

    private static String day(Calendar c) {
        // Locale.US keeps the digits ASCII whatever the default locale is, so the string compares
        // equal to the labels and to the from= request parameter.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(c.getTime());
    }

    // ------------------------------------------------------------------ C1

    @Test
    public void balanceScreenShowsTheStandInSumsAndItsTilesOpenEachJob() {
        Stand.login("9162220001", "Анна");
        MainActivity main = balanceScreen().get();
        // A fresh account starts at 10000, with nothing available, and the progress view is
        // INVISIBLE rather than GONE once loading is done.
        assertEquals("10000 б.", text(main, R.id.textView_balance));
        assertEquals("0 б.", text(main, R.id.textView_available));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressView).getVisibility());

        open(main, R.id.click_detail, BalanceDetailActivity.class);
        open(main, R.id.click_phone, SendToPhoneActivity.class);
        open(main, R.id.click_card, FillBalanceActivity.class);
        open(main, R.id.click_buy, BuyerListActivity.class);
        open(main, R.id.click_ip, IpListActivity.class);
        // Unlike the other tiles, the friend tile starts no activity; it opens a dialog that asks
        // for a phone number.
        click(main, R.id.click_friend);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.editText_phone) instanceof EditText);
    }

    // ------------------------------------------------------------------ C2

    @Test
    public void historyPagesByOffsetAndFilterFlagsAndDatesReachTheStandIn() throws Exception {
        Stand.login("9162220011", "Борис");
        Stand.backend.addUser("9162220012", "Вера");
        Request request = new Request(RuntimeEnvironment.getApplication());
        // Makes 22 sends: for i from 1 to 21 a phone payout of 10*i (10, 20, up to 210), and for i
        // = 22 a 50 transfer to the second user. Together with the starting sum that gives the 23
        // history rows counted below.
        for (int i = 1; i <= 22; i++) {
            // Reset before every send so that the pause between SMS requests does not hold back
            // the next one.
            Stand.backend.resetTimers();
            boolean toFriend = i == 22;
            int friendId = toFriend ? parse(request.sendBalanceFriend("9162220012"), BalanceFriend.class).id : 0;
            Transaction t = parse(toFriend ? request.sendTransactionFriend(friendId, 50)
                    : request.sendTransactionPhone("9160000000", 10 * i), Transaction.class);
            // Confirms each transaction with the backend's current code straight away, so every
            // send is complete before the screen is opened.
            int code = Stand.backend.transactionCode();
            (toFriend ? request.sendTransactionCodeFriend(t.transaction_id, code, friendId)
                    : request.sendTransactionCode(t.transaction_id, code)).blockingFirst();
        }
        MainActivity main = balanceScreen().get();
        BalanceDetailActivity detail = start(BalanceDetailActivity.class, open(main, R.id.click_detail, BalanceDetailActivity.class));

        // 23 rows (start sum, 21 phone payouts, 1 friend transfer): a page of 20, then the rest from offset 20.
        Stand.await("first page", () -> rows(detail) == 20);
        // The friend transfer was sent last yet shows at position 0, so the history lists the
        // newest entry first.
        assertEquals("Перевод другу", ((TextView) row(detail, 0, R.id.textView_type)).getText().toString());
        assertEquals("-50.0", ((TextView) row(detail, 0, R.id.textView_amount)).getText().toString());
        ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollToPosition(19);
        // Scrolling to the last row of the first page makes the screen ask for more. 20 rows plus
        // the remaining 3 from offset 20 gives 23.
        Stand.awaitTicking("second page", () -> rows(detail) == 23);
        assertTrue(Stand.backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/balance/transactions?") && r.contains("offset=20")));

        // The screen's own date fields only set their labels.
        Calendar today = Calendar.getInstance();
        Intent fromPick = open(detail, R.id.date_from, DateActivity.class);
        shadowOf(detail).receiveResult(fromPick, Activity.RESULT_OK, pickDate(fromPick, today));
        assertEquals(day(today), text(detail, R.id.textView_from));

        // Filter: no income, no phone payouts, from today → only the friend transfer.
        Intent filterIntent = open(detail, R.id.expand_click, FilterActivity.class);
        // Both checkboxes start checked, so one click each turns income and phone payouts off,
        // which the request then carries as income=0 and phone=0.
        FilterActivity filter = start(FilterActivity.class, filterIntent);
        filter.findViewById(R.id.checkBox_plus).performClick();
        filter.findViewById(R.id.checkBox_phone).performClick();
        assertFalse(((CheckBox) filter.findViewById(R.id.checkBox_phone)).isChecked());
        Intent from = open(filter, R.id.click_from, DateActivity.class);
        shadowOf(filter).receiveResult(from, Activity.RESULT_OK, pickDate(from, today));
        click(filter, R.id.view_back);
        assertTrue(filter.isFinishing());
        shadowOf(detail).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // All 22 sends happened today, so the from=today filter with income and phone payouts
        // turned off leaves only the friend transfer.
        Stand.await("filtered", () -> rows(detail) == 1);
        assertEquals("Перевод другу", ((TextView) row(detail, 0, R.id.textView_type)).getText().toString());
        assertTrue(Stand.backend.requests().stream().anyMatch(r -> r.contains("income=0") && r.contains("phone=0")
                && r.contains("from=" + day(today))));

        // Everything up to yesterday → nothing.
        filterIntent = open(detail, R.id.expand_click, FilterActivity.class);
        FilterActivity filter2 = start(FilterActivity.class, filterIntent);
        // A new FilterActivity starts with phone checked again, so the earlier choices are not
        // carried into the next filter screen.
        assertTrue(((CheckBox) filter2.findViewById(R.id.checkBox_phone)).isChecked());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Intent to = open(filter2, R.id.click_to, DateActivity.class);
        shadowOf(filter2).receiveResult(to, Activity.RESULT_OK, pickDate(to, yesterday));
        click(filter2, R.id.view_back);
        shadowOf(detail).receiveResult(filterIntent, shadowOf(filter2).getResultCode(), shadowOf(filter2).getResultIntent());
        // Every entry is dated today, so to=yesterday leaves an empty list. This counts as 0 only
        // because rows returns -1 while no adapter is set.
        Stand.await("empty", () -> rows(detail) == 0);
    }

    // ------------------------------------------------------------------ C3

    @Test
    public void withdrawalToAPhoneTakesTheSmsCodeAndLowersTheBalance() throws Exception {
        Stand.login("9162220021", "Глеб");
        ActivityController<MainActivity> main = balanceScreen();
        // The send screen prefills the number from PHONE_KEY, so the test waits until the balance
        // screen has stored it.
        Stand.await("own phone saved", () -> Stand.prefs().getString("PHONE_KEY", null) != null);
        SendToPhoneActivity send = start(SendToPhoneActivity.class, open(main.get(), R.id.click_phone, SendToPhoneActivity.class));
        assertEquals("9162220021", text(send, R.id.editText_tel));

        // "916 222" is too short and gets the wrong-number toast. The full number typed in +7 form
        // on the next step is accepted.
        type(send, R.id.editText_tel, "916 222");
        tapAmount(send, 300);
        Stand.awaitToast("Номер введен неправильно");

        type(send, R.id.editText_tel, "+7 (916) 555-44-33");
        tapAmount(send, 300);
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        code("");
        Stand.awaitToast("Введите код");
        rejected("POST /api/v1/balance/out/phone/code");
        assertFalse(send.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A second amount within the pause only shows the wait toast. Its amount is never sent:
        // the balance later drops by 300 alone.
        tapAmount(send, 500);
        awaitToastStart("До следующей отправки ");

        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(send.isFinishing());
        // Pausing and resuming reloads the sum: 10000 - 300 = 9700.
        main.pause().resume();
        Stand.await("balance after payout", () -> text(main.get(), R.id.textView_balance).equals("9700 б."));
    }

    // ------------------------------------------------------------------ C4

    @Test
    public void cardsPayOutToTheSavedCardOrAPhoneOrATypedCardAfterTheCode() throws Exception {
        Stand.login("9162220031", "Дина");
        Intent cardsIntent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class);
        CardActivity cards = start(CardActivity.class, cardsIntent);
        // Two rows: the saved card and, after it, the row that offers to add a new card or bank
        // account.
        Stand.await("saved card and hint", () -> rows(cards) == 2);
        assertEquals("**** **** **** 0031", ((TextView) row(cards, 0, R.id.textView_card_number)).getText().toString());
        assertEquals("15000", ((TextView) row(cards, 0, R.id.textView_limit)).getText().toString());
        assertTrue(((TextView) row(cards, 1, R.id.textView_issue)).getText().toString().endsWith("новую карту или счет в банке"));

        // The saved card's row leads to the amount picker for that card.
        assertTrue(row(cards, 0, R.id.balance_score).performClick());
        Intent pick = Stand.next(cards);
        assertEquals(GetPriceActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<GetPriceActivity> price = Robolectric.buildActivity(GetPriceActivity.class, pick).setup();
        // The card picker offers 8 amounts, and row 1 is the 2000 amount that gets paid out here.
        Stand.await("card amounts", () -> rows(price.get()) == 8);
        assertEquals("2000 ฿", ((TextView) row(price.get(), 1, R.id.textView_price)).getText().toString());
        assertTrue(row(price.get(), 1, R.id.view_click).performClick());
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        code("");
        Stand.awaitToast("Введите код");
        rejected("POST /api/v1/balance/out/card/code");
        assertFalse(price.get().isFinishing());
        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(price.get().isFinishing());
        price.destroy();
        CardActivity again = start(CardActivity.class, cardsIntent);
        // The saved card's row now shows 2000 as paid out, which proves the confirmed payout was
        // booked against that card.
        Stand.await("paid out", () -> rows(again) == 2 && "2000".equals(((TextView) row(again, 0, R.id.textView_out)).getText().toString()));

        // The picker for a phone.
        Stand.backend.resetTimers();
        ActivityController<GetPriceActivity> phone = Robolectric.buildActivity(GetPriceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetPriceActivity.class).putExtra(GetPriceActivity.TYPE_KEY, 0)
                        .putExtra("phone", "9165554433")).setup();
        // The phone picker offers 10 amounts, unlike the 8 offered for a card.
        Stand.await("phone amounts", () -> rows(phone.get()) == 10);
        assertTrue(row(phone.get(), 2, R.id.view_click).performClick());
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(phone.get().isFinishing());
        phone.destroy();

        // A typed card number: wrong length, then a new card; a repeat within the pause waits.
        Stand.backend.resetTimers();
        ActivityController<SendToCardActivity> typed = Robolectric.buildActivity(SendToCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendToCardActivity.class)).setup();
        View screen = typed.get().getWindow().getDecorView();
        // Twelve digits are refused with the wrong-card toast before any request is made. The
        // sixteen-digit number on the next step is accepted.
        type(screen, R.id.editText_card, "5555 4444 3333");
        tapAmount(typed.get(), 1000);
        Stand.awaitToast("Неверный номер карты");
        type(screen, R.id.editText_card, "5555 4444 3333 2222");
        tapAmount(typed.get(), 3000);
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        tapAmount(typed.get(), 1000);
        awaitToastStart("До следующей отправки ");
        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(typed.get().isFinishing());
        typed.destroy();
        CardActivity last = start(CardActivity.class, cardsIntent);
        Stand.await("new card saved", () -> rows(last) == 3);
        // The newly typed card appears at position 1, after the first saved card, and its row
        // shows the 3000 just paid out: 3 rows in all with the hint row.
        assertEquals("**** **** **** 2222", ((TextView) row(last, 1, R.id.textView_card_number)).getText().toString());
        assertEquals("3000", ((TextView) row(last, 1, R.id.textView_out)).getText().toString());
    }

    /**
     * Runs the same check for a card and for a phone picker. Timers are reset at the top of each
     * round so the phone round is not caught in the card round's pause.
     */
    @Test
    public void aSecondAmountWithinTheSmsPauseShowsTheWaitAndOpensNoCodeDialog() {
        Stand.login("9162220071", "Кира");
        int cardId = parse(new Request(RuntimeEnvironment.getApplication()).sendCards(), Cards.class).get(0).id;
        for (Intent pick : new Intent[]{
                new Intent(RuntimeEnvironment.getApplication(), GetPriceActivity.class).putExtra(GetPriceActivity.TYPE_KEY, GetPriceActivity.CARD)
                        .putExtra(GetPriceActivity.CARD_ID_KEY, cardId),
                new Intent(RuntimeEnvironment.getApplication(), GetPriceActivity.class).putExtra(GetPriceActivity.TYPE_KEY, GetPriceActivity.PHONE)
                        .putExtra("phone", "9165554433")}) {
            Stand.backend.resetTimers();
            ActivityController<GetPriceActivity> price = Robolectric.buildActivity(GetPriceActivity.class, pick).setup();
            assertTrue(row(price.get(), 0, R.id.view_click).performClick());
            Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
            Dialog first = ShadowDialog.getLatestDialog();
            assertTrue(row(price.get(), 1, R.id.view_click).performClick());
            awaitToastStart("До следующей отправки ");
            // The same dialog object is still the latest one and is still showing, so the second
            // tap opened no new code dialog.
            assertTrue(first == ShadowDialog.getLatestDialog() && first.isShowing());
            price.destroy();
        }
    }

    /**
     * The screen is destroyed right after the amount is tapped. After waiting a second and
     * ticking, no toast or dialog has appeared, so a reply that arrives after the screen is gone
     * shows nothing.
     */
    @Test
    public void aCardScreenLeftBeforeTheReplyShowsNothingAfterwards() throws Exception {
        Stand.login("9162220072", "Лев");
        ActivityController<SendToCardActivity> typed = Robolectric.buildActivity(SendToCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendToCardActivity.class)).setup();
        type(typed.get().getWindow().getDecorView(), R.id.editText_card, "5555 4444 3333 2222");
        tapAmount(typed.get(), 1000);
        typed.pause().stop().destroy();
        Thread.sleep(1000);
        Stand.tick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ C5

    @Test
    public void topUpListsProvidersWithBillDetailsOrALink() {
        Stand.login("9162220041", "Егор");
        MainActivity main = balanceScreen().get();
        FillBalanceActivity fill = start(FillBalanceActivity.class, open(main, R.id.click_card, FillBalanceActivity.class));
        // Two providers: a bank transfer, which shows its details in a dialog, and a bank card,
        // which opens a link. Once they are loaded the progress view is GONE.
        Stand.await("providers", () -> rows(fill) == 2);
        assertEquals(View.GONE, fill.findViewById(R.id.progressView).getVisibility());
        assertEquals("Банковский перевод", ((TextView) row(fill, 0, R.id.textView_title)).getText().toString());

        assertTrue(row(fill, 0, R.id.press).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Stand.texts(dialog.getWindow().getDecorView()).contains("40702810900000012345"));
        assertTrue(Stand.texts(dialog.getWindow().getDecorView()).contains("В назначении платежа укажите ваш номер телефона"));
        // The close frame has to dismiss the details dialog.
        click(dialog.getWindow().getDecorView(), R.id.frame_close);
        assertFalse(dialog.isShowing());

        assertEquals("Банковская карта", ((TextView) row(fill, 1, R.id.textView_title)).getText().toString());
        assertTrue(row(fill, 1, R.id.press).performClick());
        Intent link = Stand.next(fill);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The card provider opens an ACTION_VIEW Intent for the backend's own /pay page, not an
        // in-app screen.
        assertEquals(Stand.backend.url() + "/pay", link.getDataString());
    }

    @Test
    public void topUpFailureHidesTheProgressAndSaysWhy() {
        Stand.login("9162220073", "Мира");
        // Replaces the saved token with one the backend refuses, so loading fails with the
        // authorization toast and the progress view still ends up GONE.
        Stand.prefs().edit().putString("TOKEN_KEY", "bad").commit();
        FillBalanceActivity fill = start(FillBalanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), FillBalanceActivity.class));
        Stand.awaitToast("Требуется авторизация");
        assertEquals(View.GONE, fill.findViewById(R.id.progressView).getVisibility());
    }

    /**
     * Loads the rows on one top-up screen, counts the live Picasso-Dispatcher threads, then loads
     * a second screen. An equal count means the second screen started no dispatcher of its own.
     */
    @Test
    public void topUpRowsShareOnePicasso() {
        Stand.login("9162220074", "Нил");
        FillBalanceActivity fill = start(FillBalanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), FillBalanceActivity.class));
        row(fill, 1, R.id.textView_title);
        long before = picassoThreads();
        FillBalanceActivity again = start(FillBalanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), FillBalanceActivity.class));
        row(again, 1, R.id.textView_title);
        assertEquals(before, picassoThreads());
    }

    private static long picassoThreads() {
        // Counts only threads that are alive and named exactly Picasso-Dispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("Picasso-Dispatcher")).count();
    }

    // ------------------------------------------------------------------ C6

    @Test
    public void contractIsCreatedWithAServiceSignedAndPaidAfterTheCode() throws Exception {
        Stand.login("9162220051", "Жанна");
        MainActivity main = balanceScreen().get();
        ActivityController<IpListActivity> list = Robolectric.buildActivity(IpListActivity.class,
                open(main, R.id.click_ip, IpListActivity.class)).setup();
        // A new account has no contracts, so the list is bound empty.
        Stand.await("no contracts", () -> rows(list.get()) == 0);

        AddOrderActivity add = start(AddOrderActivity.class, open(list.get(), R.id.view_send, AddOrderActivity.class));
        View form = add.getWindow().getDecorView();
        click(form, R.id.view_send);
        // The form checks its fields in order: organization name, phone, e-mail, and then the
        // service. With the first three filled in but no service chosen, sending gives the generic
        // error toast.
        Stand.awaitToast("Заполните название организации");
        type(form, R.id.editText_organization, "ООО «Ромашка»");
        type(form, R.id.editText_phone, "495 12");
        click(form, R.id.view_send);
        Stand.awaitToast("Неверный номер телефона");
        type(form, R.id.editText_phone, "+7 (495) 123-45-67");
        type(form, R.id.editText_email, "romashka@");
        click(form, R.id.view_send);
        Stand.awaitToast("E-mail введен неверно");
        type(form, R.id.editText_email, "info@romashka.ru");
        type(form, R.id.editText_bank_name, "Банк «Север»");
        click(form, R.id.view_send);
        Stand.awaitToast("Ошибка");

        Intent pickService = open(add, R.id.click_service, ServiceActivity.class);
        ServiceActivity services = start(ServiceActivity.class, pickService);
        Stand.await("services", () -> rows(services) == 4);
        // Row 1 of the 4 services is the communication-services entry, and tapping it finishes the
        // picker with a result that the form then shows as its service.
        assertTrue(row(services, 1, R.id.press_view).performClick());
        assertTrue(services.isFinishing());
        shadowOf(add).receiveResult(pickService, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        assertEquals("Услуги связи", text(add, R.id.textView_value_service));
        click(form, R.id.view_send);
        Stand.awaitToast("Отправлено");
        assertTrue(add.isFinishing());

        // Cycling the list through stop and restart reloads it, and it now shows the new contract.
        list.pause().stop().restart().start().resume();
        Stand.await("unsigned contract", () -> rows(list.get()) == 1);
        assertEquals("ООО «Ромашка»", ((TextView) row(list.get(), 0, R.id.textView_type)).getText().toString());
        assertEquals("Банк «Север»", ((TextView) row(list.get(), 0, R.id.textView_bank)).getText().toString());
        // An unsigned contract is covered by a visible overlay, and tapping it shows the
        // not-signed toast and starts no screen.
        assertEquals(View.VISIBLE, row(list.get(), 0, R.id.transparent_view).getVisibility());
        assertTrue(row(list.get(), 0, R.id.click).performClick());
        Stand.awaitToast("Договор не подписан");
        assertEquals(null, Stand.next(list.get()));

        int id = parse(new Request(main).sendBalanceContracts(), IpOrderList.class).get(0).id;
        // The backend signs the contract directly, after which the reloaded row's overlay is
        // INVISIBLE and a tap opens payment with the contract's id as order_id.
        Stand.backend.signContract(id);
        list.pause().stop().restart().start().resume();
        Stand.await("signed", () -> rows(list.get()) == 1 && row(list.get(), 0, R.id.transparent_view).getVisibility() == View.INVISIBLE);
        assertTrue(row(list.get(), 0, R.id.click).performClick());
        Intent payIntent = Stand.next(list.get());
        assertEquals(id, payIntent.getIntExtra("order_id", 0));
        list.destroy();

        PayOrderActivity pay = start(PayOrderActivity.class, payIntent);
        // The contract number label is built as "Д-" followed by the contract id.
        Stand.await("contract", () -> text(pay, R.id.textView_number).equals("Д-" + id));
        assertEquals("ООО «Ромашка»", text(pay, R.id.textView_name_org));
        View payForm = pay.getWindow().getDecorView();
        // The payment form checks the sum, then the act number, then the date, and gives a toast
        // for the first one missing.
        click(payForm, R.id.view_send);
        Stand.awaitToast("Введите сумму");
        type(payForm, R.id.editText_sum, "1500");
        click(payForm, R.id.view_send);
        Stand.awaitToast("Введите номер акта");
        type(payForm, R.id.editText_num, "17");
        click(payForm, R.id.view_send);
        Stand.awaitToast("Введите дату");
        Calendar today = Calendar.getInstance();
        Intent datePick = open(pay, R.id.button_date, DateActivity.class);
        shadowOf(pay).receiveResult(datePick, Activity.RESULT_OK, pickDate(datePick, today));
        assertEquals(day(today), text(pay, R.id.date));

        Stand.backend.resetTimers();
        click(payForm, R.id.view_send);
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        // Unlike the other flows, a wrong code here shows the generic error toast. The resend that
        // follows falls inside the pause, so it only shows the wait.
        code(wrongCode());
        Stand.awaitToast("Ошибка");
        click(payForm, R.id.view_send);
        awaitToastStart("До следующей отправки ");
        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(pay.isFinishing());
        // The history then holds a line naming the organization, the act number 17 and today's
        // date, together with -1500.
        String history = new Request(main).sendBalanceDetail(0, 1, 1, 1, 1, 1, 1, "", "").blockingFirst().string();
        assertTrue(history, history.contains("ООО «Ромашка», акт № 17 от " + day(today)) && history.contains("-1500"));
    }

    /**
     * 3000000000 is larger than Integer.MAX_VALUE (2147483647), so the form refuses it with the
     * invalid-sum toast. The contract is made directly through Request, and the date is set
     * straight into its label instead of through the picker.
     */
    @Test
    public void contractSumBeyondTheIntRangeIsRefusedWithAToast() {
        Stand.login("9162220075", "Ольга");
        Request request = new Request(RuntimeEnvironment.getApplication());
        assertTrue(parse(request.sendCreateOrder("ООО «Вектор»", "", "", "", "", "", "", "", "", "", "Банк", "4951234567",
                "info@vector.ru", "", 1), Success.class).success);
        int id = parse(request.sendBalanceContracts(), IpOrderList.class).get(0).id;
        PayOrderActivity pay = start(PayOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class).putExtra("order_id", id));
        Stand.await("contract", () -> text(pay, R.id.textView_name_org).equals("ООО «Вектор»"));
        View payForm = pay.getWindow().getDecorView();
        type(payForm, R.id.editText_sum, "3000000000");
        type(payForm, R.id.editText_num, "17");
        ((TextView) pay.findViewById(R.id.date)).setText(Stand.day(0));
        click(payForm, R.id.view_send);
        Stand.awaitToast("Неверная сумма");
    }

    /**
     * A price typed as a single "." is refused with the invalid-price toast.
     */
    @Test
    public void buyerPriceOfOnlyASeparatorIsRefusedWithAToast() {
        Stand.login("9162220076", "Пётр");
        BuyerListActivity buyers = start(BuyerListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyerListActivity.class));
        Stand.await("buyers", () -> buyers.findViewById(R.id.progressView).getVisibility() == View.GONE);
        click(buyers, R.id.click_no_buyer);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.editText_price, ".");
        click(dialog, R.id.view_ok);
        Stand.awaitToast("Неверная цена");
    }

    // ------------------------------------------------------------------ C7

    @Test
    public void transferToAFriendFromTheBalanceDialogTakesTheCodeAndLowersTheBalance() throws Exception {
        Stand.login("9162220061", "Зоя");
        Stand.backend.addUser("9162220062", "Илья");
        ActivityController<MainActivity> main = balanceScreen();
        click(main.get(), R.id.click_friend);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.editText_phone, "916 222");
        click(dialog, R.id.view_ok);
        Stand.awaitToast("Неверный номер");
        // A short number gives the wrong-number toast and no screen is started.
        assertEquals(null, Stand.next(main.get()));
        type(dialog, R.id.editText_phone, "8 (916) 222-00-62");
        click(dialog, R.id.view_ok);
        Intent intent = Stand.next(main.get());
        assertEquals(FriendInfoActivity.class.getName(), intent.getComponent().getClassName());
        // "8 (916) 222-00-62" reaches the friend screen as the bare ten digits 9162220062, and the
        // dialog is dismissed.
        assertEquals("9162220062", intent.getStringExtra("phone"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FriendInfoActivity info = start(FriendInfoActivity.class, intent);
        Stand.await("friend", () -> text(info, R.id.textView_name_friend).equals("Илья"));
        // The friend screen shows the number in +7 form.
        assertEquals("+79162220062", text(info, R.id.textView_phone));
        View screen = info.getWindow().getDecorView();
        click(screen, R.id.view_send);
        Stand.awaitToast("Введите сумму");
        type(screen, R.id.editText_sum, "700");
        click(screen, R.id.view_send);
        Stand.awaitToast("Вам отправлено SMS с кодом подтверждения");
        // The button's progress view is GONE again once the code request has been answered.
        assertEquals(View.GONE, info.findViewById(R.id.progressViewButton).getVisibility());
        code("");
        Stand.awaitToast("Введите код");
        rejected("POST /api/v1/balance/out/friend/code");
        assertFalse(info.isFinishing());
        click(screen, R.id.view_send);
        awaitToastStart("До следующей отправки ");
        code(rightCode());
        Stand.awaitToast("Отправлено");
        assertTrue(info.isFinishing());

        main.pause().resume();
        // Reloading shows 10000 - 700 = 9300. The resend made inside the pause did not take money
        // a second time.
        Stand.await("balance after transfer", () -> text(main.get(), R.id.textView_balance).equals("9300 б."));
    }
}
