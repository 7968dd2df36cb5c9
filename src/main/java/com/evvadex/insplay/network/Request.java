/*
 * Wraps backend endpoints in methods that return an RxJava2 Observable of the raw ResponseBody,
 * passing the token from getToken() as the first argument of each ServerInterface call (sendLogout
 * takes its token from the caller instead). Most endpoints that send a body use three pieces: a
 * public method that passes its arguments to a RequestSend...Callable factory and `this`, plus any
 * value kept out of the body, to a RequestSend...Function factory; a static package-private
 * ...Body method that builds the body string, usually through JSONUtils; and an instance
 * ...WithBody method that builds Retrofit and calls the service. The only shared state is
 * mContext, read for the token, and the insplay.backend system property read by the static
 * getOkHttpClient(). No call order is needed beyond constructing with a usable Context, and each
 * request builds its own Retrofit, OkHttpClient and service proxy.
 */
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
 * http://127.0.0.1:12345, never set on a phone) redirects all of them, see getOkHttpClient().
 */
public class Request {

    /**
     * The only instance state. getToken() reads SharedPreferences through it on every request, so
     * it must be non-null before any request method runs; with a null Context the first getToken()
     * call throws NullPointerException. Only getSharedPreferences is called on it.
     */
    private Context mContext;

    /**
     * Stores the Context without checking it and sends nothing, so a Request can be built cheaply
     * and used for any number of requests afterwards.
     */
    public Request(Context context) {
        mContext = context;
    }

    /**
     * fromCallable runs its callable again on each subscription, so subscribing twice rebuilds the
     * body and repeats the request. The string the callable returns is the item that flatMap's
     * function receives. Anything the callable throws reaches the subscriber through onError
     * instead of escaping from this method.
     */
    public Observable<ResponseBody> sendAbuse(int id) {
        return Observable.fromCallable(RequestSendAbuseCallable.lambdaFactory$(id))
                .flatMap(RequestSendAbuseFunction.lambdaFactory$(this));
    }

    /**
     * Static and package-private: it reads no instance state and cannot be called from outside
     * com.evvadex.insplay.network. Unlike sendAddFriendBody it declares JSONException rather than
     * wrapping it. The string JSONUtils.getAbuse returns is the whole request body, unchanged.
     */
    static String sendAbuseBody(int id) throws JSONException {
        return JSONUtils.getAbuse(id);
    }

    /**
     * Builds a new Retrofit, a new OkHttpClient and a new ServerInterface proxy for this one call,
     * then reads the token. With RxJava2CallAdapterFactory the HTTP request is made only when the
     * returned Observable is subscribed, so building it costs no network traffic. A non-2xx
     * response arrives as an HttpException in onError, and a network failure arrives as an
     * IOException.
     */
    Observable<ResponseBody> sendAbuseWithBody(String body) {
        // The service methods used here return ResponseBody, which Retrofit's built-in converter
        // hands back raw, so Gson does not parse the response and callers read the body
        // themselves.
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendAbuse(getToken(), body);
    }

    /**
     * Its body builder wraps JSONException in a RuntimeException. A failing JSONUtils call
     * therefore reaches the subscriber as onError with a RuntimeException, and the JSONException
     * is its cause.
     */
    public Observable<ResponseBody> sendAddFriend(String friendPhone, String name) {
        // Same deferred shape as sendAbuse. friendPhone and name are handed to JSONUtils unchanged.
        return Observable.fromCallable(RequestSendAddFriendCallable.lambdaFactory$(friendPhone, name))
                .flatMap(RequestSendAddFriendFunction.lambdaFactory$(this));
    }

    static String sendAddFriendBody(String friendPhone, String name) {
        // RequestSendAddFriendCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getAddFriend(friendPhone, name);
        } catch (JSONException e) {
            // Subscribers that need to tell a JSON failure apart from other runtime errors must
            // look at getCause().
            throw new RuntimeException(e);
        }
    }

    /**
     * Same steps as sendAbuseWithBody; only the service method, addFriend, differs. The token is
     * read when this method runs, not when the HTTP call is sent.
     */
    Observable<ResponseBody> sendAddFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .addFriend(getToken(), body);
    }

    /**
     * The stored token travels with this request as well; while nothing is stored under TOKEN_KEY
     * the value sent is the default "0".
     */
    public Observable<ResponseBody> sendAuth(String phone) {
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

    /**
     * Calls auth with the token read now and the body string unchanged.
     */
    Observable<ResponseBody> sendAuthWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .auth(getToken(), body);
    }

    /**
     * Eager shape: the service is built and getToken() is read here, at call time. A token saved
     * between this call and subscription is not used, and each later subscription repeats the HTTP
     * call with the token read here.
     */
    public Observable<ResponseBody> sendBalance() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balance(getToken());
    }

    /**
     * Same eager shape as sendBalance, but calls balanceChatList with only the token.
     */
    public Observable<ResponseBody> sendBalanceChatList() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceChatList(getToken());
    }

    /**
     * Same eager shape as sendBalance; balanceContracts takes only the token.
     */
    public Observable<ResponseBody> sendBalanceContracts() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceContracts(getToken());
    }

    /**
     * The nine filter values go to balanceDetail by position after the token, in the order
     * received, and a literal 0 is always added as the last argument. Six of them are ints and
     * from and to are Strings, none checked; a swap between two int flags would still compile, so
     * keep the order in step with balanceDetail.
     */
    public Observable<ResponseBody> sendBalanceDetail(int offset, int income, int outgo, int phone, int card, int friend, int org, String from, String to) {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceDetail(getToken(), offset, income, outgo, phone, card, friend, org, from, to, 0);
    }

    public Observable<ResponseBody> sendBalanceFriend(String phone) {
        // phone goes into the JSON body, not into the path. It is passed to JSONUtils
        // unchanged.
        return Observable.fromCallable(RequestSendBalanceFriendCallable.lambdaFactory$(phone))
                .flatMap(RequestSendBalanceFriendFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException. The returned string is the entire body sent to balanceFriend.
     */
    static String sendBalanceFriendBody(String phone) throws JSONException {
        return JSONUtils.getBalanceFriend(phone);
    }

    /**
     * Sends the body built from phone to balanceFriend, with the token read at this point.
     */
    Observable<ResponseBody> sendBalanceFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceFriend(getToken(), body);
    }

    /**
     * rate is a double held by the callable until subscription. How it is written into the body is
     * left to JSONUtils.getBuyerRate.
     */
    public Observable<ResponseBody> sendBuyerRate(double rate) {
        return Observable.fromCallable(RequestSendBuyerRateCallable.lambdaFactory$(rate))
                .flatMap(RequestSendBuyerRateFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException rather than wrapping it. Its result is the body for the rate
     * endpoint.
     */
    static String sendBuyerRateBody(double rate) throws JSONException {
        return JSONUtils.getBuyerRate(rate);
    }

    /**
     * The service method is rate, not a name matching this method.
     */
    Observable<ResponseBody> sendBuyerRateWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .rate(getToken(), body);
    }

    /**
     * Eager shape. The service method is balanceBuyers, and only the token is sent.
     */
    public Observable<ResponseBody> sendBuyers() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .balanceBuyers(getToken());
    }

    /**
     * The three ints are captured in the callable in this order and reach JSONUtils.getCardCode in
     * the same order. They are all ints, so a swap would compile silently.
     */
    public Observable<ResponseBody> sendCardCode(int transactionId, int cardId, int code) {
        return Observable.fromCallable(RequestSendCardCodeCallable.lambdaFactory$(transactionId, cardId, code))
                .flatMap(RequestSendCardCodeFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the result is the body posted to cardCode.
     */
    static String sendCardCodeBody(int transactionId, int cardId, int code) throws JSONException {
        return JSONUtils.getCardCode(transactionId, cardId, code);
    }

    /**
     * Posts to cardCode, the endpoint sendCardCodeTempWithBody also uses.
     */
    Observable<ResponseBody> sendCardCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body);
    }

    public Observable<ResponseBody> sendCardCodeTemp(int transactionId, String cardNumber, int code) {
        // Also posts to cardCode, with the card number in place of the card id.
        return Observable.fromCallable(RequestSendCardCodeTempCallable.lambdaFactory$(transactionId, cardNumber, code))
                .flatMap(RequestSendCardCodeTempFunction.lambdaFactory$(this));
    }

    /**
     * Same argument order as sendCardCodeBody, but the middle value is the card number as a String
     * and JSONUtils.getCardCodeTemp builds the body.
     */
    static String sendCardCodeTempBody(int transactionId, String cardNumber, int code) throws JSONException {
        return JSONUtils.getCardCodeTemp(transactionId, cardNumber, code);
    }

    /**
     * Identical to sendCardCodeWithBody; the two differ only in the body built before this call.
     */
    Observable<ResponseBody> sendCardCodeTempWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body);
    }

    /**
     * cardId and sum are both ints and go into the body in that order; no range check is made on
     * sum.
     */
    public Observable<ResponseBody> sendCardSum(int cardId, int sum) {
        return Observable.fromCallable(RequestSendCardSumCallable.lambdaFactory$(cardId, sum))
                .flatMap(RequestSendCardSumFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the result is the body posted to cardSum.
     */
    static String sendCardSumBody(int cardId, int sum) throws JSONException {
        return JSONUtils.getCardSum(cardId, sum);
    }

    /**
     * Posts to cardSum, shared with sendCardSumTempWithBody.
     */
    Observable<ResponseBody> sendCardSumWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body);
    }

    public Observable<ResponseBody> sendCardSumTemp(String cardNumber, int sum) {
        // Also posts to cardSum, with the card number in place of the card id.
        return Observable.fromCallable(RequestSendCardSumTempCallable.lambdaFactory$(cardNumber, sum))
                .flatMap(RequestSendCardSumTempFunction.lambdaFactory$(this));
    }

    /**
     * Takes the card number as a String where sendCardSumBody takes an int id; both results go to
     * cardSum.
     */
    static String sendCardSumTempBody(String cardNumber, int sum) throws JSONException {
        return JSONUtils.getCardSumTemp(cardNumber, sum);
    }

    /**
     * Same call as sendCardSumWithBody; only the body differs.
     */
    Observable<ResponseBody> sendCardSumTempWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body);
    }

    /**
     * Eager shape with only the token; the service and token are fixed when this method is called.
     */
    public Observable<ResponseBody> sendCards() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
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

    /**
     * Returns a fresh non-null Object because RxJava2's fromCallable reports a null result as a
     * NullPointerException, so the chain needs some non-null item to reach flatMap.
     */
    static Object sendCascoCitiesBody() {
        return new Object();
    }

    /**
     * cascoCities is called with the token alone and no request body.
     */
    Observable<ResponseBody> sendCascoCitiesWithBody(Object object) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cascoCities(getToken());
    }

    /**
     * Eager shape; categories takes only the token.
     */
    public Observable<ResponseBody> sendCategories() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .categories(getToken());
    }

    /**
     * Eager shape; chooseLat takes only the token.
     */
    public Observable<ResponseBody> sendChooseLat() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .chooseLat(getToken());
    }

    /**
     * Deferred like sendCascoCities even though no body is built, so the service is created and
     * the token read at subscription rather than now.
     */
    public Observable<ResponseBody> sendCities() {
        return Observable.fromCallable(RequestSendCitiesCallable.lambdaFactory$())
                .flatMap(RequestSendCitiesFunction.lambdaFactory$(this));
    }

    /**
     * A non-null placeholder item, as in sendCascoCitiesBody.
     */
    static Object sendCitiesBody() {
        return new Object();
    }

    /**
     * cities receives only the token.
     */
    Observable<ResponseBody> sendCitiesWithBody(Object object) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cities(getToken());
    }

    public Observable<ResponseBody> sendCode(String phone, String device) {
        // phone and device travel in the body. The stored token is sent alongside, and it is "0" if
        // none has been saved.
        return Observable.fromCallable(RequestSendCodeCallable.lambdaFactory$(phone, device))
                .flatMap(RequestSendCodeFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; phone and device are handed to JSONUtils.getCode in that order.
     */
    static String sendCodeBody(String phone, String device) throws JSONException {
        return JSONUtils.getCode(phone, device);
    }

    /**
     * Posts to authCode, not to auth or authToken; the three login steps use different service
     * methods.
     */
    Observable<ResponseBody> sendCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authCode(getToken(), body);
    }

    public Observable<ResponseBody> sendCountOsago(long ageId, long cityId, long categoryId, long ownerId, long powerId, double kbm) {
        // All ids are longs and kbm is a double. They go to JSONUtils positionally, so
        // their order must match getCountOsago.
        return Observable.fromCallable(RequestSendCountOsagoCallable.lambdaFactory$(ageId, cityId, categoryId, ownerId, powerId, kbm))
                .flatMap(RequestSendCountOsagoFunction.lambdaFactory$(this));
    }

    static String sendCountOsagoBody(long ageId, long cityId, long categoryId, long ownerId, long powerId, double kbm) {
        // RequestSendCountOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCountOsago(ageId, cityId, categoryId, ownerId, powerId, kbm);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts the body to countOsago with the token read now.
     */
    Observable<ResponseBody> sendCountOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .countOsago(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateCasco(String notice) {
        // Posts to createCasco, the same endpoint sendUpdateCasco uses. This method supplies only
        // notice.
        return Observable.fromCallable(RequestSendCreateCascoCallable.lambdaFactory$(notice))
                .flatMap(RequestSendCreateCascoFunction.lambdaFactory$(this));
    }

    static String sendCreateCascoBody(String notice) {
        // RequestSendCreateCascoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCreateCasco(notice);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to createCasco; sendUpdateCascoWithBody calls the same service method.
     */
    Observable<ResponseBody> sendCreateCascoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body);
    }

    /**
     * sendCreateKbmBody returns an empty string, and that string is what createKbm receives as its
     * body. sendUpdateKbm posts to the same createKbm with a filled body.
     */
    public Observable<ResponseBody> sendCreateKbm() {
        return Observable.fromCallable(RequestSendCreateKbmCallable.lambdaFactory$())
                .flatMap(RequestSendCreateKbmFunction.lambdaFactory$(this));
    }

    /**
     * Returns a non-null String so that fromCallable has an item to emit.
     */
    static String sendCreateKbmBody() {
        return "";
    }

    /**
     * Posts whatever body it gets to createKbm, including the empty string from sendCreateKbmBody.
     */
    Observable<ResponseBody> sendCreateKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body);
    }

    public Observable<ResponseBody> sendCreateLat(String product) {
        // Posts to createLat, the same endpoint sendUpdateLat uses. This method supplies only
        // product.
        return Observable.fromCallable(RequestSendCreateLatCallable.lambdaFactory$(product))
                .flatMap(RequestSendCreateLatFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; product is passed to JSONUtils.getCreateLat unchanged.
     */
    static String sendCreateLatBody(String product) throws JSONException {
        return JSONUtils.getCreateLat(product);
    }

    /**
     * Posts to createLat, shared with sendUpdateLatWithBody.
     */
    Observable<ResponseBody> sendCreateLatWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body);
    }

    /**
     * Fifteen values, fourteen Strings and the int type, pass through the callable to
     * JSONUtils.getCreateOrder by position. Because almost all are Strings the compiler cannot
     * catch a swap such as inn and kpp, so the order must stay the same here, in the callable
     * factory and in sendCreateOrderBody.
     */
    public Observable<ResponseBody> sendCreateOrder(String firmName, String address, String surName, String inn, String kpp, String ogrn,
                                                    String okpo, String payAccount, String corAccount, String bik, String bankName,
                                                    String phone, String email, String comment, int type) {
        return Observable.fromCallable(RequestSendCreateOrderCallable.lambdaFactory$(firmName, address, surName, inn, kpp, ogrn, okpo,
                        payAccount, corAccount, bik, bankName, phone, email, comment, type))
                .flatMap(RequestSendCreateOrderFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException. The values reach JSONUtils.getCreateOrder in the same order as they
     * arrive.
     */
    static String sendCreateOrderBody(String firmName, String address, String surName, String inn, String kpp, String ogrn,
                                             String okpo, String payAccount, String corAccount, String bik, String bankName, String phone,
                                             String email, String comment, int type) throws JSONException {
        return JSONUtils.getCreateOrder(firmName, address, surName, inn, kpp, ogrn, okpo, payAccount, corAccount, bik, bankName, phone, email, comment, type);
    }

    /**
     * Posts to balanceCreateContracts; no service method named after orders is involved.
     */
    Observable<ResponseBody> sendCreateOrderWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceCreateContracts(getToken(), body);
    }

    /**
     * companyId and locationId are ints and priceBonus stays a String, unparsed.
     */
    public Observable<ResponseBody> sendCreateOsago(int companyId, int locationId, String priceBonus) {
        return Observable.fromCallable(RequestSendCreateOsagoCallable.lambdaFactory$(companyId, locationId, priceBonus))
                .flatMap(RequestSendCreateOsagoFunction.lambdaFactory$(this));
    }

    static String sendCreateOsagoBody(int companyId, int locationId, String priceBonus) {
        // RequestSendCreateOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getCreateOsago(companyId, locationId, priceBonus);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to createOsago, shared with sendUpdateOsagoWithBody.
     */
    Observable<ResponseBody> sendCreateOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body);
    }

    /**
     * Like sendCreateKbm: the body is the empty string from sendCreateTOBody, and sendUpdateTO
     * later posts to the same createTO with filled fields.
     */
    public Observable<ResponseBody> sendCreateTO() {
        return Observable.fromCallable(RequestSendCreateTOCallable.lambdaFactory$())
                .flatMap(RequestSendCreateTOFunction.lambdaFactory$(this));
    }

    /**
     * Returns a non-null String so that fromCallable has an item to emit.
     */
    static String sendCreateTOBody() {
        return "";
    }

    /**
     * Posts the body to createTO, as sendUpdateTOWithBody does.
     */
    Observable<ResponseBody> sendCreateTOWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body);
    }

    public Observable<ResponseBody> sendFireBaseToken(String fireBaseToken) {
        // Sends the stored token together with the Firebase token. sendLogout, by contrast, sends
        // only the token it is given.
        return Observable.fromCallable(RequestSendFireBaseTokenCallable.lambdaFactory$(fireBaseToken))
                .flatMap(RequestSendFireBaseTokenFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the Firebase token goes into the body, while the stored token is
     * passed separately.
     */
    static String sendFireBaseTokenBody(String fireBaseToken) throws JSONException {
        return JSONUtils.getFireBaseToken(fireBaseToken);
    }

    /**
     * Calls fireBaseToken with the stored token first and the body second.
     */
    Observable<ResponseBody> sendFireBaseTokenWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .fireBaseToken(getToken(), body);
    }

    public Observable<ResponseBody> sendFriendChat(int threadId) {
        // threadId is a separate argument to orderChatFriend and there is no body. This is the
        // eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatFriend(getToken(), threadId);
    }

    public Observable<ResponseBody> sendFriendChatRead(int threadId) {
        // threadId is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friendChatRead(getToken(), threadId);
    }

    /**
     * Eager shape; id goes to friendProfile as a separate argument and there is no body.
     */
    public Observable<ResponseBody> sendFriendProfile(int id) {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friendProfile(getToken(), id);
    }

    /**
     * Eager shape. offset is passed through unchecked and a literal 0 is always passed after it.
     */
    public Observable<ResponseBody> sendFriends(int offset) {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .friends(getToken(), offset, 0);
    }

    public Observable<ResponseBody> sendKbm(String firstName, String secondName, String thirdName, String date, String serial, String number) {
        // All six values are Strings, so the order must match getKbm.
        return Observable.fromCallable(RequestSendKbmCallable.lambdaFactory$(firstName, secondName, thirdName, date, serial, number))
                .flatMap(RequestSendKbmFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the six Strings reach JSONUtils.getKbm in the order received.
     */
    static String sendKbmBody(String firstName, String secondName, String thirdName, String date, String serial,
                                     String number) throws JSONException {
        return JSONUtils.getKbm(firstName, secondName, thirdName, date, serial, number);
    }

    /**
     * Posts the body to kbm with the token read now.
     */
    Observable<ResponseBody> sendKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .kbm(getToken(), body);
    }

    /**
     * The JSON part is built from the three ints by the callable, while image skips the callable
     * and is handed to the function together with `this`. image is not checked here; a null File
     * makes file.getName() in getImagePart throw when the part is built.
     */
    public Observable<ResponseBody> sendLoadImage(int orderId, int imageOrder, int itemCount, File image) {
        return Observable.fromCallable(RequestSendLoadImageCallable.lambdaFactory$(orderId, imageOrder, itemCount))
                .flatMap(RequestSendLoadImageFunction.lambdaFactory$(this, image));
    }

    /**
     * All three values are ints and keep their order into JSONUtils.getLoadImage.
     */
    static String sendLoadImageBody(int orderId, int imageOrder, int itemCount) {
        // RequestSendLoadImageCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getLoadImage(orderId, imageOrder, itemCount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends two parts, the body string wrapped by createRequestBody and the file part from
     * getImagePart. Both parts are built before the Observable is returned, but OkHttp reads the
     * file's bytes only while writing the request, so the file must still exist at subscription.
     */
    Observable<ResponseBody> sendLoadImageWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImage(getToken(), createRequestBody(body), getImagePart(image));
    }

    public Observable<ResponseBody> sendLoadImageKbm(int orderId, int imageOrder, int itemCount, File image) {
        // Reuses the body builder of sendLoadImage, with the ints in the same positions. The
        // result posts to loadImageKbm.
        return Observable.fromCallable(RequestSendLoadImageKbmCallable.lambdaFactory$(orderId, imageOrder, itemCount))
                .flatMap(RequestSendLoadImageKbmFunction.lambdaFactory$(this, image));
    }

    /**
     * Same body as sendLoadImageBody, except that JSONException is declared instead of wrapped.
     */
    static String sendLoadImageKbmBody(int orderId, int imageOrder, int itemCount) throws JSONException {
        return JSONUtils.getLoadImage(orderId, imageOrder, itemCount);
    }

    /**
     * Same multipart layout as sendLoadImageWithBody, posted to loadImageKbm instead.
     */
    Observable<ResponseBody> sendLoadImageKbmWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageKbm(getToken(), createRequestBody(body), getImagePart(image));
    }

    /**
     * No ids are taken: the text part is the empty string from sendLoadImageProfileBody, and only
     * the image carries data.
     */
    public Observable<ResponseBody> sendLoadImageProfile(File image) {
        return Observable.fromCallable(RequestSendLoadImageProfileCallable.lambdaFactory$())
                .flatMap(RequestSendLoadImageProfileFunction.lambdaFactory$(this, image));
    }

    /**
     * Returns a non-null String so that fromCallable has an item to emit.
     */
    static String sendLoadImageProfileBody() {
        return "";
    }

    /**
     * Uses the same two-part layout as sendLoadImageWithBody and posts it to loadImageProfile.
     */
    Observable<ResponseBody> sendLoadImageProfileWithBody(File image, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageProfile(getToken(), createRequestBody(body), getImagePart(image));
    }

    public Observable<ResponseBody> sendLogout(String token) {
        // This is the only method that does not send getToken(). The token passed in is
        // the sole argument to logout. This is the eager shape, so Retrofit is built as soon as
        // this method is called.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .logout(token);
    }

    /**
     * Only msg goes through the callable into the body. orderId is captured by the function and
     * reaches sendMessageWithBody as its own argument.
     */
    public Observable<ResponseBody> sendMessage(int orderId, String msg) {
        return Observable.fromCallable(RequestSendMessageCallable.lambdaFactory$(msg))
                .flatMap(RequestSendMessageFunction.lambdaFactory$(this, orderId));
    }

    /**
     * Declares JSONException; the body holds only the message.
     */
    static String sendMessageBody(String msg) throws JSONException {
        return JSONUtils.getMessage(msg);
    }

    /**
     * The arguments go to sendMessage as token, orderId, body, in that order.
     */
    Observable<ResponseBody> sendMessageWithBody(int orderId, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessage(getToken(), orderId, body);
    }

    public Observable<ResponseBody> sendMessageFriend(int threadId, String msg) {
        // threadId is passed to the service separately from the body. The body holds only msg.
        return Observable.fromCallable(RequestSendMessageFriendCallable.lambdaFactory$(msg))
                .flatMap(RequestSendMessageFriendFunction.lambdaFactory$(this, threadId));
    }

    /**
     * Declares JSONException; the body holds only msg.
     */
    static String sendMessageFriendBody(String msg) throws JSONException {
        return JSONUtils.getMessageFriend(msg);
    }

    /**
     * Same argument order as sendMessageWithBody, with threadId in place of orderId.
     */
    Observable<ResponseBody> sendMessageFriendWithBody(int threadId, String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessageFriend(getToken(), threadId, body);
    }

    public Observable<ResponseBody> sendName(String phone, String name, long locationId) {
        // locationId passes through as a long without conversion. phone and name are not checked
        // here.
        return Observable.fromCallable(RequestSendNameCallable.lambdaFactory$(phone, name, locationId))
                .flatMap(RequestSendNameFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; phone, name and locationId reach JSONUtils.getName in that order.
     */
    static String sendNameBody(String phone, String name, long locationId) throws JSONException {
        return JSONUtils.getName(phone, name, locationId);
    }

    /**
     * Posts to authName, the third login-related service method next to authCode and authToken.
     */
    Observable<ResponseBody> sendNameWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authName(getToken(), body);
    }

    /**
     * id goes into a JSON body rather than the path, and the request posts to getOneContract.
     */
    public Observable<ResponseBody> sendOneOrder(int id) {
        return Observable.fromCallable(RequestSendOneOrderCallable.lambdaFactory$(id))
                .flatMap(RequestSendOneOrderFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the body holds only the id.
     */
    static String sendOneOrderBody(int id) throws JSONException {
        return JSONUtils.getOneOrder(id);
    }

    /**
     * Posts to getOneContract; sendOneSumWithBody calls the same service method.
     */
    Observable<ResponseBody> sendOneOrderWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body);
    }

    public Observable<ResponseBody> sendOneSum(int contractId, int sum, String actNum, String actDate) {
        // actNum and actDate stay Strings and are not parsed here. The request posts to getOneContract, like
        // sendOneOrder.
        return Observable.fromCallable(RequestSendOneSumCallable.lambdaFactory$(contractId, sum, actNum, actDate))
                .flatMap(RequestSendOneSumFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the two ints come first, then the two Strings, as
     * JSONUtils.getOneSum expects.
     */
    static String sendOneSumBody(int contractId, int sum, String actNum, String actDate) throws JSONException {
        return JSONUtils.getOneSum(contractId, sum, actNum, actDate);
    }

    /**
     * Same call as sendOneOrderWithBody; only the body differs.
     */
    Observable<ResponseBody> sendOneSumWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body);
    }

    public Observable<ResponseBody> sendOrder(int orderId, int productId) {
        // orderId and productId are separate arguments to order, with no body.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .order(getToken(), orderId, productId);
    }

    /**
     * Eager shape; orderId is a separate argument to orderChat and there is no body.
     */
    public Observable<ResponseBody> sendOrderChat(int orderId) {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChat(getToken(), orderId);
    }

    /**
     * Eager shape with only the token.
     */
    public Observable<ResponseBody> sendOrderChatList() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatList(getToken());
    }

    /**
     * Eager shape; orderId is a separate argument to orderChatRead.
     */
    public Observable<ResponseBody> sendOrderChatRead(int orderId) {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orderChatRead(getToken(), orderId);
    }

    public Observable<ResponseBody> sendOrderList(int type) {
        // type is a separate argument and there is no body. This is the eager shape.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .orders(getToken(), type);
    }

    /**
     * id goes into the JSON body, not the path.
     */
    public Observable<ResponseBody> sendOrderRemove(int id) {
        return Observable.fromCallable(RequestSendOrderRemoveCallable.lambdaFactory$(id))
                .flatMap(RequestSendOrderRemoveFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the body holds only the id.
     */
    static String sendOrderRemoveBody(int id) throws JSONException {
        return JSONUtils.getOrderRemove(id);
    }

    /**
     * Posts to orderRemove with the token read now.
     */
    Observable<ResponseBody> sendOrderRemoveWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .orderRemove(getToken(), body);
    }

    /**
     * Eager shape; paymentProviders takes only the token.
     */
    public Observable<ResponseBody> sendPaymentProviders() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .paymentProviders(getToken());
    }

    public Observable<ResponseBody> sendProducts(String city) {
        // city is not checked. Null and empty values go to the service call as given.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .products(getToken(), city);
    }

    /**
     * Eager shape; profile takes only the token. sendUpdateProfile writes through a different
     * service method, profileUpdate.
     */
    public Observable<ResponseBody> sendProfile() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .profile(getToken());
    }

    /**
     * The body comes from JSONUtils.getRemoveOsagoImage, the same builder sendRemoveOsagoImage
     * uses; only the endpoint differs.
     */
    public Observable<ResponseBody> sendRemoveKbmImage(int id, int img_id) {
        return Observable.fromCallable(RequestSendRemoveKbmImageCallable.lambdaFactory$(id, img_id))
                .flatMap(RequestSendRemoveKbmImageFunction.lambdaFactory$(this));
    }

    /**
     * Calls getRemoveOsagoImage, so a change to that builder alters the bodies of both the KBM and
     * OSAGO image removals.
     */
    static String sendRemoveKbmImageBody(int id, int img_id) throws JSONException {
        return JSONUtils.getRemoveOsagoImage(id, img_id);
    }

    /**
     * Posts to removeImageKbm; sendRemoveOsagoImageWithBody posts the same body shape to
     * removeImage.
     */
    Observable<ResponseBody> sendRemoveKbmImageWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImageKbm(getToken(), body);
    }

    /**
     * id and img_id go into the JSON body in that order.
     */
    public Observable<ResponseBody> sendRemoveOsagoImage(int id, int img_id) {
        return Observable.fromCallable(RequestSendRemoveOsagoImageCallable.lambdaFactory$(id, img_id))
                .flatMap(RequestSendRemoveOsagoImageFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; shares its builder with sendRemoveKbmImageBody.
     */
    static String sendRemoveOsagoImageBody(int id, int img_id) throws JSONException {
        return JSONUtils.getRemoveOsagoImage(id, img_id);
    }

    /**
     * Posts to removeImage, not removeImageKbm.
     */
    Observable<ResponseBody> sendRemoveOsagoImageWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImage(getToken(), body);
    }

    public Observable<ResponseBody> sendSegmentation(int productId, int companyId, int locationId) {
        // productId, companyId and locationId are passed straight through. No bounds are checked, so negative
        // values reach the service call.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .segmentation(getToken(), productId, companyId, locationId);
    }

    public Observable<ResponseBody> sendSegmentationCompanies(int productId, int locationId) {
        // productId and locationId are passed straight through without bounds checks.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .segmentationCompanies(getToken(), productId, locationId);
    }

    /**
     * Eager shape; services takes only the token.
     */
    public Observable<ResponseBody> sendServices() {
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .services(getToken());
    }

    public Observable<ResponseBody> sendSmsContract(int transactionId, int code) {
        // transactionId and code go into the JSON body.
        return Observable.fromCallable(RequestSendSmsContractCallable.lambdaFactory$(transactionId, code))
                .flatMap(RequestSendSmsContractFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; both values are ints and keep their order.
     */
    static String sendSmsContractBody(int transactionId, int code) throws JSONException {
        return JSONUtils.getSmsContract(transactionId, code);
    }

    /**
     * Posts the body to smsContract with the token read now.
     */
    Observable<ResponseBody> sendSmsContractWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .smsContract(getToken(), body);
    }

    public Observable<ResponseBody> sendThread(int buyerId) {
        // buyerId is passed straight through without a bounds check.
        return new Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build()
                .create(ServerInterface.class)
                .thread(getToken(), buyerId);
    }

    public Observable<ResponseBody> sendToken(String phone, String code, String device) {
        // Sends getToken() along with phone, code and device. With nothing stored yet,
        // that value is "0".
        return Observable.fromCallable(RequestSendTokenCallable.lambdaFactory$(phone, code, device))
                .flatMap(RequestSendTokenFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; phone, code and device reach JSONUtils.getToken in that order, and
     * code stays a String.
     */
    static String sendTokenBody(String phone, String code, String device) throws JSONException {
        return JSONUtils.getToken(phone, code, device);
    }

    /**
     * Posts to authToken. This class never stores the token the server returns, since getToken()
     * only reads.
     */
    Observable<ResponseBody> sendTokenWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authToken(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionCode(int transactionId, int code) {
        // transactionId and code go into the JSON body.
        return Observable.fromCallable(RequestSendTransactionCodeCallable.lambdaFactory$(transactionId, code))
                .flatMap(RequestSendTransactionCodeFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; both ints keep their order.
     */
    static String sendTransactionCodeBody(int transactionId, int code) throws JSONException {
        return JSONUtils.getTransactionCode(transactionId, code);
    }

    /**
     * Posts to transactionCode with the token read now.
     */
    Observable<ResponseBody> sendTransactionCodeWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCode(getToken(), body);
    }

    public Observable<ResponseBody> sendTransactionCodeFriend(int transactionId, int code, int friendId) {
        // transactionId, code and friendId go into the JSON body. No range checks happen here.
        return Observable.fromCallable(RequestSendTransactionCodeFriendCallable.lambdaFactory$(transactionId, code, friendId))
                .flatMap(RequestSendTransactionCodeFriendFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the three ints keep their order.
     */
    static String sendTransactionCodeFriendBody(int transactionId, int code, int friendId) throws JSONException {
        return JSONUtils.getTransactionCodeFriend(transactionId, code, friendId);
    }

    /**
     * Posts to transactionCodeFriend, separate from transactionCode.
     */
    Observable<ResponseBody> sendTransactionCodeFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCodeFriend(getToken(), body);
    }

    /**
     * friendId and sum are ints and go into the body in that order; a zero or negative sum is sent
     * as given.
     */
    public Observable<ResponseBody> sendTransactionFriend(int friendId, int sum) {
        return Observable.fromCallable(RequestSendTransactionFriendCallable.lambdaFactory$(friendId, sum))
                .flatMap(RequestSendTransactionFriendFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the result is the body for transactionFriend.
     */
    static String sendTransactionFriendBody(int friendId, int sum) throws JSONException {
        return JSONUtils.getTransactionFriend(friendId, sum);
    }

    /**
     * Posts to transactionFriend with the token read now.
     */
    Observable<ResponseBody> sendTransactionFriendWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionFriend(getToken(), body);
    }

    /**
     * phone is a String and amount an int, both passed unchecked into the body.
     */
    public Observable<ResponseBody> sendTransactionPhone(String phone, int amount) {
        return Observable.fromCallable(RequestSendTransactionPhoneCallable.lambdaFactory$(phone, amount))
                .flatMap(RequestSendTransactionPhoneFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; phone and amount keep their order.
     */
    static String sendTransactionPhoneBody(String phone, int amount) throws JSONException {
        return JSONUtils.getTransactionPhone(phone, amount);
    }

    /**
     * Posts to transactionPhone with the token read now.
     */
    Observable<ResponseBody> sendTransactionPhoneWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionPhone(getToken(), body);
    }

    /**
     * Eleven values reach JSONUtils.getUpdateCasco by position. licenceCount, state, multidrive
     * and isOwner stay ints and are not turned into booleans here, and the request posts to
     * createCasco, as sendCreateCasco does.
     */
    public Observable<ResponseBody> sendUpdateCasco(int orderId, int licenceCount, int state, int multidrive, int isOwner,
                                                    String name, String phone, String email, String comment, String date, long locationId) {
        return Observable.fromCallable(RequestSendUpdateCascoCallable.lambdaFactory$(orderId, licenceCount, state, multidrive, isOwner, name,
                        phone, email, comment, date, locationId))
                .flatMap(RequestSendUpdateCascoFunction.lambdaFactory$(this));
    }

    static String sendUpdateCascoBody(int orderId, int licenceCount, int state, int multidrive, int isOwner, String name,
                                             String phone, String email, String comment, String date, long locationId) {
        // RequestSendUpdateCascoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateCasco(orderId, licenceCount, state, multidrive, isOwner, name, phone, email, comment, date, locationId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to createCasco, the service method sendCreateCascoWithBody also calls.
     */
    Observable<ResponseBody> sendUpdateCascoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body);
    }

    /**
     * Seven values, two ints then five Strings, reach JSONUtils.getUpdateKbm by position; the
     * request posts to createKbm.
     */
    public Observable<ResponseBody> sendUpdateKbm(int orderId, int state, String name, String phone, String email, String comment, String notice) {
        return Observable.fromCallable(RequestSendUpdateKbmCallable.lambdaFactory$(orderId, state, name, phone, email, comment, notice))
                .flatMap(RequestSendUpdateKbmFunction.lambdaFactory$(this));
    }

    static String sendUpdateKbmBody(int orderId, int state, String name, String phone, String email, String comment,
                                           String notice) {
        // RequestSendUpdateKbmCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateKbm(orderId, state, name, phone, email, comment, notice);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to createKbm, shared with sendCreateKbmWithBody.
     */
    Observable<ResponseBody> sendUpdateKbmWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body);
    }

    /**
     * Twelve values reach JSONUtils.getUpdateLat by position: two ints, nine Strings and the long
     * locationId. mark, model and number are Strings like the names, so a swap would compile.
     */
    public Observable<ResponseBody> sendUpdateLat(int orderId, int state, String firstName, String secondName, String thirdName, String email,
                                                  String phone, String mark, String model, String number, String comment, long locationId) {
        return Observable.fromCallable(RequestSendUpdateLatCallable.lambdaFactory$(orderId, state, firstName, secondName, thirdName,
                        email, phone, mark, model, number, comment, locationId))
                .flatMap(RequestSendUpdateLatFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the argument order matches sendUpdateLat exactly.
     */
    static String sendUpdateLatBody(int orderId, int state, String firstName, String secondName, String thirdName,
                                           String email, String phone, String mark, String model,
                                           String number, String comment, long locationId) throws JSONException {
        return JSONUtils.getUpdateLat(orderId, state, firstName, secondName, thirdName, email, phone,
                mark, model, number, comment, locationId);
    }

    /**
     * Posts to createLat, shared with sendCreateLatWithBody.
     */
    Observable<ResponseBody> sendUpdateLatWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body);
    }

    /**
     * Twelve values reach JSONUtils.getUpdateOsago by position. Unlike sendUpdateCasco it has
     * dkNumber and dateDk and no locationId, and it posts to createOsago.
     */
    public Observable<ResponseBody> sendUpdateOsago(int orderId, int licenceCount, int state, int multidrive, int isOwner,
                                                    String name, String phone, String email, String comment, String date, String dkNumber, String dateDk) {
        return Observable.fromCallable(RequestSendUpdateOsagoCallable.lambdaFactory$(orderId, licenceCount, state, multidrive, isOwner,
                        name, phone, email, comment, date, dkNumber, dateDk))
                .flatMap(RequestSendUpdateOsagoFunction.lambdaFactory$(this));
    }

    static String sendUpdateOsagoBody(int orderId, int licenceCount, int state, int multidrive, int isOwner, String name,
                                             String phone, String email, String comment, String date, String dkNumber,
                                             String dateDk) {
        // RequestSendUpdateOsagoCallable.call() declares no exception, so JSONException is wrapped.
        try {
            return JSONUtils.getUpdateOsago(orderId, licenceCount, state, multidrive, isOwner, name, phone, email, comment, date, dkNumber, dateDk);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to createOsago, shared with sendCreateOsagoWithBody.
     */
    Observable<ResponseBody> sendUpdateOsagoWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body);
    }

    public Observable<ResponseBody> sendUpdateProfile(String name, String email, String promo, long locationId) {
        // Posts to profileUpdate. locationId passes through as a long.
        return Observable.fromCallable(RequestSendUpdateProfileCallable.lambdaFactory$(name, email, promo, locationId))
                .flatMap(RequestSendUpdateProfileFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; name, email and promo are Strings and locationId a long, in that
     * order.
     */
    static String sendUpdateProfileBody(String name, String email, String promo, long locationId) throws JSONException {
        return JSONUtils.getUpdateProfile(name, email, promo, locationId);
    }

    /**
     * Posts to profileUpdate with the token read now.
     */
    Observable<ResponseBody> sendUpdateProfileWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .profileUpdate(getToken(), body);
    }

    /**
     * Wraps a string as the text part of a multipart upload. OkHttp encodes it as UTF-8 and, since
     * the media type names no charset, the part goes out as multipart/form-data; charset=utf-8. An
     * empty string gives a zero-length part, and a null string makes RequestBody.create throw
     * NullPointerException.
     */
    @NonNull
    private RequestBody createRequestBody(String s) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), s);
    }

    /**
     * Twenty-five values reach JSONUtils.getUpdateTO by position: orderId and state as ints,
     * eighteen Strings from firstName to comment, then five longs. year and run stay Strings and
     * are not parsed. The request posts to createTO, as sendCreateTO does.
     */
    public Observable<ResponseBody> sendUpdateTO(int orderId, int state,
                                                 String firstName,
                                                 String secondName,
                                                 String thirdName,
                                                 String email,
                                                 String phone,
                                                 String year,
                                                 String mark,
                                                 String model,
                                                 String vin,
                                                 String regNumber,
                                                 String run,
                                                 String markTire,
                                                 String date,
                                                 String serial,
                                                 String number,
                                                 String who,
                                                 String dateTo,
                                                 String comment,
                                                 long categoryId,
                                                 long brakeId,
                                                 long fuelId,
                                                 long typeId,
                                                 long locationId) {
        return Observable.fromCallable(RequestSendUpdateTOCallable.lambdaFactory$(orderId, state, firstName, secondName,
                        thirdName, email, phone, year, mark, model, vin,
                        regNumber, run, markTire, date, serial, number, who,
                        dateTo, comment, categoryId, brakeId, fuelId,
                        typeId, locationId))
                .flatMap(RequestSendUpdateTOFunction.lambdaFactory$(this));
    }

    /**
     * Declares JSONException; the order is the same as in sendUpdateTO, and the five longs must
     * stay last.
     */
    static String sendUpdateTOBody(int orderId, int state, String firstName, String secondName, String thirdName,
                                          String email, String phone, String year, String mark,
                                          String model, String vin, String regNumber, String run,
                                          String markTire, String date, String serial, String number,
                                          String who, String dateTo, String comment, long categoryId,
                                          long brakeId, long fuelId, long typeId,
                                          long locationId) throws JSONException {
        return JSONUtils.getUpdateTO(orderId, state, firstName, secondName, thirdName, email, phone,
                        year, mark, model, vin, regNumber,
                        run, markTire, date, serial, number, who, dateTo, comment,
                        categoryId, brakeId, fuelId, typeId, locationId);
    }

    /**
     * Posts to createTO, shared with sendCreateTOWithBody.
     */
    Observable<ResponseBody> sendUpdateTOWithBody(String body) {
        return new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body);
    }

    /**
     * Public and static, so it can be called without a Request. Each call creates a fresh
     * OkHttpClient, so requests share no connection pool or dispatcher, and no timeouts are set,
     * so OkHttp's defaults apply.
     */
    public static OkHttpClient getOkHttpClient() {
        // Relies on the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // With insplay.backend set, every request keeps its path and goes to that scheme, host, port.
        String backend = System.getProperty("insplay.backend");
        // The property is read on each call, and each request method calls this once, so setting
        // or clearing it affects only requests built afterwards.
        if (backend != null) {
            // HttpUrl.parse returns null for a value that is not an http or https URL, and the
            // interceptor then throws NullPointerException when a request runs.
            HttpUrl to = HttpUrl.parse(backend);
            // An application interceptor: it rewrites the request once before OkHttp sends it,
            // keeping path, query and fragment. A property with scheme http and no port gives port
            // 80, since HttpUrl.port() returns the scheme default; https gives 443. Redirect
            // targets followed inside OkHttp are not rewritten.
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

    /**
     * Reads the token on every request from the private preferences file "PREFERENCES_KEY" under
     * "TOKEN_KEY", falling back to "0" when nothing is stored. This class never writes that key. A
     * non-String value stored there makes getString throw ClassCastException.
     */
    private String getToken() {
        return mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
                .getString("TOKEN_KEY", "0");
    }

}
