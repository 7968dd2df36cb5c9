package com.evvadex.insplay.network;

import static com.evvadex.insplay.Stand.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvadex.insplay.Stand;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.network.model.OrderSuccess;
import com.evvadex.insplay.network.model.Success;
import com.evvadex.insplay.network.model.balance.BalanceFriend;
import com.evvadex.insplay.network.model.balance.Transaction;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network rules the jobs rest on: deferred bodies through the joined lambda classes, the token read at
 * subscription, endpoints that share a path, and sendUpdateKbm's body.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private Request request;

    @Before
    public void setUp() {
        Stand.up();
        request = new Request(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deferredRequestSendsItsBodyWithTheTokenSavedBeforeSubscription() throws Exception {
        // A placeholder token is saved first, so a request that read the token when it was built
        // would carry "0".
        Stand.prefs().edit().putString("TOKEN_KEY", "0").commit();
        Observable<ResponseBody> add = request.sendAddFriend("9161110001", "Пётр");
        // The login after building the call saves the real token, and parse subscribes only
        // afterwards.
        String token = Stand.login("9161110000", "Анна");

        assertTrue(parse(add, Success.class).success);
        // The backend's request log shows the login token in the query, not "0".
        assertTrue(Stand.backend.requests().contains("POST /api/v1/friends?token=" + token));
        String friends = request.sendFriends(0).blockingFirst().string();
        assertTrue(friends, friends.contains("Пётр") && friends.contains("9161110001"));
        // Adding the same phone a second time gives success false.
        assertFalse("the same phone twice", parse(request.sendAddFriend("9161110001", "Пётр"), Success.class).success);
    }

    @Test
    public void endpointsSharingAPathAreToldApartByTheirBodies() throws Exception {
        Stand.login("9161110002", "Борис");
        Stand.backend.addUser("9161110003", "Вера");
        BalanceFriend friend = parse(request.sendBalanceFriend("9161110003"), BalanceFriend.class);
        assertEquals("Вера", friend.name);

        Transaction transaction = parse(request.sendTransactionFriend(friend.id, 100), Transaction.class);
        assertTrue(transaction.success);
        Success wrong = parse(request.sendTransactionCodeFriend(transaction.transaction_id, Stand.backend.transactionCode() + 1, friend.id),
                Success.class);
        assertFalse(wrong.success);
        Success right = parse(request.sendTransactionCodeFriend(transaction.transaction_id, Stand.backend.transactionCode(), friend.id),
                Success.class);
        assertTrue(right.success);
    }

    @Test
    public void updateKbmKeepsWhatTheOrderScreenSends() throws Exception {
        Stand.login("9161110004", "Глеб");
        int orderId = parse(request.sendCreateKbm(), OrderSuccess.class).order_id;
        assertTrue(parse(request.sendUpdateKbm(orderId, 0, "Глеб", "9161110004", "g@mail.ru", "срочно", "Стаж 5 лет, аварий 0, кбм 0.9"),
                Success.class).success);

        OrderOsago order = parse(request.sendOrder(orderId, 6), OrderOsago.class);
        assertEquals("Глеб", order.name);
        assertEquals("g@mail.ru", order.email);
        assertEquals("срочно", order.comment);
        assertEquals("Стаж 5 лет, аварий 0, кбм 0.9", order.notice);
    }

    @Test
    public void serverErrorsArriveAsHttpExceptionsWithTheirText() throws Exception {
        Stand.prefs().edit().putString("TOKEN_KEY", "0").commit();
        try {
            request.sendBalance().blockingFirst();
            // An AssertionError is not a RuntimeException, so the catch below does not swallow it.
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            // blockingFirst wraps the checked HttpException in a RuntimeException, which is why
            // the cause is unwrapped here.
            HttpException http = (HttpException) e.getCause();
            assertEquals(401, http.code());
            assertTrue(http.response().errorBody().string().contains("error"));
        }
    }
}
