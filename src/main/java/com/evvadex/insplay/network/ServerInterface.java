/*
 * Declares the backend HTTP API as a Retrofit service, where each abstract method maps to one
 * request whose verb and path come from its annotations. Most methods pass the session token as
 * the token query parameter and send any payload as a ready-made String body, so serialization
 * happens before the call. Every method returns the raw ResponseBody, which leaves decoding to the
 * caller. Methods returning Observable need an RxJava call adapter registered on the Retrofit
 * instance, while the Call methods work without one.
 */
package com.evvadex.insplay.network;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Paths mix relative and root forms. With a base URL whose path is /app/, api/v1/cities resolves
 * to /app/api/v1/cities, while /api/v1/payment_providers resolves to /api/v1/payment_providers.
 * The two forms only meet when the base path is the root.
 */
public interface ServerInterface {

    @POST("ios.php")
    Observable<ResponseBody> test(@Query("token") String token, @Body String body);

    /**
     * Takes no token, and the leading slash makes the path ignore the base URL's own path.
     */
    @GET("/android")
    Observable<ResponseBody> getCompanyList();

// API v1

    @POST("api/v1/auth")
    Observable<ResponseBody> auth(@Query("token") String token, @Body String string);


    @POST("api/v1/auth/token")
    Observable<ResponseBody> authToken(@Query("token") String token, @Body String string);

    @POST("api/v1/auth/code")
    Observable<ResponseBody> authCode(@Query("token") String token, @Body String string);

    @POST("api/v1/auth/name")
    Observable<ResponseBody> authName(@Query("token") String token, @Body String string);

    @POST("api/v1/auth/push")
    Observable<ResponseBody> fireBaseToken(@Query("token") String token, @Body String string);

    /**
     * Logout is a GET carrying only the token, with no body.
     */
    @GET("api/v1/auth/logout")
    Observable<ResponseBody> logout(@Query("token") String token);

    @GET("api/v1/profile")
    Observable<ResponseBody> profile(@Query("token") String token);

    /**
     * Shares its path with profile, so only the verb separates reading the profile from updating
     * it.
     */
    @POST("api/v1/profile")
    Observable<ResponseBody> profileUpdate(@Query("token") String token, @Body String body);

    @Multipart
    @POST("api/v1/profile/upload")
    Observable<ResponseBody> loadImageProfile(@Query("token") String user_token, @Part("0") RequestBody description, @Part MultipartBody.Part file);

// Categories

    @GET("api/v1/categories")
    Observable<ResponseBody> categories(@Query("token") String token);

    @GET("api/v1/cities/kasko")
    Observable<ResponseBody> cascoCities(@Query("token") String token);

// Locations

    @GET("api/v1/locations/products-and-insurance-companies")
    Observable<ResponseBody> products(@Query("token") String token, @Query("city") String city);


    @GET("api/v1/cities")
    Observable<ResponseBody> cities(@Query("token") String token);

    @POST("api/v1/products/kasko") //send order
    Observable<ResponseBody> createCasco(@Query("token") String token, @Body String body);

//    KBM

    @POST("api/v1/kbm")
    Observable<ResponseBody> kbm(@Query("token") String token, @Body String string);

//    Osago

    @POST("api/v1/products/osago") //send order
    Observable<ResponseBody> createOsago(@Query("token") String token, @Body String body);


    @POST("api/v1/products/osago/calculate") //count osago
    Observable<ResponseBody> countOsago(@Query("token") String token, @Body String body);

    /**
     * Uses the same part layout as loadImageProfile, posted under the OSAGO product path. Its
     * counterpart removeImage sends a plain String body instead of parts.
     */
    @Multipart
    @POST("api/v1/products/osago/upload")
    Observable<ResponseBody> loadImage(@Query("token") String user_token, @Part("0") RequestBody description, @Part MultipartBody.Part file);

    @POST("api/v1/products/osago/remove")
    Observable<ResponseBody> removeImage(@Query("token") String user_token, @Body String body);

//TO


    @POST("api/v1/products/dk")
    Observable<ResponseBody> createTO(@Query("token") String token, @Body String string);

    /**
     * Has the same verb and path as createTO, so both methods produce identical requests and any
     * difference between them must be carried in the body.
     */
    @POST("api/v1/products/dk")
    Observable<ResponseBody> updateTO(@Query("token") String token, @Body String string);


    /**
     * Every int parameter is always sent, because a primitive cannot be null. For example, product
     * 3, company 5 and location 7 add product_id=3&sk_id=5&location_id=7 after the token.
     */
    @GET("api/v1/products/info") //get segmentation list
    Observable<ResponseBody> segmentation(@Query("token") String token, @Query("product_id") int product_id, @Query("sk_id") int sk_id, @Query("location_id")int location_id);

    /**
     * Uses the same path as segmentation, but sk_id is simply absent from the query string.
     */
    @GET("api/v1/products/info") //get segmentation list
    Observable<ResponseBody> segmentationCompanies(@Query("token") String token, @Query("product_id") int product_id, @Query("location_id")int location_id);

//  Orders

    @GET("api/v1/orders")
    Observable<ResponseBody> orders(@Query("token") String token, @Query("type") int type);

    /**
     * Both ids are primitive ints, so a caller must supply a product_id alongside every order_id.
     */
    @GET("api/v1/orders/show") //get order detail
    Observable<ResponseBody> order(@Query("token") String token, @Query("order_id") int order_id, @Query("product_id") int product_id);

    @POST("api/v1/orders/remove")
    Observable<ResponseBody> orderRemove(@Query("token") String token, @Body String body);

    @POST("/api/v1/products/kbm")
    Observable<ResponseBody> createKbm(@Query("token") String token, @Body String string);

    @Multipart
    @POST("/api/v1/products/kbm/upload")
    Observable<ResponseBody> loadImageKbm(@Query("token") String user_token, @Part("0") RequestBody description, @Part MultipartBody.Part file);

    @POST("/api/v1/products/kbm/remove")
    Observable<ResponseBody> removeImageKbm(@Query("token") String user_token, @Body String body);

    @GET("api/v1/balance")
    Observable<ResponseBody> balance(@Query("token") String token);

    /**
     * offset and all are both sent as numbers on every call, for example offset=0&all=1.
     */
    @GET("api/v1/friends")
    Observable<ResponseBody> friends(@Query("token") String token, @Query("offset") int offset, @Query("all") int all);

    @GET("api/v1/friends/show")
    Observable<ResponseBody> friendProfile(@Query("token") String token, @Query("friend_id") int friend_id);

    @POST("api/v1/friends")
    Observable<ResponseBody> addFriend(@Query("token") String token, @Body String string);

    /**
     * Every int filter goes out on every call, so an unused filter still needs a value such as 0,
     * whereas from and to are dropped when null. For example, offset 20, income 1, all other ints
     * 0 and null dates give offset=20&income=1&outgo=0&phone=0&card=0&friend=0&org=0&all=0 after
     * the token.
     */
    @GET("api/v1/balance/transactions")
    Observable<ResponseBody> balanceDetail(@Query("token") String token, @Query("offset") int offset,
                                           @Query("income") int income, @Query("outgo") int outgo,
                                           @Query("phone") int phone, @Query("card") int card,
                                           @Query("friend") int friend, @Query("org") int org,
                                           @Query("from") String from, @Query("to") String to,
                                           @Query("all") int all);

    /**
     * Sends the first step of a phone payout; transactionCode posts to the same path extended with
     * /code.
     */
    @POST("api/v1/balance/out/phone")
    Observable<ResponseBody> transactionPhone(@Query("token") String token, @Body String string);

    @POST("api/v1/balance/out/phone/code")
    Observable<ResponseBody> transactionCode(@Query("token") String token, @Body String string);

    @POST("api/v1/balance/out/friend")
    Observable<ResponseBody> transactionFriend(@Query("token") String token, @Body String string);

    /**
     * Declares the same POST path as transactionFriend, so either name produces the same request.
     */
    @POST("api/v1/balance/out/friend")
    Observable<ResponseBody> balanceFriend(@Query("token") String token, @Body String string);

    @POST("api/v1/balance/out/friend/code")
    Observable<ResponseBody> transactionCodeFriend(@Query("token") String token, @Body String string);

    @GET("/api/v1/payment_providers")
    Observable<ResponseBody> paymentProviders(@Query("token") String token);

    @GET("api/v1/orders/chat")
    Observable<ResponseBody> orderChatList(@Query("token") String token);

    @GET("api/v1/orders/chat/show") //get order chat
    Observable<ResponseBody> orderChat(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * Has the same shape as orderChat, an order_id query on GET, and differs only in the path
     * segment read.
     */
    @GET("api/v1/orders/chat/read") //read message
    Observable<ResponseBody> orderChatRead(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * Splits its input between the query string (order_id) and the String body.
     */
    @POST("api/v1/orders/chat/send") //send message
    Observable<ResponseBody> sendMessage(@Query("token") String token, @Query("order_id") int order_id, @Body String body);

    @GET(" /api/v1/balance/buyers/chat/list") //chat list
    Observable<ResponseBody> balanceChatList(@Query("token") String token);

    @GET("api/v1/balance/buyers/chat/read") //read message
    Observable<ResponseBody> friendChatRead(@Query("token") String token, @Query("thread") int thread);

    @POST("/api/v1/balance/buyers/chat/send") //send message
    Observable<ResponseBody> sendMessageFriend(@Query("token") String token, @Query("thread") int thread, @Body String body);

    @GET("/api/v1/balance/buyers") //buyers
    Observable<ResponseBody> balanceBuyers(@Query("token") String token);

    /**
     * Shares its path with balanceBuyers, so a POST here rates buyers while a GET lists them.
     */
    @POST("/api/v1/balance/buyers") //evaluate buyers
    Observable<ResponseBody> rate(@Query("token") String token, @Body String body);

    @GET("/api/v1/balance/buyers/thread") //thread
    Observable<ResponseBody> thread(@Query("token") String token, @Query("buyer_id") int buyer_id);

    @GET("/api/v1/balance/buyers/chat") //chat
    Observable<ResponseBody> orderChatFriend(@Query("token") String token, @Query("thread") int thread);

    @POST("/api/v1/balance/buyers/abuse") //send abuse
    Observable<ResponseBody> sendAbuse(@Query("token") String token, @Body String body);

    @GET("/api/v1/balance/contracts/spend_types") //services
    Observable<ResponseBody> services(@Query("token") String token);

    @GET("/api/v1/balance/contracts") //contracts
    Observable<ResponseBody> balanceContracts(@Query("token") String token);

    @POST("/api/v1/balance/contracts") //send contract
    Observable<ResponseBody> balanceCreateContracts(@Query("token") String token, @Body String body);

    @POST("/api/v1/balance/contracts/code") //receive sms contract
    Observable<ResponseBody> smsContract(@Query("token") String token, @Body String body);

    /**
     * Matches balanceCreateContracts in both verb and path, so the body alone decides what the
     * server does.
     */
    @POST("/api/v1/balance/contracts") //get one contract
    Observable<ResponseBody> getOneContract(@Query("token") String token, @Body String body);

    @GET("/api/v1/balance/out/card") //cards
    Observable<ResponseBody> cards(@Query("token") String token);

    /**
     * Posts the amount for a card payout; cardCode posts to the same path extended with /code.
     */
    @POST("/api/v1/balance/out/card") //send count card
    Observable<ResponseBody> cardSum(@Query("token") String token, @Body String body);

    @POST("/api/v1/balance/out/card/code") //transaction card
    Observable<ResponseBody> cardCode(@Query("token") String token, @Body String body);

    @GET("api/v1/products/lat") //lat list
    Observable<ResponseBody> chooseLat(@Query("token") String token);

    /**
     * Its GET counterpart chooseLat uses the relative form of this path, so the two resolve
     * differently unless the base path is the root.
     */
    @POST("/api/v1/products/lat") //send lat order
    Observable<ResponseBody> createLat(@Query("token") String token, @Body String body);


    // Multipart
    @Multipart
    @POST("/api/mobile")
    Observable<ResponseBody> getPostObservableWithImage(@PartMap HashMap<String, RequestBody> description,
                                                           @Part MultipartBody.Part file);

    // GET TEST
    @GET("/ios.php")
    Call<ResponseBody> getDataTest();

    // POST TEST
    @POST("/ios.php")
    Call<ResponseBody> getPostCallTest(@Body HashMap body);

    /**
     * Is declared identically to getPostCallTest. A Call runs only once, so it must be cloned
     * before it can be executed again.
     */
    @POST("/ios.php")
    Call<ResponseBody> getPostCallTest2(@Body HashMap body);

    /**
     * Uses the same /api/mobile path that getPostObservable posts to, but sends data as a query
     * value, which Retrofit URL-encodes.
     */
    @GET("/api/mobile")
    Call<ResponseBody> getData(@Query("token") String token, @Query("data") String data);

    // -------- App params
    @POST("/auth")
    Call<ResponseBody> getPostCall(@Body HashMap body);

    /**
     * The untyped HashMap goes straight to the configured body converter, so its serialized form
     * depends on that converter and on the map's runtime contents.
     */
    @POST("/api/mobile")
    Observable<ResponseBody> getPostObservable(@Body HashMap list);


    // ----------- FileLog ----------------------------

    @FormUrlEncoded
    @POST("/android/dev_log.php?ALL_LOG=1&test=1")
    Observable <ResponseBody> getPostObservableAcra(@Field("title") HashMap list);

    /**
     * Targets the same path as the form-encoded method above it, with the fixed query
     * ALL_LOG=1&test=1 sent on every call. The form variant sends the whole map as one field named
     * title, whereas this one sends the map as the request body.
     */
    @POST("/android/dev_log.php?ALL_LOG=1&test=1")
    Observable<ResponseBody> getPostObservables(@Body HashMap list);

}
