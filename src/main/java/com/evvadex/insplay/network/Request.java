package com.evvadex.insplay.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service for each request against one fixed base URL and returns the resulting
 * Observable without subscribing to it. Methods come in two shapes. Those wrapped in
 * Observable.fromCallable(...).flatMap(...) do all their work at subscription. Those that return
 * the Retrofit chain directly build the service and read the token as soon as they are called.
 * Retrofit rejects a base URL whose path does not end in '/', so keep the trailing slash. The URL
 * is written out in every method, so changing the host means changing each one.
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
        return Observable.fromCallable(() -> JSONUtils.getAbuse(id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendAbuse(getToken(), body));
    }

    public Observable<ResponseBody> sendAddFriend(String operation, String id) {
        // Same deferred shape as sendAbuse. operation and id are handed to JSONUtils unchanged.
        return Observable.fromCallable(() -> JSONUtils.getAddFriend(operation, id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .addFriend(getToken(), body));
    }

    public Observable<ResponseBody> sendAuth(String phone) {
        // Sends getToken() as well. When no token has been stored yet, the value sent is the
        // fallback "0".
        return Observable.fromCallable(() -> JSONUtils.getAuth(phone))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .auth(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getBalanceFriend(friendId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceFriend(getToken(), body));
    }

    public Observable<ResponseBody> sendBuyerRate(double rate) {
        // rate reaches JSONUtils unchanged. No range check happens here, so any double, including
        // NaN, reaches the body builder.
        return Observable.fromCallable(() -> JSONUtils.getBuyerRate(rate))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .rate(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getCardCode(cardId, contractId, paymentTypeId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body));
    }

    public Observable<ResponseBody> sendCardCodeTemp(int amount, String phone, int paymentTypeId) {
        // Also posts to cardCode, with amount and phone in place of the card and contract ids.
        return Observable.fromCallable(() -> JSONUtils.getCardCodeTemp(amount, phone, paymentTypeId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardCode(getToken(), body));
    }

    public Observable<ResponseBody> sendCardSum(int cardId, int contractId) {
        // Shares the cardSum endpoint with sendCardSumTemp. Only the body differs.
        return Observable.fromCallable(() -> JSONUtils.getCardSum(cardId, contractId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body));
    }

    public Observable<ResponseBody> sendCardSumTemp(String phone, int paymentTypeId) {
        // Also posts to cardSum, with phone in place of the card and contract ids.
        return Observable.fromCallable(() -> JSONUtils.getCardSumTemp(phone, paymentTypeId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cardSum(getToken(), body));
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
        // Object::new only gives the chain something to emit. Building the service and reading the
        // token then wait until subscription, as in the methods that carry a body. The emitted
        // object itself is ignored.
        return Observable.fromCallable(Object::new)
                .flatMap(object -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cascoCities(getToken()));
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
        return Observable.fromCallable(Object::new)
                .flatMap(object -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .cities(getToken()));
    }

    public Observable<ResponseBody> sendCode(String phone, String code) {
        // phone and code travel in the body. The stored token is sent alongside, and it is "0" if
        // none has been saved.
        return Observable.fromCallable(() -> JSONUtils.getCode(phone, code))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authCode(getToken(), body));
    }

    public Observable<ResponseBody> sendCountOsago(long car_id, long contract_id, long id_region, long car_power, long target, double buyer_rate) {
        // All ids are longs and buyer_rate is a double. They go to JSONUtils positionally, so
        // their order must match getCountOsago.
        return Observable.fromCallable(() -> JSONUtils.getCountOsago(car_id, contract_id, id_region, car_power, target, buyer_rate))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .countOsago(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateCasco(String name) {
        // Posts to createCasco, the same endpoint sendUpdateCasco uses. This method supplies only
        // name.
        return Observable.fromCallable(() -> JSONUtils.getCreateCasco(name))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateKbm() {
        // The callable only defers the request to subscription. The value it yields is passed to
        // createKbm as is. sendUpdateKbm posts to the same endpoint with a built body.
        return Observable.fromCallable(() -> "")
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateLat(String name) {
        // Posts to createLat, the same endpoint sendUpdateLat uses. This method supplies only
        // name.
        return Observable.fromCallable(() -> JSONUtils.getCreateLat(name))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateOrder(String goods, String name, String source, String comment, String unit, String count,
                                                    String price, String priceOne, String min, String date, String dateType,
                                                    String end, String dateEnd, String city, int curtainId) {
        // Fifteen values go to JSONUtils positionally. Fourteen of them are Strings, so swapping
        // two compiles without complaint, and the order must match getCreateOrder exactly. The
        // result posts to balanceCreateContracts.
        return Observable.fromCallable(() -> JSONUtils.getCreateOrder(goods, name, source, comment, unit, count, price, priceOne, min, date, dateType, end, dateEnd, city, curtainId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .balanceCreateContracts(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateOsago(int categoryId, int contractId, String document) {
        // Posts to createOsago, the same endpoint sendUpdateOsago uses, with only three fields.
        return Observable.fromCallable(() -> JSONUtils.getCreateOsago(categoryId, contractId, document))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body));
    }

    public Observable<ResponseBody> sendCreateTO() {
        // Deferred like sendCreateKbm. The yielded value goes to createTO unchanged. sendUpdateTO
        // posts to the same endpoint with a full body.
        return Observable.fromCallable(() -> "")
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body));
    }

    public Observable<ResponseBody> sendFireBaseToken(String fireBaseToken) {
        // Sends the stored token together with the Firebase token. sendLogout, by contrast, sends
        // the Firebase token alone.
        return Observable.fromCallable(() -> JSONUtils.getFireBaseToken(fireBaseToken))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .fireBaseToken(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getKbm(car_id, contract_id, id_region, target, buyer_rate, car_power))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .kbm(getToken(), body));
    }

    public Observable<ResponseBody> sendLoadImage(int id, int category_id, int docType, File image) {
        // The JSON from JSONUtils travels as a multipart text part next to the image part.
        // getImagePart runs inside flatMap, so a null file surfaces through onError at
        // subscription. A file that does not exist fails only when OkHttp writes the request body.
        return Observable.fromCallable(() -> JSONUtils.getLoadImage(id, category_id, docType))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImage(getToken(), createRequestBody(body), getImagePart(image)));
    }

    public Observable<ResponseBody> sendLoadImageKbm(int file_id, int doc_type_id, int is_kbm, File image) {
        // Reuses the body builder of sendLoadImage, with the ints in the same positions. file_id
        // fills the id slot, doc_type_id the category_id slot and is_kbm the docType slot. The
        // result posts to loadImageKbm.
        return Observable.fromCallable(() -> JSONUtils.getLoadImage(file_id, doc_type_id, is_kbm))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageKbm(getToken(), createRequestBody(body), getImagePart(image)));
    }

    public Observable<ResponseBody> sendLoadImageProfile(File image) {
        // The callable yields "" and that value becomes the text part unchanged. The image is the
        // only part this method fills from its arguments.
        return Observable.fromCallable(() -> "")
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .loadImageProfile(getToken(), createRequestBody(body), getImagePart(image)));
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
        return Observable.fromCallable(() -> JSONUtils.getMessage(msg))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessage(getToken(), contractId, body));
    }

    public Observable<ResponseBody> sendMessageFriend(int orderId, String msg) {
        // orderId is passed to the service separately from the body. The body holds only msg.
        return Observable.fromCallable(() -> JSONUtils.getMessageFriend(msg))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .sendMessageFriend(getToken(), orderId, body));
    }

    public Observable<ResponseBody> sendName(String last, String first, long birthday) {
        // birthday passes through as a long without conversion. last and first are not checked
        // here.
        return Observable.fromCallable(() -> JSONUtils.getName(last, first, birthday))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authName(getToken(), body));
    }

    public Observable<ResponseBody> sendOneOrder(int id) {
        // Shares getOneContract with sendOneSum. Only the body JSONUtils builds differs.
        return Observable.fromCallable(() -> JSONUtils.getOneOrder(id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body));
    }

    public Observable<ResponseBody> sendOneSum(int contractId, int paymentProvider, String phone, String sum) {
        // sum stays a String and is not parsed here. The request posts to getOneContract, like
        // sendOneOrder.
        return Observable.fromCallable(() -> JSONUtils.getOneSum(contractId, paymentProvider, phone, sum))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .getOneContract(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getOrderRemove(id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .orderRemove(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getRemoveOsagoImage(id, img_id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImageKbm(getToken(), body));
    }

    public Observable<ResponseBody> sendRemoveOsagoImage(int id, int img_id) {
        // Posts to removeImage. The body shape is the same as in sendRemoveKbmImage.
        return Observable.fromCallable(() -> JSONUtils.getRemoveOsagoImage(id, img_id))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .removeImage(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getSmsContract(id, count))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .smsContract(getToken(), body));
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
        return Observable.fromCallable(() -> JSONUtils.getToken(phone, code, fireBaseToken))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .authToken(getToken(), body));
    }

    public Observable<ResponseBody> sendTransactionCode(int itemId, int paymentId) {
        // itemId and paymentId go into the JSON body.
        return Observable.fromCallable(() -> JSONUtils.getTransactionCode(itemId, paymentId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCode(getToken(), body));
    }

    public Observable<ResponseBody> sendTransactionCodeFriend(int contractId, int sum, int rating) {
        // contractId, sum and rating go into the JSON body. No range checks happen here.
        return Observable.fromCallable(() -> JSONUtils.getTransactionCodeFriend(contractId, sum, rating))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionCodeFriend(getToken(), body));
    }

    public Observable<ResponseBody> sendTransactionFriend(int itemId, int paymentId) {
        // Same arguments as sendTransactionCode, with a different builder and endpoint.
        return Observable.fromCallable(() -> JSONUtils.getTransactionFriend(itemId, paymentId))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionFriend(getToken(), body));
    }

    public Observable<ResponseBody> sendTransactionPhone(String phone, int amount) {
        // amount is an int and phone is not checked here.
        return Observable.fromCallable(() -> JSONUtils.getTransactionPhone(phone, amount))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .transactionPhone(getToken(), body));
    }

    public Observable<ResponseBody> sendUpdateCasco(int contractId, int id_region, int carId, int carPower, int buyer_rate,
                                                    String carsGosNum, String carsGosCert, String passportNum, String passportSer, String name, long birthday) {
        // Posts to createCasco, the same endpoint sendCreateCasco uses, this time with the full
        // set of fields. Ten of them sit next to values of the same type, so the order must match
        // getUpdateCasco.
        return Observable.fromCallable(() -> JSONUtils.getUpdateCasco(contractId, id_region, carId, carPower, buyer_rate, carsGosNum, carsGosCert, passportNum, passportSer, name, birthday))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createCasco(getToken(), body));
    }

    public Observable<ResponseBody> sendUpdateKbm(int car_id, int id_region, String car_power, String buyer_rate, String voditel, String phone, String mail) {
        // Posts to createKbm, the same endpoint sendCreateKbm uses. Five String values are passed
        // positionally and must match getUpdateKbm's order.
        return Observable.fromCallable(() -> JSONUtils.getUpdateKbm(car_id, id_region, car_power, buyer_rate, voditel, phone, mail))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createKbm(getToken(), body));
    }

    public Observable<ResponseBody> sendUpdateLat(int id, int contractId, String licensePlate, String payerName, String payerSurname, String payerLastname,
                                                  String payerPhone, String receiverName, String receiverSurname, String receiverLastname, String receiverCity, long birthday) {
        // Posts to createLat, like sendCreateLat. The ten String values are passed positionally,
        // so a swap of two names compiles unnoticed.
        return Observable.fromCallable(() -> JSONUtils.getUpdateLat(id, contractId, licensePlate, payerName, payerSurname, payerLastname, payerPhone,
                receiverName, receiverSurname, receiverLastname, receiverCity, birthday))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createLat(getToken(), body));
    }

    public Observable<ResponseBody> sendUpdateOsago(int contractId, int contractTypeId, int categoryId, int carId, int carPower,
                                                    String carsGosNum, String carsGosCert, String kbm, String passpSer, String passpNum, String document, String region) {
        // Posts to createOsago, like sendCreateOsago. The seven Strings and five ints must stay in
        // getUpdateOsago's order.
        return Observable.fromCallable(() -> JSONUtils.getUpdateOsago(contractId, contractTypeId, categoryId, carId, carPower, carsGosNum, carsGosCert, kbm, passpSer, passpNum, document, region))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createOsago(getToken(), body));
    }

    public Observable<ResponseBody> sendUpdateProfile(String last, String first, String phone, long birthday) {
        // Posts to profileUpdate. birthday passes through as a long.
        return Observable.fromCallable(() -> JSONUtils.getUpdateProfile(last, first, phone, birthday))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .profileUpdate(getToken(), body));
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
        return Observable.fromCallable(() ->
                JSONUtils.getUpdateTO(id, contract_id, contract_lastname, contract_name, part_models_name, contract_surname, part_models_note,
                        part_models_year, payer_lastname, payer_name, payer_phone, payer_surname,
                        receiver_dom, receiver_kv, receiver_lastname, receiver_name, receiver_surname, receiver_ul, receiver_vin, receiver_n,
                        part_models_stc_date, part_models_dover_date, part_models_perviy_reg_date, part_models_pts_date, receiver_birthday))
                .flatMap(body -> new Retrofit.Builder()
                        .baseUrl("https://backend.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getUnsafeOkHttpClient())
                        .build()
                        .create(ServerInterface.class)
                        .createTO(getToken(), body));
    }

    /**
     * Public and static, so code outside this class can build the same client. Every request here
     * calls it and gets a new client, so nothing is shared between requests, including the
     * connection pool. Timeouts or interceptors added here reach every request.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        // Relies on the platform's default certificate and hostname verification
        return new OkHttpClient().newBuilder().build();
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
