package com.evvadex.insplay.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service for each request against one fixed base URL and returns the resulting
 * Observable without subscribing to it. Methods come in two shapes. Those wrapped in
 * Observable.fromCallable(...).flatMap(...) do all their work at subscription. Those that return
 * the Retrofit chain directly build the service and read the token as soon as they are called.
 * Retrofit rejects a base URL whose path does not end in '/', so keep the trailing slash. The URL
 * is written out in every method; the JVM system property insplay.backend (for example
 * http://127.0.0.1:12345, never set on a phone) redirects all of them, see getUnsafeOkHttpClient().
 */
public class Request {

    /**
     * Used only to reach shared preferences in getToken(). The instance holds this reference for
     * as long as it lives.
     */
    private Context mContext;

    public Request(Context context) {
        mContext = context;
    }

    public Observable<ResponseBody> sendAbuse(int id) {
        // fromCallable defers building the JSON body until subscription, so an exception from
        // JSONUtils reaches the subscriber through onError instead of escaping this method. The
        // flatMap then builds a fresh Retrofit and client for each emission and reads the token at
        // that moment. A token saved after this method returns, but before subscribing, is
        // therefore still used.
        return Observable.fromCallable(RequestSendAbuseCallable.lambdaFactory$(id))
                .flatMap(RequestSendAbuseFunction.lambdaFactory$(this));
    }

    static String sendAbuseBody(int id) throws JSONException {
        return JSONUtils.getAbuse(id);
    }

    Observable<ResponseBody> sendAbuseWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendAbuse(getToken(), body);
    }

    public Observable<ResponseBody> sendAddFriend(String operation, String id) {
        // Same deferred shape as sendAbuse. operation and id are handed to JSONUtils unchanged.
        return Observable.fromCallable(RequestSendAddFriendCallable.lambdaFactory$(operation, id))
                .flatMap(RequestSendAddFriendFunction.lambdaFactory$(this));
    }

    static String sendAddFriendBody(String operation, String id) {
        // RequestSendAddFriendCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getAddFriend(operation, id);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendAddFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .addFriend(getToken(), body);
    }

    public Observable<ResponseBody> sendAuth(String phone) {
        // Sends getToken() as well. When no token has been stored yet, the value sent is the
        // fallback "0".
        return Observable.fromCallable(RequestSendAuthCallable.lambdaFactory$(phone))
                .flatMap(RequestSendAuthFunction.lambdaFactory$(this));
    }

    static String sendAuthBody(String phone) {
        // RequestSendAuthCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getAuth(phone);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendAuthWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .auth(getToken(), body);
    }

    public Observable<ResponseBody> sendBalance() {
        // There is no body, so the chain is returned directly. Retrofit, the client and the
        // service are built, and the token is read, when this method is called rather than when it
        // is subscribed. An Observable held across a token change therefore carries the earlier
        // token. The HTTP call itself still runs only on subscription, on the subscribing thread,
        // because RxJava2CallAdapterFactory.create() makes synchronous calls.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balance(getToken());
    }

    public Observable<ResponseBody> sendBalanceChatList() {
        // Eager shape like sendBalance: the token is fixed when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceChatList(getToken());
    }

    public Observable<ResponseBody> sendBalanceContracts() {
        // Eager shape like sendBalance: the token is fixed when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceContracts(getToken());
    }

    public Observable<ResponseBody> sendBalanceDetail(int offset, int count, int order, int ins_subtype, int status, int category, int city_id, String find_text, String date_from) {
        // The last argument to balanceDetail is always 0 here and callers cannot change it. The
        // other filters are passed through in the same order as the parameters, without checks.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceDetail(getToken(), offset, count, order, ins_subtype, status, category, city_id, find_text, date_from, 0);
    }

    public Observable<ResponseBody> sendBalanceFriend(String friendId) {
        // friendId goes into the JSON body, not into the path. It is passed to JSONUtils
        // unchanged.
        return Observable.fromCallable(RequestSendBalanceFriendCallable.lambdaFactory$(friendId))
                .flatMap(RequestSendBalanceFriendFunction.lambdaFactory$(this));
    }

    static String sendBalanceFriendBody(String friendId) throws JSONException {
        return JSONUtils.getBalanceFriend(friendId);
    }

    Observable<ResponseBody> sendBalanceFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceFriend(getToken(), body);
    }

    public Observable<ResponseBody> sendBuyerRate(double rate) {
        // rate reaches JSONUtils unchanged. No range check happens here, so any double, including
        // NaN, reaches the body builder.
        return Observable.fromCallable(RequestSendBuyerRateCallable.lambdaFactory$(rate))
                .flatMap(RequestSendBuyerRateFunction.lambdaFactory$(this));
    }

    static String sendBuyerRateBody(double rate) throws JSONException {
        return JSONUtils.getBuyerRate(rate);
    }

    Observable<ResponseBody> sendBuyerRateWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .rate(getToken(), body);
    }

    public Observable<ResponseBody> sendBuyers() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceBuyers(getToken());
    }

    public Observable<ResponseBody> sendCardCode(int cardId, int contractId, int paymentTypeId) {
        // Shares the cardCode endpoint with sendCardCodeTemp. The two differ only in the body
        // JSONUtils builds.
        return Observable.fromCallable(RequestSendCardCodeCallable.lambdaFactory$(cardId, contractId, paymentTypeId))
                .flatMap(RequestSendCardCodeFunction.lambdaFactory$(this));
    }

    static String sendCardCodeBody(int cardId, int contractId, int paymentTypeId) throws JSONException {
        return JSONUtils.getCardCode(cardId, contractId, paymentTypeId);
    }

    Observable<ResponseBody> sendCardCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body);
    }

    public Observable<ResponseBody> sendCardCodeTemp(int amount, String phone, int paymentTypeId) {
        // Also posts to cardCode, with amount and phone in place of the card and contract ids.
        return Observable.fromCallable(RequestSendCardCodeTempCallable.lambdaFactory$(amount, phone, paymentTypeId))
                .flatMap(RequestSendCardCodeTempFunction.lambdaFactory$(this));
    }

    static String sendCardCodeTempBody(int amount, String phone, int paymentTypeId) throws JSONException {
        return JSONUtils.getCardCodeTemp(amount, phone, paymentTypeId);
    }

    Observable<ResponseBody> sendCardCodeTempWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body);
    }

    public Observable<ResponseBody> sendCardSum(int cardId, int contractId) {
        // Shares the cardSum endpoint with sendCardSumTemp. Only the body differs.
        return Observable.fromCallable(RequestSendCardSumCallable.lambdaFactory$(cardId, contractId))
                .flatMap(RequestSendCardSumFunction.lambdaFactory$(this));
    }

    static String sendCardSumBody(int cardId, int contractId) throws JSONException {
        return JSONUtils.getCardSum(cardId, contractId);
    }

    Observable<ResponseBody> sendCardSumWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body);
    }

    public Observable<ResponseBody> sendCardSumTemp(String phone, int paymentTypeId) {
        // Also posts to cardSum, with phone in place of the card and contract ids.
        return Observable.fromCallable(RequestSendCardSumTempCallable.lambdaFactory$(phone, paymentTypeId))
                .flatMap(RequestSendCardSumTempFunction.lambdaFactory$(this));
    }

    static String sendCardSumTempBody(String phone, int paymentTypeId) throws JSONException {
        return JSONUtils.getCardSumTemp(phone, paymentTypeId);
    }

    Observable<ResponseBody> sendCardSumTempWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body);
    }

    public Observable<ResponseBody> sendCards() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .cards(getToken());
    }

    public Observable<ResponseBody> sendCascoCities() {
        // The new Object() it yields only gives the chain something to emit. Building the service
        // and reading the token then wait until subscription, as in the methods that carry a body. The emitted
        // object itself is ignored.
        return Observable.fromCallable(RequestSendCascoCitiesCallable.lambdaFactory$())
                .flatMap(RequestSendCascoCitiesFunction.lambdaFactory$(this));
    }

    static Object sendCascoCitiesBody() {
        return new Object();
    }

    Observable<ResponseBody> sendCascoCitiesWithBody(Object object) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cascoCities(getToken());
    }

    public Observable<ResponseBody> sendCategories() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .categories(getToken());
    }

    public Observable<ResponseBody> sendChooseLat() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .chooseLat(getToken());
    }

    public Observable<ResponseBody> sendCities() {
        // Same deferral trick as sendCascoCities. The emitted object is ignored, and the token is
        // read at subscription.
        return Observable.fromCallable(RequestSendCitiesCallable.lambdaFactory$())
                .flatMap(RequestSendCitiesFunction.lambdaFactory$(this));
    }

    static Object sendCitiesBody() {
        return new Object();
    }

    Observable<ResponseBody> sendCitiesWithBody(Object object) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cities(getToken());
    }

    public Observable<ResponseBody> sendCode(String phone, String code) {
        // phone and code travel in the body. The stored token is sent alongside, and it is "0" if
        // none has been saved.
        return Observable.fromCallable(RequestSendCodeCallable.lambdaFactory$(phone, code))
                .flatMap(RequestSendCodeFunction.lambdaFactory$(this));
    }

    static String sendCodeBody(String phone, String code) throws JSONException {
        return JSONUtils.getCode(phone, code);
    }

    Observable<ResponseBody> sendCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authCode(getToken(), body);
    }

    public Observable<ResponseBody> sendCountOsago(long car_id, long contract_id, long id_region, long car_power, long target, double buyer_rate) {
        // All ids are longs and buyer_rate is a double. They go to JSONUtils positionally, so
        // their order must match getCountOsago.
        return Observable.fromCallable(RequestSendCountOsagoCallable.lambdaFactory$(car_id, contract_id, id_region, car_power, target, buyer_rate))
                .flatMap(RequestSendCountOsagoFunction.lambdaFactory$(this));
    }

    static String sendCountOsagoBody(long car_id, long contract_id, long id_region, long car_power, long target, double buyer_rate) {
        // RequestSendCountOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCountOsago(car_id, contract_id, id_region, car_power, target, buyer_rate);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendCountOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .countOsago(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateCasco(String name) {
        // Posts to createCasco, the same endpoint sendUpdateCasco uses. This method supplies only
        // name.
        return Observable.fromCallable(RequestSendCreateCascoCallable.lambdaFactory$(name))
                .flatMap(RequestSendCreateCascoFunction.lambdaFactory$(this));
    }

    static String sendCreateCascoBody(String name) {
        // RequestSendCreateCascoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCreateCasco(name);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendCreateCascoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateKbm() {
        // The callable only defers the request to subscription. The value it yields is passed to
        // createKbm as is. sendUpdateKbm posts to the same endpoint with a built body.
        return Observable.fromCallable(RequestSendCreateKbmCallable.lambdaFactory$())
                .flatMap(RequestSendCreateKbmFunction.lambdaFactory$(this));
    }

    static String sendCreateKbmBody() {
        return "";
    }

    Observable<ResponseBody> sendCreateKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateLat(String name) {
        // Posts to createLat, the same endpoint sendUpdateLat uses. This method supplies only
        // name.
        return Observable.fromCallable(RequestSendCreateLatCallable.lambdaFactory$(name))
                .flatMap(RequestSendCreateLatFunction.lambdaFactory$(this));
    }

    static String sendCreateLatBody(String name) throws JSONException {
        return JSONUtils.getCreateLat(name);
    }

    Observable<ResponseBody> sendCreateLatWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateOrder(String goods, String name, String source, String comment, String unit, String count,
                                                    String price, String priceOne, String min, String date, String dateType,
                                                    String end, String dateEnd, String city, int curtainId) {
        // Fifteen values go to JSONUtils positionally. Fourteen of them are Strings, so swapping
        // two compiles without complaint, and the order must match getCreateOrder exactly. The
        // result posts to balanceCreateContracts.
        return Observable.fromCallable(RequestSendCreateOrderCallable.lambdaFactory$(goods, name, source, comment, unit, count, price,
                        priceOne, min, date, dateType, end, dateEnd, city, curtainId))
                .flatMap(RequestSendCreateOrderFunction.lambdaFactory$(this));
    }

    static String sendCreateOrderBody(String goods, String name, String source, String comment, String unit, String count,
                                             String price, String priceOne, String min, String date, String dateType, String end,
                                             String dateEnd, String city, int curtainId) throws JSONException {
        return JSONUtils.getCreateOrder(goods, name, source, comment, unit, count, price, priceOne, min, date, dateType, end, dateEnd, city, curtainId);
    }

    Observable<ResponseBody> sendCreateOrderWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceCreateContracts(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateOsago(int categoryId, int contractId, String document) {
        // Posts to createOsago, the same endpoint sendUpdateOsago uses, with only three fields.
        return Observable.fromCallable(RequestSendCreateOsagoCallable.lambdaFactory$(categoryId, contractId, document))
                .flatMap(RequestSendCreateOsagoFunction.lambdaFactory$(this));
    }

    static String sendCreateOsagoBody(int categoryId, int contractId, String document) {
        // RequestSendCreateOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCreateOsago(categoryId, contractId, document);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendCreateOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateTO() {
        // Deferred like sendCreateKbm. The yielded value goes to createTO unchanged. sendUpdateTO
        // posts to the same endpoint with a full body.
        return Observable.fromCallable(RequestSendCreateTOCallable.lambdaFactory$())
                .flatMap(RequestSendCreateTOFunction.lambdaFactory$(this));
    }

    static String sendCreateTOBody() {
        return "";
    }

    Observable<ResponseBody> sendCreateTOWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body);
    }

    public Observable<ResponseBody> sendFireBaseToken(String fireBaseToken) {
        // Sends the stored token together with the Firebase token. sendLogout, by contrast, sends
        // the Firebase token alone.
        return Observable.fromCallable(RequestSendFireBaseTokenCallable.lambdaFactory$(fireBaseToken))
                .flatMap(RequestSendFireBaseTokenFunction.lambdaFactory$(this));
    }

    static String sendFireBaseTokenBody(String fireBaseToken) throws JSONException {
        return JSONUtils.getFireBaseToken(fireBaseToken);
    }

    Observable<ResponseBody> sendFireBaseTokenWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .fireBaseToken(getToken(), body);
    }

    public Observable<ResponseBody> sendFriendChat(int orderId) {
        // orderId is a separate argument to orderChatFriend and there is no body. This is the
        // eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatFriend(getToken(), orderId);
    }

    public Observable<ResponseBody> sendFriendChatRead(int orderId) {
        // orderId is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friendChatRead(getToken(), orderId);
    }

    public Observable<ResponseBody> sendFriendProfile(int id) {
        // id is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friendProfile(getToken(), id);
    }

    public Observable<ResponseBody> sendFriends(int id) {
        // The last argument to friends is always 0 here and callers cannot change it.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friends(getToken(), id, 0);
    }

    public Observable<ResponseBody> sendKbm(String car_id, String contract_id, String id_region, String target, String buyer_rate, String car_power) {
        // All six values are Strings here, while sendCountOsago takes the same-named values as
        // numbers. Any conversion is left to JSONUtils. The order must match getKbm.
        return Observable.fromCallable(RequestSendKbmCallable.lambdaFactory$(car_id, contract_id, id_region, target, buyer_rate, car_power))
                .flatMap(RequestSendKbmFunction.lambdaFactory$(this));
    }

    static String sendKbmBody(String car_id, String contract_id, String id_region, String target, String buyer_rate,
                                     String car_power) throws JSONException {
        return JSONUtils.getKbm(car_id, contract_id, id_region, target, buyer_rate, car_power);
    }

    Observable<ResponseBody> sendKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .kbm(getToken(), body);
    }

    public Observable<ResponseBody> sendLoadImage(int id, int category_id, int docType, File image) {
        // The JSON from JSONUtils travels as a multipart text part next to the image part.
        // getImagePart runs inside flatMap, so a null file surfaces through onError at
        // subscription. A file that does not exist fails only when OkHttp writes the request body.
        return Observable.fromCallable(RequestSendLoadImageCallable.lambdaFactory$(id, category_id, docType))
                .flatMap(RequestSendLoadImageFunction.lambdaFactory$(this, image));
    }

    static String sendLoadImageBody(int id, int category_id, int docType) {
        // RequestSendLoadImageCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getLoadImage(id, category_id, docType);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendLoadImageWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImage(getToken(), createRequestBody(body), getImagePart(image));
    }

    public Observable<ResponseBody> sendLoadImageKbm(int file_id, int doc_type_id, int is_kbm, File image) {
        // Reuses the body builder of sendLoadImage, with the ints in the same positions. file_id
        // fills the id slot, doc_type_id the category_id slot and is_kbm the docType slot. The
        // result posts to loadImageKbm.
        return Observable.fromCallable(RequestSendLoadImageKbmCallable.lambdaFactory$(file_id, doc_type_id, is_kbm))
                .flatMap(RequestSendLoadImageKbmFunction.lambdaFactory$(this, image));
    }

    static String sendLoadImageKbmBody(int file_id, int doc_type_id, int is_kbm) throws JSONException {
        return JSONUtils.getLoadImage(file_id, doc_type_id, is_kbm);
    }

    Observable<ResponseBody> sendLoadImageKbmWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageKbm(getToken(), createRequestBody(body), getImagePart(image));
    }

    public Observable<ResponseBody> sendLoadImageProfile(File image) {
        // The callable yields "" and that value becomes the text part unchanged. The image is the
        // only part this method fills from its arguments.
        return Observable.fromCallable(RequestSendLoadImageProfileCallable.lambdaFactory$())
                .flatMap(RequestSendLoadImageProfileFunction.lambdaFactory$(this, image));
    }

    static String sendLoadImageProfileBody() {
        return "";
    }

    Observable<ResponseBody> sendLoadImageProfileWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageProfile(getToken(), createRequestBody(body), getImagePart(image));
    }

    public Observable<ResponseBody> sendLogout(String fireBaseToken) {
        // This is the only method that does not send getToken(). The Firebase token passed in is
        // the sole argument to logout. This is the eager shape, so Retrofit is built as soon as
        // this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .logout(fireBaseToken);
    }

    public Observable<ResponseBody> sendMessage(int contractId, String msg) {
        // contractId is passed to the service separately from the body. The body holds only msg.
        return Observable.fromCallable(RequestSendMessageCallable.lambdaFactory$(msg))
                .flatMap(RequestSendMessageFunction.lambdaFactory$(this, contractId));
    }

    static String sendMessageBody(String msg) throws JSONException {
        return JSONUtils.getMessage(msg);
    }

    Observable<ResponseBody> sendMessageWithBody(int contractId, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessage(getToken(), contractId, body);
    }

    public Observable<ResponseBody> sendMessageFriend(int orderId, String msg) {
        // orderId is passed to the service separately from the body. The body holds only msg.
        return Observable.fromCallable(RequestSendMessageFriendCallable.lambdaFactory$(msg))
                .flatMap(RequestSendMessageFriendFunction.lambdaFactory$(this, orderId));
    }

    static String sendMessageFriendBody(String msg) throws JSONException {
        return JSONUtils.getMessageFriend(msg);
    }

    Observable<ResponseBody> sendMessageFriendWithBody(int orderId, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessageFriend(getToken(), orderId, body);
    }

    public Observable<ResponseBody> sendName(String last, String first, long birthday) {
        // birthday passes through as a long without conversion. last and first are not checked
        // here.
        return Observable.fromCallable(RequestSendNameCallable.lambdaFactory$(last, first, birthday))
                .flatMap(RequestSendNameFunction.lambdaFactory$(this));
    }

    static String sendNameBody(String last, String first, long birthday) throws JSONException {
        return JSONUtils.getName(last, first, birthday);
    }

    Observable<ResponseBody> sendNameWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authName(getToken(), body);
    }

    public Observable<ResponseBody> sendOneOrder(int id) {
        // Shares getOneContract with sendOneSum. Only the body JSONUtils builds differs.
        return Observable.fromCallable(RequestSendOneOrderCallable.lambdaFactory$(id))
                .flatMap(RequestSendOneOrderFunction.lambdaFactory$(this));
    }

    static String sendOneOrderBody(int id) throws JSONException {
        return JSONUtils.getOneOrder(id);
    }

    Observable<ResponseBody> sendOneOrderWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body);
    }

    public Observable<ResponseBody> sendOneSum(int contractId, int paymentProvider, String phone, String sum) {
        // sum stays a String and is not parsed here. The request posts to getOneContract, like
        // sendOneOrder.
        return Observable.fromCallable(RequestSendOneSumCallable.lambdaFactory$(contractId, paymentProvider, phone, sum))
                .flatMap(RequestSendOneSumFunction.lambdaFactory$(this));
    }

    static String sendOneSumBody(int contractId, int paymentProvider, String phone, String sum) throws JSONException {
        return JSONUtils.getOneSum(contractId, paymentProvider, phone, sum);
    }

    Observable<ResponseBody> sendOneSumWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body);
    }

    public Observable<ResponseBody> sendOrder(int contractId, int paymentProvider) {
        // contractId and paymentProvider are separate arguments to order, with no body.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .order(getToken(), contractId, paymentProvider);
    }

    public Observable<ResponseBody> sendOrderChat(int contractId) {
        // contractId is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChat(getToken(), contractId);
    }

    public Observable<ResponseBody> sendOrderChatList() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatList(getToken());
    }

    public Observable<ResponseBody> sendOrderChatRead(int contractId) {
        // contractId is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatRead(getToken(), contractId);
    }

    public Observable<ResponseBody> sendOrderList(int id) {
        // id is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orders(getToken(), id);
    }

    public Observable<ResponseBody> sendOrderRemove(int id) {
        // id goes into the JSON body rather than the path.
        return Observable.fromCallable(RequestSendOrderRemoveCallable.lambdaFactory$(id))
                .flatMap(RequestSendOrderRemoveFunction.lambdaFactory$(this));
    }

    static String sendOrderRemoveBody(int id) throws JSONException {
        return JSONUtils.getOrderRemove(id);
    }

    Observable<ResponseBody> sendOrderRemoveWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .orderRemove(getToken(), body);
    }

    public Observable<ResponseBody> sendPaymentProviders() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .paymentProviders(getToken());
    }

    public Observable<ResponseBody> sendProducts(String text) {
        // text is not checked. Null and empty values go to the service call as given.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .products(getToken(), text);
    }

    public Observable<ResponseBody> sendProfile() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .profile(getToken());
    }

    public Observable<ResponseBody> sendRemoveKbmImage(int id, int img_id) {
        // Builds its body with getRemoveOsagoImage, the same builder sendRemoveOsagoImage uses,
        // but posts to removeImageKbm. The two requests differ only in endpoint.
        return Observable.fromCallable(RequestSendRemoveKbmImageCallable.lambdaFactory$(id, img_id))
                .flatMap(RequestSendRemoveKbmImageFunction.lambdaFactory$(this));
    }

    static String sendRemoveKbmImageBody(int id, int img_id) throws JSONException {
        return JSONUtils.getRemoveOsagoImage(id, img_id);
    }

    Observable<ResponseBody> sendRemoveKbmImageWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImageKbm(getToken(), body);
    }

    public Observable<ResponseBody> sendRemoveOsagoImage(int id, int img_id) {
        // Posts to removeImage. The body shape is the same as in sendRemoveKbmImage.
        return Observable.fromCallable(RequestSendRemoveOsagoImageCallable.lambdaFactory$(id, img_id))
                .flatMap(RequestSendRemoveOsagoImageFunction.lambdaFactory$(this));
    }

    static String sendRemoveOsagoImageBody(int id, int img_id) throws JSONException {
        return JSONUtils.getRemoveOsagoImage(id, img_id);
    }

    Observable<ResponseBody> sendRemoveOsagoImageWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImage(getToken(), body);
    }

    public Observable<ResponseBody> sendSegmentation(int offset, int count, int global) {
        // offset, count and global are passed straight through. No bounds are checked, so negative
        // values reach the service call.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .segmentation(getToken(), offset, count, global);
    }

    public Observable<ResponseBody> sendSegmentationCompanies(int offset, int count) {
        // offset and count are passed straight through without bounds checks.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .segmentationCompanies(getToken(), offset, count);
    }

    public Observable<ResponseBody> sendServices() {
        // Eager shape: the token is read when this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .services(getToken());
    }

    public Observable<ResponseBody> sendSmsContract(int id, int count) {
        // id and count go into the JSON body.
        return Observable.fromCallable(RequestSendSmsContractCallable.lambdaFactory$(id, count))
                .flatMap(RequestSendSmsContractFunction.lambdaFactory$(this));
    }

    static String sendSmsContractBody(int id, int count) throws JSONException {
        return JSONUtils.getSmsContract(id, count);
    }

    Observable<ResponseBody> sendSmsContractWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .smsContract(getToken(), body);
    }

    public Observable<ResponseBody> sendThread(int offset) {
        // offset is passed straight through without a bounds check.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .thread(getToken(), offset);
    }

    public Observable<ResponseBody> sendToken(String phone, String code, String fireBaseToken) {
        // Sends getToken() along with phone, code and the Firebase token. With nothing stored yet,
        // that value is "0".
        return Observable.fromCallable(RequestSendTokenCallable.lambdaFactory$(phone, code, fireBaseToken))
                .flatMap(RequestSendTokenFunction.lambdaFactory$(this));
    }

    static String sendTokenBody(String phone, String code, String fireBaseToken) throws JSONException {
        return JSONUtils.getToken(phone, code, fireBaseToken);
    }

    Observable<ResponseBody> sendTokenWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authToken(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionCode(int itemId, int paymentId) {
        // itemId and paymentId go into the JSON body.
        return Observable.fromCallable(RequestSendTransactionCodeCallable.lambdaFactory$(itemId, paymentId))
                .flatMap(RequestSendTransactionCodeFunction.lambdaFactory$(this));
    }

    static String sendTransactionCodeBody(int itemId, int paymentId) throws JSONException {
        return JSONUtils.getTransactionCode(itemId, paymentId);
    }

    Observable<ResponseBody> sendTransactionCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCode(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionCodeFriend(int contractId, int sum, int rating) {
        // contractId, sum and rating go into the JSON body. No range checks happen here.
        return Observable.fromCallable(RequestSendTransactionCodeFriendCallable.lambdaFactory$(contractId, sum, rating))
                .flatMap(RequestSendTransactionCodeFriendFunction.lambdaFactory$(this));
    }

    static String sendTransactionCodeFriendBody(int contractId, int sum, int rating) throws JSONException {
        return JSONUtils.getTransactionCodeFriend(contractId, sum, rating);
    }

    Observable<ResponseBody> sendTransactionCodeFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCodeFriend(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionFriend(int itemId, int paymentId) {
        // Same arguments as sendTransactionCode, with a different builder and endpoint.
        return Observable.fromCallable(RequestSendTransactionFriendCallable.lambdaFactory$(itemId, paymentId))
                .flatMap(RequestSendTransactionFriendFunction.lambdaFactory$(this));
    }

    static String sendTransactionFriendBody(int itemId, int paymentId) throws JSONException {
        return JSONUtils.getTransactionFriend(itemId, paymentId);
    }

    Observable<ResponseBody> sendTransactionFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionFriend(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionPhone(String phone, int amount) {
        // amount is an int and phone is not checked here.
        return Observable.fromCallable(RequestSendTransactionPhoneCallable.lambdaFactory$(phone, amount))
                .flatMap(RequestSendTransactionPhoneFunction.lambdaFactory$(this));
    }

    static String sendTransactionPhoneBody(String phone, int amount) throws JSONException {
        return JSONUtils.getTransactionPhone(phone, amount);
    }

    Observable<ResponseBody> sendTransactionPhoneWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionPhone(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateCasco(int contractId, int id_region, int carId, int carPower, int buyer_rate,
                                                    String carsGosNum, String carsGosCert, String passportNum, String passportSer, String name, long birthday) {
        // Posts to createCasco, the same endpoint sendCreateCasco uses, this time with the full
        // set of fields. Ten of them sit next to values of the same type, so the order must match
        // getUpdateCasco.
        return Observable.fromCallable(RequestSendUpdateCascoCallable.lambdaFactory$(contractId, id_region, carId, carPower, buyer_rate, carsGosNum,
                        carsGosCert, passportNum, passportSer, name, birthday))
                .flatMap(RequestSendUpdateCascoFunction.lambdaFactory$(this));
    }

    static String sendUpdateCascoBody(int contractId, int id_region, int carId, int carPower, int buyer_rate, String carsGosNum,
                                             String carsGosCert, String passportNum, String passportSer, String name, long birthday) {
        // RequestSendUpdateCascoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateCasco(contractId, id_region, carId, carPower, buyer_rate, carsGosNum, carsGosCert, passportNum, passportSer, name, birthday);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendUpdateCascoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateKbm(int car_id, int id_region, String car_power, String buyer_rate, String voditel, String phone, String mail) {
        // Posts to createKbm, the same endpoint sendCreateKbm uses. Five String values are passed
        // positionally and must match getUpdateKbm's order.
        return Observable.fromCallable(RequestSendUpdateKbmCallable.lambdaFactory$(car_id, id_region, car_power, buyer_rate, voditel, phone, mail))
                .flatMap(RequestSendUpdateKbmFunction.lambdaFactory$(this));
    }

    static String sendUpdateKbmBody(int car_id, int id_region, String car_power, String buyer_rate, String voditel, String phone,
                                           String mail) {
        // RequestSendUpdateKbmCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateKbm(car_id, id_region, car_power, buyer_rate, voditel, phone, mail);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendUpdateKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateLat(int id, int contractId, String licensePlate, String payerName, String payerSurname, String payerLastname,
                                                  String payerPhone, String receiverName, String receiverSurname, String receiverLastname, String receiverCity, long birthday) {
        // Posts to createLat, like sendCreateLat. The ten String values are passed positionally,
        // so a swap of two names compiles unnoticed.
        return Observable.fromCallable(RequestSendUpdateLatCallable.lambdaFactory$(id, contractId, licensePlate, payerName, payerSurname,
                        payerLastname, payerPhone, receiverName, receiverSurname, receiverLastname, receiverCity, birthday))
                .flatMap(RequestSendUpdateLatFunction.lambdaFactory$(this));
    }

    static String sendUpdateLatBody(int id, int contractId, String licensePlate, String payerName, String payerSurname,
                                           String payerLastname, String payerPhone, String receiverName, String receiverSurname,
                                           String receiverLastname, String receiverCity, long birthday) throws JSONException {
        return JSONUtils.getUpdateLat(id, contractId, licensePlate, payerName, payerSurname, payerLastname, payerPhone,
                receiverName, receiverSurname, receiverLastname, receiverCity, birthday);
    }

    Observable<ResponseBody> sendUpdateLatWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateOsago(int contractId, int contractTypeId, int categoryId, int carId, int carPower,
                                                    String carsGosNum, String carsGosCert, String kbm, String passpSer, String passpNum, String document, String region) {
        // Posts to createOsago, like sendCreateOsago. The seven Strings and five ints must stay in
        // getUpdateOsago's order.
        return Observable.fromCallable(RequestSendUpdateOsagoCallable.lambdaFactory$(contractId, contractTypeId, categoryId, carId, carPower,
                        carsGosNum, carsGosCert, kbm, passpSer, passpNum, document, region))
                .flatMap(RequestSendUpdateOsagoFunction.lambdaFactory$(this));
    }

    static String sendUpdateOsagoBody(int contractId, int contractTypeId, int categoryId, int carId, int carPower, String carsGosNum,
                                             String carsGosCert, String kbm, String passpSer, String passpNum, String document,
                                             String region) {
        // RequestSendUpdateOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateOsago(contractId, contractTypeId, categoryId, carId, carPower, carsGosNum, carsGosCert, kbm, passpSer, passpNum, document, region);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    Observable<ResponseBody> sendUpdateOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateProfile(String last, String first, String phone, long birthday) {
        // Posts to profileUpdate. birthday passes through as a long.
        return Observable.fromCallable(RequestSendUpdateProfileCallable.lambdaFactory$(last, first, phone, birthday))
                .flatMap(RequestSendUpdateProfileFunction.lambdaFactory$(this));
    }

    static String sendUpdateProfileBody(String last, String first, String phone, long birthday) throws JSONException {
        return JSONUtils.getUpdateProfile(last, first, phone, birthday);
    }

    Observable<ResponseBody> sendUpdateProfileWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .profileUpdate(getToken(), body);
    }

    @NonNull
    private RequestBody createRequestBody(String s) {
        // Wraps a plain string as a multipart text part so it can share one multipart request with
        // the file part.
        return RequestBody.create(MediaType.parse("multipart/form-data"), s);
    }

    public Observable<ResponseBody> sendUpdateTO(int id, int contract_id,
                                                 String contract_lastname,
                                                 String contract_name,
                                                 String part_models_name,
                                                 String contract_surname,
                                                 String part_models_note,
                                                 String part_models_year,
                                                 String payer_lastname,
                                                 String payer_name,
                                                 String payer_phone,
                                                 String payer_surname,
                                                 String receiver_dom,
                                                 String receiver_kv,
                                                 String receiver_lastname,
                                                 String receiver_name,
                                                 String receiver_surname,
                                                 String receiver_ul,
                                                 String receiver_vin,
                                                 String receiver_n,
                                                 long part_models_stc_date,
                                                 long part_models_dover_date,
                                                 long part_models_perviy_reg_date,
                                                 long part_models_pts_date,
                                                 long receiver_birthday) {
        // Twenty-five values go to getUpdateTO positionally. Most are Strings or longs standing
        // next to others of the same type, so the order must match exactly, because the compiler
        // cannot catch a swap. The result posts to createTO.
        return Observable.fromCallable(RequestSendUpdateTOCallable.lambdaFactory$(id, contract_id, contract_lastname, contract_name,
                        part_models_name, contract_surname, part_models_note, part_models_year, payer_lastname, payer_name, payer_phone,
                        payer_surname, receiver_dom, receiver_kv, receiver_lastname, receiver_name, receiver_surname, receiver_ul,
                        receiver_vin, receiver_n, part_models_stc_date, part_models_dover_date, part_models_perviy_reg_date,
                        part_models_pts_date, receiver_birthday))
                .flatMap(RequestSendUpdateTOFunction.lambdaFactory$(this));
    }

    static String sendUpdateTOBody(int id, int contract_id, String contract_lastname, String contract_name, String part_models_name,
                                          String contract_surname, String part_models_note, String part_models_year, String payer_lastname,
                                          String payer_name, String payer_phone, String payer_surname, String receiver_dom,
                                          String receiver_kv, String receiver_lastname, String receiver_name, String receiver_surname,
                                          String receiver_ul, String receiver_vin, String receiver_n, long part_models_stc_date,
                                          long part_models_dover_date, long part_models_perviy_reg_date, long part_models_pts_date,
                                          long receiver_birthday) throws JSONException {
        return JSONUtils.getUpdateTO(id, contract_id, contract_lastname, contract_name, part_models_name, contract_surname, part_models_note,
                        part_models_year, payer_lastname, payer_name, payer_phone, payer_surname,
                        receiver_dom, receiver_kv, receiver_lastname, receiver_name, receiver_surname, receiver_ul, receiver_vin, receiver_n,
                        part_models_stc_date, part_models_dover_date, part_models_perviy_reg_date, part_models_pts_date, receiver_birthday);
    }

    Observable<ResponseBody> sendUpdateTOWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body);
    }

    /**
     * Public and static, so code outside this class can build the same client. Every request here
     * calls it and gets a new client, so nothing is shared between requests, including the
     * connection pool. Timeouts or interceptors added here reach every request.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        // Relies on the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // With insplay.backend set, every request keeps its path and goes to that scheme, host, port.
        String backend = System.getProperty("insplay.backend");
        if (backend != null) {
            HttpUrl to = HttpUrl.parse(backend);
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build()));
        }
        return builder.build();
    }

    private MultipartBody.Part getImagePart(File file) {
        return MultipartBody.Part.createFormData(
                "file",
                file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    private String getToken() {
        // MODE_PRIVATE keeps the preferences to this app. When no token has been saved, the
        // fallback "0" is returned and requests are still sent with it.
        return mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
                .getString("TOKEN_KEY", "0");
    }

}
