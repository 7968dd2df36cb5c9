/*
 * Drives the app's chat, buyer and friend screens under Robolectric against the backend and push
 * service reached through Stand. Each test logs in its own phone number, seeds data through
 * Request calls or Stand.backend, then clicks through activities and awaits what appears.
 * Robolectric does not launch the activities a screen starts, so a test reads the next intent with
 * Stand.next or awaitNext and starts it itself. Lists are read by row text through row, rowTexts
 * and rows, and server traffic is checked by scanning the recorded request strings with requested
 * and count.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.parse;
import static com.evvadex.insplay.Stand.start;
import static com.evvadex.insplay.Stand.startNext;
import static com.evvadex.insplay.Stand.text;
import static com.evvadex.insplay.Stand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvadex.insplay.network.Request;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Thread;
import com.evvadex.insplay.network.model.balance.Buyers;
import com.evvadex.insplay.ui.activities.ChatActivity;
import com.evvadex.insplay.ui.activities.ChatFriendActivity;
import com.evvadex.insplay.ui.activities.ContactListActivity;
import com.evvadex.insplay.ui.activities.FriendProfileActivity;
import com.evvadex.insplay.ui.activities.balance_activities.BuyerListActivity;
import com.evvadex.insplay.ui.activities.balance_activities.FriendInfoActivity;
import com.evvadex.insplay.ui.activities.start_activities.MainActivity;
import com.evvadex.insplay.ui.fragments.tab_fragments.chat.BalanceChatFragment;
import com.evvadex.insplay.ui.fragments.tab_fragments.chat.OrderChatFragment;
import com.example.max.insplay.R;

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
 * Jobs C8-C12 as a user runs them from MainActivity: buyers and the buyer rate, the buyer chat, the order chat,
 * the two chat lists, friends with their profile and adding one from the device's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFriendTest {

    /**
     * Shared Robolectric application, used to build Request objects and intents and to grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state Stand.up sets, before any
        // login.
        Stand.up();
    }

    /**
     * Joins the buyer list with a rate, changes it, leaves, then opens a buyer's chat; the dialog
     * is tried in order with an empty field, zero, then a valid price, each click reading the
     * latest toast.
     */
    @Test
    public void buyersJoinChangeLeaveAndOpenABuyersChat() {
        Stand.login("9163330001", "Ольга");
        MainActivity main = main(MainActivity.BALANCE_FRAGMENT).get();
        // The buy button's next intent is started by hand as BuyerListActivity.
        main.findViewById(R.id.click_buy).performClick();
        BuyerListActivity buyers = startNext(main, BuyerListActivity.class);
        RecyclerView list = buyers.findViewById(R.id.recyclerView);
        // Rows are matched by text among attached children only, so both seeded buyers must be
        // laid out before the checks; the first must show its rate 0.9.
        Stand.await("buyers", () -> row(list, "Марина Соколова") != null && row(list, "Игорь Волков") != null);
        assertTrue(Stand.texts(row(list, "Марина Соколова")).contains("0.9"));
        // Before joining, the user is not a buyer, so the no-buyer frame is shown.
        assertEquals(View.VISIBLE, buyers.findViewById(R.id.no_buyer_frame).getVisibility());

        buyers.findViewById(R.id.click_no_buyer).performClick();
        // The rate dialog is the latest dialog; its field and OK button are reused across the
        // three attempts below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.editText_price);
        // An empty price fails before any number check, giving the generic error toast.
        dialog.findViewById(R.id.view_ok).performClick();
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
        // Zero is rejected as a price, with a toast of its own that differs from the empty case.
        price.setText("0");
        dialog.findViewById(R.id.view_ok).performClick();
        assertEquals("Неверная цена", ShadowToast.getTextOfLatestToast());
        price.setText("1.05");
        dialog.findViewById(R.id.view_ok).performClick();
        Stand.awaitToast("Вы стали покупателем");
        TextView rate = buyers.findViewById(R.id.textView_price);
        // A rate of 1.05 is shown as 1 / 1.05; the await covers the server round trip before the
        // label changes.
        Stand.await("rate shown", () -> "1 / 1.05".equals(rate.getText().toString()));
        assertEquals(View.VISIBLE, buyers.findViewById(R.id.buyer_frame).getVisibility());

        buyers.findViewById(R.id.click_buyer).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reopening the dialog from the buyer frame prefills the current rate.
        assertEquals("1.05", ((EditText) dialog.findViewById(R.id.editText_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText_price)).setText("0.97");
        dialog.findViewById(R.id.view_ok).performClick();
        Stand.await("new rate", () -> "1 / 0.97".equals(rate.getText().toString()));

        buyers.findViewById(R.id.click_buyer).performClick();
        // The delete button in the same dialog removes the user as a buyer, and both frames must
        // swap back.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_delete).performClick();
        Stand.awaitToast("Вы больше не покупатель");
        Stand.await("not a buyer", () -> buyers.findViewById(R.id.no_buyer_frame).getVisibility() == View.VISIBLE
                && buyers.findViewById(R.id.buyer_frame).getVisibility() == View.GONE);

        // Clicking a listed buyer yields a thread id as an int extra, which must be positive.
        row(list, "Марина Соколова").performClick();
        Intent open = awaitNext(buyers);
        assertTrue(open.getIntExtra("thread", 0) > 0);
        ChatFriendActivity chat = start(ChatFriendActivity.class, open);
        // The chat title is resolved from the thread to the buyer's name.
        Stand.await("thread of the buyer", () -> "Марина Соколова".equals(text(chat, R.id.textView_title)));
    }

    /**
     * Opens an existing buyer thread from the second chat tab and checks history, empty and real
     * sends, a pushed message, the read mark and the popup menu.
     */
    @Test
    public void buyerChatShowsHistorySendsLiveMessagesAndItsPopup() {
        Stand.login("9163330002", "Павел");
        // The thread is created through the API before MainActivity starts, and the buyer's
        // message is seeded so it shows as history.
        int thread = thread("Алексей Петров");
        Stand.backend.buyerSays(thread, "Куплю 500 баллов");
        MainActivity main = main(MainActivity.CHAT_FRAGMENT).get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView threads = tabList(main, BalanceChatFragment.class);
        Stand.await("thread row", () -> row(threads, "Алексей Петров") != null);
        row(threads, "Алексей Петров").performClick();
        Intent open = awaitNext(main);
        assertEquals(thread, open.getIntExtra("thread", 0));

        ChatFriendActivity chat = start(ChatFriendActivity.class, open);
        ListView messages = chat.findViewById(R.id.listView);
        Stand.await("history", () -> rows(messages).contains("Куплю 500 баллов"));
        // Sends are tested only once the chat has subscribed to its push channel, named from the
        // thread id, so the later live message has a listener.
        assertTrue(Stand.pusher.waitForSubscriber("chat-thread-" + thread, 10000));
        // Baseline count of send calls across all recorded requests; the empty-field click must
        // leave it unchanged.
        int sent = count(Stand.backend.requests(), "/chat/send");
        chat.findViewById(R.id.send_frame).performClick();
        assertEquals("an empty field sends nothing", sent, count(Stand.backend.requests(), "/chat/send"));
        type(chat, R.id.editText_send, "Договорились");
        chat.findViewById(R.id.send_frame).performClick();
        Stand.await("own message", () -> rows(messages).contains("Договорились"));
        // A successful send clears the input.
        assertEquals("", text(chat, R.id.editText_send));
        Stand.backend.buyerSays(thread, "Жду перевод");
        Stand.await("live message", () -> rows(messages).contains("Жду перевод"));
        // The push channel must not add the user's own message a second time, so it occurs exactly
        // once in the joined rows.
        assertEquals("own message once", 1, count(rows(messages), "Договорились"));
        // The screen reports the thread as read with a GET carrying the thread id.
        Stand.await("read mark", () -> requested("GET /api/v1/balance/buyers/chat/read", "thread=" + thread));

        // A second activity for the same intent must rebuild the full history from the server in
        // order: seeded, own, then live message.
        ChatFriendActivity again = start(ChatFriendActivity.class, open);
        ListView kept = again.findViewById(R.id.listView);
        Stand.await("kept history", () -> rows(kept).contains("Жду перевод"));
        // texts drops each row's date line, leaving the three message texts one per line.
        assertEquals("Куплю 500 баллов\nДоговорились\nЖду перевод\n", texts(rows(kept)));

        // The complaint item shows a toast; the money item then opens FriendInfoActivity with the
        // buyer's phone as an extra.
        Stand.popup(again, R.id.menu_complain);
        Stand.awaitToast("Жалоба отправлена");
        sleep(600);
        Stand.popup(again, R.id.menu_money);
        Intent transfer = Stand.next(again);
        assertEquals(FriendInfoActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("9000000001", transfer.getStringExtra("phone"));
    }

    /**
     * The buyer chat flow applied to an order chat: a KBM order is created through the API and an
     * operator message is seeded before the chats tab opens.
     */
    @Test
    public void orderChatShowsHistorySendsAndLiveMessages() {
        Stand.login("9163330003", "Денис");
        int order = parse(new Request(app).sendCreateKbm(), OrderSuccess.class).order_id;
        Stand.backend.operatorSays(order, "Пришлите фото СТС");
        MainActivity main = main(MainActivity.CHAT_FRAGMENT).get();
        RecyclerView orders = tabList(main, OrderChatFragment.class);
        // Order rows are titled by product and order id, so order 15 would show as КБМ #15.
        Stand.await("order row", () -> row(orders, "КБМ #" + order) != null);
        row(orders, "КБМ #" + order).performClick();
        Intent open = awaitNext(main);

        ChatActivity chat = start(ChatActivity.class, open);
        // Checked without an await, so the title must already be set when start returns.
        assertEquals("КБМ #" + order, text(chat, R.id.textView_title));
        ListView messages = chat.findViewById(R.id.listView);
        Stand.await("history", () -> rows(messages).contains("Пришлите фото СТС"));
        // The order's push channel is named chat-contract- followed by the order id.
        assertTrue(Stand.pusher.waitForSubscriber("chat-contract-" + order, 10000));
        int sent = count(Stand.backend.requests(), "/chat/send");
        chat.findViewById(R.id.send_frame).performClick();
        assertEquals("an empty field sends nothing", sent, count(Stand.backend.requests(), "/chat/send"));
        type(chat, R.id.editText_send, "Отправил");
        chat.findViewById(R.id.send_frame).performClick();
        Stand.await("own message", () -> rows(messages).contains("Отправил"));
        Stand.backend.operatorSays(order, "Спасибо, проверяем");
        Stand.await("live message", () -> rows(messages).contains("Спасибо, проверяем"));
        assertEquals("own message once", 1, count(rows(messages), "Отправил"));
        // The read mark for an order is a GET carrying order_id.
        Stand.await("read mark", () -> requested("GET /api/v1/orders/chat/read", "order_id=" + order));

        // Reopened, the chat must show the three messages in order, with the live one after the
        // user's own.
        ListView kept = start(ChatActivity.class, open).findViewById(R.id.listView);
        Stand.await("kept history", () -> rows(kept).contains("Спасибо, проверяем"));
        assertEquals("Пришлите фото СТС\nОтправил\nСпасибо, проверяем\n", texts(rows(kept)));
    }

    /**
     * Holds the backend's lock so the history answer is delayed until after a live message
     * arrives, then checks that both end up in order with nothing lost.
     */
    @Test
    public void orderChatTakesALiveMessageThatComesBeforeItsHistory() {
        Stand.login("9163330008", "Глеб");
        int order = parse(new Request(app).sendCreateKbm(), OrderSuccess.class).order_id;
        Stand.backend.operatorSays(order, "Пришлите фото СТС");
        // The intent is built directly with the order_id and product_id extras, so no list screen
        // is involved.
        Intent open = new Intent(app, ChatActivity.class).putExtra("order_id", order).putExtra("product_id", 6);
        ListView messages;
        // The stand-in answers under its lock: the history waits while the operator's next message goes out live.
        synchronized (Stand.backend) {
            messages = start(ChatActivity.class, open).findViewById(R.id.listView);
            assertTrue(Stand.pusher.waitForSubscriber("chat-contract-" + order, 10000));
            Stand.backend.operatorSays(order, "Вы на связи?");
            long end = System.currentTimeMillis() + 10000;
            // Spins while the main looper has nothing queued; the live message posting work to it
            // ends the loop, and the 10 s limit turns a miss into a failure.
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                assertTrue("the live message reaches the screen", System.currentTimeMillis() < end);
                sleep(20);
            }
        }
        // The history can arrive only after the lock is released; the final list puts the history
        // message first and keeps the earlier live one, each once.
        Stand.await("history", () -> rows(messages).contains("Пришлите фото СТС"));
        assertEquals("Пришлите фото СТС\nВы на связи?\n", texts(rows(messages)));
    }

    /**
     * A chat whose history load failed must still send; the backend property is redirected only
     * while the activity opens.
     */
    @Test
    public void orderChatSendsAfterItsHistoryFailedToLoad() {
        Stand.login("9163330009", "Вера");
        int order = parse(new Request(app).sendCreateKbm(), OrderSuccess.class).order_id;
        Intent open = new Intent(app, ChatActivity.class).putExtra("order_id", order).putExtra("product_id", 6);
        String backend = System.getProperty("insplay.backend");
        ChatActivity chat;
        System.setProperty("insplay.backend", "http://127.0.0.1:1"); // no network while the chat opens
        try {
            chat = start(ChatActivity.class, open);
            Stand.awaitToast("Ошибка");
        } finally {
            // Restored in finally, so the send below and later tests use the configured backend
            // even if the toast await fails.
            System.setProperty("insplay.backend", backend);
        }
        type(chat, R.id.editText_send, "Отправил");
        chat.findViewById(R.id.send_frame).performClick();
        // The progress bar turns invisible once the send is answered.
        Stand.await("answer", () -> chat.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        // With no history loaded, the only row is the sent message.
        assertEquals("Отправил", texts(rows(chat.findViewById(R.id.listView))).trim());
        assertEquals("", text(chat, R.id.editText_send));
    }

    /**
     * A message of only spaces is not empty, so it is sent, but the server refuses it: the error
     * toast shows, no row is added and the typed text stays for another try.
     */
    @Test
    public void buyerChatKeepsAMessageTheServerRefused() {
        Stand.login("9163330010", "Роман");
        int thread = thread("Алексей Петров");
        ChatFriendActivity chat = start(ChatFriendActivity.class, new Intent(app, ChatFriendActivity.class).putExtra("thread", thread));
        // Waits until the history load has finished, shown by progressView going away, before
        // sending.
        Stand.await("history", () -> chat.findViewById(R.id.progressView).getVisibility() == View.GONE);
        type(chat, R.id.editText_send, "   ");
        chat.findViewById(R.id.send_frame).performClick();
        Stand.await("answer", () -> chat.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals("Не отправлено", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(chat.findViewById(R.id.listView)));
        assertEquals("   ", text(chat, R.id.editText_send));
    }

    /**
     * Runs the whole activity lifecycle, from create to destroy, while the backend's lock is held,
     * so the history cannot arrive before the screen is gone.
     */
    @Test
    public void buyerChatClosedBeforeItsHistoryOpensNoLiveConnection() {
        Stand.login("9163330011", "Нина");
        int thread = thread("Игорь Волков");
        Intent open = new Intent(app, ChatFriendActivity.class).putExtra("thread", thread);
        synchronized (Stand.backend) {
            Robolectric.buildActivity(ChatFriendActivity.class, open).setup().pause().stop().destroy();
        }
        // For 5 s, drains the main looper so any late history callback runs; each pass fails if a
        // subscriber to the thread's channel appears within 50 ms.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("a live connection after the screen closed", Stand.pusher.waitForSubscriber("chat-thread-" + thread, 50));
        }
    }

    /**
     * The seller's rate, set through the API, must appear in a second user's buyer list; once the
     * seller leaves, clicking the stale row must fail with a toast.
     */
    @Test
    public void aBuyersRateReachesOtherUsersAndABuyerWhoLeftCannotBeOpened() {
        // login returns the session token, which is kept so the test can switch users through
        // TOKEN_KEY.
        String seller = Stand.login("9163330006", "Зоя");
        parse(new Request(app).sendBuyerRate(1.2), Object.class);
        String buyerToken = Stand.login("9163330007", "Инна");
        MainActivity main = main(MainActivity.BALANCE_FRAGMENT).get();
        main.findViewById(R.id.click_buy).performClick();
        BuyerListActivity buyers = startNext(main, BuyerListActivity.class);
        RecyclerView list = buyers.findViewById(R.id.recyclerView);
        Stand.await("new buyer listed", () -> row(list, "Зоя") != null);
        assertTrue(Stand.texts(row(list, "Зоя")).contains("1.2"));

        Stand.prefs().edit().putString("TOKEN_KEY", seller).commit();
        // Here a negative rate takes the seller off the buyer list; the request goes out under the
        // seller's token, and the buyer's token is restored before the click.
        parse(new Request(app).sendBuyerRate(-1.0), Object.class);
        Stand.prefs().edit().putString("TOKEN_KEY", buyerToken).commit();
        row(list, "Зоя").performClick();
        Stand.awaitToast("Покупатель не найден");
        // No activity was started from the list.
        assertNull(Stand.next(buyers));
    }

    /**
     * Seeds two orders and one buyer thread, then checks titles, last messages, unread marks and
     * the intents both lists start.
     */
    @Test
    public void chatListsShowOrderAndBuyerChatsAndOpenThem() {
        Stand.login("9163330004", "Елена");
        Request request = new Request(app);
        int kbm = parse(request.sendCreateKbm(), OrderSuccess.class).order_id;
        // The TO order is titled ДК in the list.
        int to = parse(request.sendCreateTO(), OrderSuccess.class).order_id;
        Stand.backend.operatorSays(kbm, "Нужен полис");
        int thread = thread("Игорь Волков");
        Stand.backend.buyerSays(thread, "Беру по 0.85");

        MainActivity main = main(MainActivity.CHAT_FRAGMENT).get();
        RecyclerView orders = tabList(main, OrderChatFragment.class);
        Stand.await("order rows", () -> row(orders, "КБМ #" + kbm) != null && row(orders, "ДК #" + to) != null);
        assertTrue(Stand.texts(row(orders, "КБМ #" + kbm)).contains("Нужен полис"));
        // The order with an operator message shows the unread mark; the other order has no
        // messages and keeps the mark invisible.
        assertEquals("unread", View.VISIBLE, row(orders, "КБМ #" + kbm).findViewById(R.id.imageView_status).getVisibility());
        assertEquals("nothing unread", View.INVISIBLE, row(orders, "ДК #" + to).findViewById(R.id.imageView_status).getVisibility());
        row(orders, "ДК #" + to).performClick();
        Intent order = awaitNext(main);
        assertEquals(ChatActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(to, order.getIntExtra("order_id", 0));
        // The TO order opens ChatActivity with its order id and product_id 2.
        assertEquals(2, order.getIntExtra("product_id", 0));

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 is selected first so the buyer tab's fragment has a view.
        RecyclerView threads = tabList(main, BalanceChatFragment.class);
        Stand.await("thread row", () -> row(threads, "Игорь Волков") != null);
        assertTrue(Stand.texts(row(threads, "Игорь Волков")).contains("Беру по 0.85"));
        assertEquals("unread", View.VISIBLE, row(threads, "Игорь Волков").findViewById(R.id.imageView_status).getVisibility());
        row(threads, "Игорь Волков").performClick();
        Intent chat = awaitNext(main);
        assertEquals(ChatFriendActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(thread, chat.getIntExtra("thread", 0));
    }

    /**
     * Checks paging of the friend list, the registered mark, a friend's profile and an invite from
     * contacts, then that a reload starts again from the first page.
     */
    @Test
    public void friendsPageOpenAProfileAndAddOneFromContacts() {
        Stand.login("9163330005", "Жанна");
        Request request = new Request(app);
        // One friend plus 21 generated ones makes 22, more than one page of 20.
        parse(request.sendAddFriend("9000000002", "Марина"), Object.class);
        for (int i = 1; i <= 21; i++) {
            // Names are zero-padded, so friend 1 is Друг 01.
            parse(request.sendAddFriend(String.valueOf(9164440000L + i), String.format("Друг %02d", i)), Object.class);
        }
        ActivityController<MainActivity> controller = main(MainActivity.FRIEND_FRAGMENT);
        MainActivity main = controller.get();
        RecyclerView friends = main.findViewById(R.id.recyclerView);
        // The first page holds 20; scrolling to its end requests the rest with offset=20, which
        // brings the count to 22.
        Stand.await("first page", () -> friends.getAdapter().getItemCount() >= 20);
        friends.scrollToPosition(friends.getAdapter().getItemCount() - 1);
        Stand.await("second page", () -> friends.getAdapter().getItemCount() == 22);
        assertTrue(Stand.backend.requests().toString().contains("offset=20"));
        // Scrolls back to the top so the first rows are attached again for row().
        friends.scrollToPosition(0);
        Stand.await("first row", () -> row(friends, "Марина") != null);
        // The first friend shows as registered and a generated one only as invited, judged by
        // imageView_state.
        assertEquals("registered", View.VISIBLE, row(friends, "Марина").findViewById(R.id.imageView_state).getVisibility());
        assertEquals("invited", View.INVISIBLE, row(friends, "Друг 01").findViewById(R.id.imageView_state).getVisibility());

        row(friends, "Марина").performClick();
        Intent open = awaitNext(main);
        FriendProfileActivity profile = start(FriendProfileActivity.class, open);
        // The profile is awaited by its phone, shown with a +7 prefix.
        Stand.await("profile", () -> "+79000000002".equals(text(profile, R.id.textView_phone)));
        assertEquals("Марина", text(profile, R.id.textView_name));
        assertEquals("Санкт-Петербург", text(profile, R.id.textView_city));

        // Registers Contacts under the contacts authority so the app's contact queries reach its
        // table.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        main.findViewById(R.id.click_add).performClick();
        // Without READ_CONTACTS, the first click only asks for the permission, which shows up as
        // the permission request intent.
        assertEquals("contacts wait for the permission", PackageManager.ACTION_REQUEST_PERMISSIONS, Stand.next(main).getAction());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.click_add).performClick();
        Intent contactsIntent = Stand.next(main);
        ContactListActivity contacts = start(ContactListActivity.class, contactsIntent);
        RecyclerView people = contacts.findViewById(R.id.recyclerView);
        // Only contacts with a phone are listed, in name order although inserted otherwise, and a
        // number starting with 8 shows as +7, so 89167770003 becomes +79167770003.
        Stand.await("contacts", () -> rowTexts(people).equals("Анна Смирнова\n+7 916 777-00-01\nАнтон Белов\n+7 916 777-00-02\nБорис\n+79167770003\n"));
        SearchView search = contacts.findViewById(R.id.chat_list_searchView);
        search.setQuery("Ант", false);
        // The search matches by substring, and only one listed name contains the query.
        Stand.await("search", () -> rowTexts(people).equals("Антон Белов\n+7 916 777-00-02\n"));
        search.setQuery("Ан", false);
        // The shorter query matches two listed names; the contact with no phone also contains
        // those letters but stays out, so the count is 2.
        Stand.await("search again", () -> row(people, "Анна Смирнова") != null && people.getAdapter().getItemCount() == 2);

        row(people, "Анна Смирнова").performClick();
        // Picking a new contact finishes the screen and opens an SMS composer addressed to the
        // listed number with the invite text.
        Stand.await("invite", () -> contacts.isFinishing());
        Intent sms = Stand.next(contacts);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+7 916 777-00-01", sms.getStringExtra("address"));
        assertEquals(app.getString(R.string.sms_text), sms.getStringExtra("sms_body"));

        // Reopened with the same intent, picking the same contact now gives a toast and leaves the
        // screen open, because the friend is already added.
        ContactListActivity twice = start(ContactListActivity.class, contactsIntent);
        RecyclerView same = twice.findViewById(R.id.recyclerView);
        Stand.await("contacts again", () -> row(same, "Анна Смирнова") != null);
        row(same, "Анна Смирнова").performClick();
        Stand.awaitToast("Пользователь уже добавлен");
        assertFalse(twice.isFinishing());

        // Pausing and resuming MainActivity reloads friends from offset 0, so only 20 are listed
        // until the user scrolls.
        controller.pause().resume();
        Stand.await("reloaded from the first page", () -> friends.getAdapter().getItemCount() == 20);
        friends.scrollToPosition(19);
        // Scrolling to row 19 loads a second page, now 3 long with the new contact, for 23 in all.
        Stand.await("new friend listed", () -> friends.getAdapter().getItemCount() == 23);
        friends.scrollToPosition(22);
        // The new friend is the last row, so position 22 is scrolled in before matching.
        Stand.await("new friend's row", () -> row(friends, "Анна Смирнова") != null);
    }

    /** The device's contacts as the contacts provider answers them: an in-memory table queried with the caller's selection. */
    public static class Contacts extends ContentProvider {
        /**
         * In-memory database made in onCreate and held for the provider's life.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table phones (display_name text, data1 text, has_phone_number integer)");
            // The rows cover an 8-prefixed number with and without spaces, a +7 number and one
            // contact with no phone, marked 0 in has_phone_number.
            String[][] rows = {{"Борис", "89167770003", "1"}, {"Антон Белов", "+7 916 777-00-02", "1"},
                    {"Анна Смирнова", "8 916 777-00-01", "1"}, {"Аня без номера", "", "0"}};
            for (String[] r : rows) {
                db.execSQL("insert into phones values (?, ?, ?)", r);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The caller's projection, selection, args and sort go straight to SQLite, so the
            // app's own filter and order decide what is listed; the Uri is ignored.
            return db.query("phones", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            // Only query is supported: no MIME type is given, and every write throws.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    private ActivityController<MainActivity> main(String fragment) {
        // Starts MainActivity on the given fragment through to resume; the controller is returned
        // so a test can pause and resume it later.
        return Robolectric.buildActivity(MainActivity.class, Stand.mainIntent(fragment)).setup();
    }

    /** The thread the current user has with the seeded buyer of that name, opened as BuyerListActivity does. */
    private int thread(String buyer) {
        Request request = new Request(app);
        // Looks the buyer up by exact name, then requests the thread with that buyer's id; no
        // match fails the test.
        for (Buyers.Buyer b : parse(request.sendBuyers(), Buyers.class).buyers) {
            if (b.name.equals(buyer)) {
                return parse(request.sendThread(b.id), Thread.class).thread;
            }
        }
        throw new AssertionError("no buyer " + buyer);
    }

    private static RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) {
        // Chat tabs are child fragments of the fragment in R.id.container, and the matching one
        // must already have a view, since getView() is called on it.
        Fragment root = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : root.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals; the first non-null value read is returned.
        Intent[] next = new Intent[1];
        Stand.await("a started activity", () -> (next[0] = Stand.next(activity)) != null);
        return next[0];
    }

    /** The shown row of a list whose texts contain the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Scans attached children only, so a row scrolled out of view gives null; the first row
        // whose text contains the query wins, so a partial name can match a longer one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Stand.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String rowTexts(RecyclerView list) {
        // Joins the texts of the attached rows in screen order; the expected strings show each
        // text ending in a newline.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(Stand.texts(list.getChildAt(i)));
        }
        return out.toString();
    }

    /** Every message of a chat list as its row shows it (text, then date). */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Builds every row from the adapter with a null convertView, so off-screen rows count too;
        // while no adapter is set the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(Stand.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The message texts only: every other line of rows(). */
    private static String texts(String rows) {
        StringBuilder out = new StringBuilder();
        // Each row gives a text line and then a date line, so the even lines are the messages:
        // A\nd1\nB\nd2\n yields A\nB\n. split drops trailing empty strings.
        String[] lines = rows.split("\n");
        for (int i = 0; i < lines.length; i += 2) {
            out.append(lines[i]).append('\n');
        }
        return out.toString();
    }

    private static boolean requested(String start, String part) {
        // A request matches when it starts with the method and path and contains the parameter
        // anywhere, as with thread=7.
        for (String r : Stand.backend.requests()) {
            if (r.startsWith(start) && r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static int count(Object in, String part) {
        String text = in.toString();
        int n = 0;
        // Counts occurrences in the object's toString, so a list is searched as its bracketed
        // text; stepping one past each match counts overlaps, so aa in aaa gives 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static void sleep(long millis) {
        try {
            java.lang.Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }
}
