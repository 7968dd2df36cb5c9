/*
 * Builds the JSON request bodies as strings. Each static method creates a fresh JSONObject, puts
 * its arguments under fixed snake_case keys and returns the compact text. No state is shared, so
 * the methods can be called in any order and from any thread. Because org.json drops a key whose
 * value is null, a null String argument leaves that key out of the body instead of sending null.
 * Of the declared JSONException, only the double-taking methods can really raise it, when given
 * NaN or an infinite value.
 */
package com.evvadex.insplay.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and no fields, so it is used without creating an instance.
 */
public class JSONUtils {

    /**
     * Login body pairing the phone with the code the user typed and the device string. Like
     * getCode, it hard-wires os_type to 0 rather than taking it from the caller.
     */
    public static String getToken(String phone, String code, String device) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("code", code);
        obj.put("device", device);
        // The literal 0 is written as a JSON number; every caller of getToken and getCode sends
        // the same value.
        obj.put("os_type", 0);
        return obj.toString();
    }

    /**
     * Requests a code for a phone, for example getCode("123", "dev") yields an object with phone
     * "123", device "dev" and os_type 0.
     */
    public static String getCode(String phone, String device) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("device", device);
        obj.put("os_type", 0);
        return obj.toString();
    }

    public static String getAuth(String phone) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        return obj.toString();
    }

    /**
     * locationID is a long, so ids beyond the int range still serialize exactly as JSON integers.
     */
    public static String getName(String phone, String name, long locationID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("name", name);
        obj.put("location_id", locationID);
        return obj.toString();
    }

    /**
     * A rate of 4.5 becomes {"rate":4.5}; NaN or infinity makes put throw JSONException instead of
     * producing text.
     */
    public static String getBuyerRate(double rate) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("rate", rate);
        return obj.toString();
    }

    /**
     * An empty promo string is still sent as "", while a null promo omits the key entirely.
     */
    public static String getUpdateProfile(String name, String email, String promo, long locationID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("email", email);
        obj.put("promo", promo);
        obj.put("location_id", locationID);
        return obj.toString();
    }

    /**
     * Card top-up by stored card id. getCardSumTemp is the same shape but identifies the card by
     * its number string instead.
     */
    public static String getCardSum(int currentCardID, int sum) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("card_id", currentCardID);
        obj.put("sum", sum);
        return obj.toString();
    }

    public static String getCardSumTemp(String cardNumber, int sum) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("card_number", cardNumber);
        obj.put("sum", sum);
        return obj.toString();
    }

    /**
     * Produces the same keys as getSmsContract: transaction_id and code, both as integers.
     */
    public static String getTransactionCode(int transactionID, int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("transaction_id", transactionID);
        obj.put("code", code);
        return obj.toString();
    }

    /**
     * Confirms a transaction for a stored card. getCardCodeTemp swaps card_id for card_number and
     * keeps the other two keys.
     */
    public static String getCardCode(int transactionID, int cardID, int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("transaction_id", transactionID);
        obj.put("card_id", cardID);
        obj.put("code", code);
        return obj.toString();
    }

    public static String getCardCodeTemp(int transactionID, String cardNumber, int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("transaction_id", transactionID);
        obj.put("card_number", cardNumber);
        obj.put("code", code);
        return obj.toString();
    }

    /**
     * actNum and actDate are passed through as text unchanged, with no date parsing or formatting
     * here.
     */
    public static String getOneSum(int contractID, int sum, String actNum, String actDate) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("contract_id", contractID);
        obj.put("sum", sum);
        obj.put("act_num", actNum);
        obj.put("act_date", actDate);
        return obj.toString();
    }

    public static String getOneOrder(int contractID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("contract_id", contractID);
        return obj.toString();
    }

    public static String getSmsContract(int transactionID, int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("transaction_id", transactionID);
        obj.put("code", code);
        return obj.toString();
    }

    /**
     * imageOrder and itemCount travel as plain integers beside order_id; nothing here checks that
     * imageOrder is below itemCount.
     */
    public static String getLoadImage(int orderID, int imageOrder, int itemCount) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("image_order", imageOrder);
        obj.put("item_count", itemCount);
        return obj.toString();
    }

    public static String getFireBaseToken(String firebaseToken) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("firebase_token", firebaseToken);
        return obj.toString();
    }

    public static String getOrderRemove(int orderId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderId);
        return obj.toString();
    }

    /**
     * multidrive and isOwner are ints, not booleans, so the body carries numbers such as 0 or 1
     * under those keys. Unlike getUpdateCasco it has dk_number and date_dk but no location_id.
     */
    public static String getUpdateOsago(int orderId, int licenceCount, int stateId, int multidrive, int isOwner, String name, String phone, String email, String comment,
                                        String date, String dkNumber, String dateDk) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderId);
        obj.put("licence_count", licenceCount);
        obj.put("state_id", stateId);
        obj.put("name", name);
        obj.put("phone", phone);
        obj.put("email", email);
        obj.put("comment", comment);
        obj.put("date", date);
        obj.put("multidrive", multidrive);
        obj.put("is_owner", isOwner);
        obj.put("dk_number", dkNumber);
        obj.put("date_dk", dateDk);
        return obj.toString();
    }

    /**
     * Holds the only double besides getBuyerRate: a non-finite kbm makes the call throw. The five
     * ids are longs and go out as integers.
     */
    public static String getCountOsago(long ageID, long cityID, long categoryID, long ownerID, long powerID, double kbm) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("age_id", ageID);
        obj.put("city_id", cityID);
        obj.put("category_id", categoryID);
        obj.put("owner_id", ownerID);
        obj.put("power_id", powerID);
        obj.put("kbm", kbm);
        return obj.toString();
    }

    /**
     * priceBonus is a String, so it is sent as JSON text even when it holds a number.
     */
    public static String getCreateOsago(int companyID, int locationID, String priceBonus) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("company_id", companyID);
        obj.put("location_id", locationID);
        obj.put("price_bonus", priceBonus);
        return obj.toString();
    }

    /**
     * Produces exactly the same body as getMessageFriend; only the caller's choice of method
     * differs.
     */
    public static String getMessage(String text) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("text", text);
        return obj.toString();
    }

    public static String getMessageFriend(String text) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("text", text);
        return obj.toString();
    }

    public static String getBalanceFriend(String phone) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        return obj.toString();
    }

    /**
     * The friend's phone is written under the plain key phone, the same key getAuth and
     * getBalanceFriend use.
     */
    public static String getAddFriend(String friendPhone, String name) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", friendPhone);
        obj.put("name", name);
        return obj.toString();
    }

    /**
     * Transfer addressed by phone number. getTransactionFriend sends the same sum keyed to
     * friend_id instead.
     */
    public static String getTransactionPhone(String phone, int sum) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("sum", sum);
        return obj.toString();
    }

    /**
     * The parameter named toUserID is written under the key friend_id.
     */
    public static String getTransactionFriend(int toUserID, int sum) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("friend_id", toUserID);
        obj.put("sum", sum);
        return obj.toString();
    }

    /**
     * Combines the confirmation keys of getTransactionCode with friend_id, so all three must be
     * supplied together.
     */
    public static String getTransactionCodeFriend(int transactionID, int inputCode, int toUserID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("transaction_id", transactionID);
        obj.put("code", inputCode);
        obj.put("friend_id", toUserID);
        return obj.toString();
    }

    public static String getCreateCasco(String notice) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("notice", notice);
        return obj.toString();
    }

    /**
     * Mirrors getUpdateOsago's first fields but ends with location_id taken from cascoLocationID
     * instead of the two dk fields.
     */
    public static String getUpdateCasco(int orderID, int licenceCount, int state, int multidrive, int isOwner, String name,  String phone,
                                        String email, String comment, String date, long cascoLocationID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("licence_count", licenceCount);
        obj.put("state_id", state);
        obj.put("name", name);
        obj.put("phone", phone);
        obj.put("email", email);
        obj.put("comment", comment);
        obj.put("date", date);
        obj.put("multidrive", multidrive);
        obj.put("is_owner", isOwner);
        obj.put("location_id", cascoLocationID);
        return obj.toString();
    }

    /**
     * notice carries the caller's driving-record summary; ShowKbmActivity shows it back.
     */
    public static String getUpdateKbm(int orderID, int state, String name, String phone, String email, String comment,
                                      String notice) throws JSONException {
        // Carries order_id, state_id, contact fields and notice, but no licence count, location or
        // owner flags.
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("state_id", state);
        obj.put("name", name);
        obj.put("phone", phone);
        obj.put("email", email);
        obj.put("comment", comment);
        obj.put("notice", notice);
        return obj.toString();
    }

    /**
     * Car details go under car_mark, car_model and car_reg_number here, whereas getUpdateTO uses
     * mark, model and reg_number.
     */
    public static String getUpdateLat(int orderID, int state, String firstName, String secondName, String thirdName,  String email,
                                      String phone, String mark, String model, String number, String comment, long locationID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("state_id", state);
        obj.put("first_name", firstName);
        obj.put("second_name", secondName);
        obj.put("third_name", thirdName);
        obj.put("email", email);
        obj.put("phone", phone);
        // location_id is put before the car fields; the order of put calls has no effect on which
        // keys the object holds.
        obj.put("location_id", locationID);
        obj.put("car_mark", mark);
        obj.put("car_model", model);
        obj.put("car_reg_number", number);
        obj.put("comment", comment);
        return obj.toString();
    }

    /**
     * Takes twenty-five arguments and writes one key for each. Every text field, year and run
     * included, stays a JSON string, while the five trailing ids go out as integers.
     */
    public static String getUpdateTO(int orderID, int state, String firstName, String secondName, String thirdName, String email, String phone, String year,
                                     String mark, String model, String vin, String regNumber, String run, String markTire, String date, String serial,
                                     String number, String who, String dateTo, String comment, long categoryID, long brakeID, long fuelID, long typeID, long locationID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("state_id", state);
        obj.put("first_name", firstName);
        obj.put("second_name", secondName);
        obj.put("third_name", thirdName);
        obj.put("email", email);
        obj.put("phone", phone);
        obj.put("year", year);
        obj.put("mark", mark);
        obj.put("model", model);
        obj.put("vin", vin);
        obj.put("reg_number", regNumber);
        obj.put("run", run);
        obj.put("mark_tire", markTire);
        // date and date_to come from two separate arguments, date and dateTo, which are easy to
        // swap because both are Strings.
        obj.put("date", date);
        obj.put("serial", serial);
        obj.put("number", number);
        obj.put("who", who);
        obj.put("date_to", dateTo);
        obj.put("comment", comment);
        obj.put("category_id", categoryID);
        obj.put("brake_id", brakeID);
        obj.put("fuel_id", fuelID);
        obj.put("type_id", typeID);
        obj.put("location_id", locationID);
        return obj.toString();
    }

    /**
     * The parameter names do not match the keys: secondName becomes last_name, thirdName becomes
     * middle_name, date becomes birth_date, and serial and number become document_series and
     * document_number.
     */
    public static String getKbm(String firstName, String secondName, String thirdName, String date, String serial, String number) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("first_name", firstName);
        obj.put("last_name", secondName);
        obj.put("middle_name", thirdName);
        obj.put("birth_date", date);
        obj.put("document_series", serial);
        obj.put("document_number", number);
        return obj.toString();
    }

    public static String getCreateLat(String product) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("product", product);
        return obj.toString();
    }

    /**
     * Several keys differ from their parameters: firmName goes to org_name, surName to fio,
     * payAccount to rs, corAccount to ks, bankName to bank and type to spend_type_id. Getting that
     * mapping wrong fills a different field without any error.
     */
    public static String getCreateOrder(String firmName, String address, String surName, String inn, String kpp, String ogrn, String okpo, String payAccount,
                                        String corAccount, String bik, String bankName, String phone, String email, String comment, int type) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("org_name", firmName);
        obj.put("address", address);
        obj.put("fio", surName);
        obj.put("inn", inn);
        obj.put("kpp", kpp);
        obj.put("ogrn", ogrn);
        obj.put("okpo", okpo);
        obj.put("rs", payAccount);
        obj.put("ks", corAccount);
        obj.put("bik", bik);
        obj.put("bank", bankName);
        // email is put before phone here, the reverse of the parameter order; the keys are
        // distinct, so the result is unaffected.
        obj.put("email", email);
        obj.put("phone", phone);
        obj.put("comment", comment);
        obj.put("spend_type_id", type);
        return obj.toString();
    }

    /**
     * The image is sent under the bare key id, next to order_id.
     */
    public static String getRemoveOsagoImage(int orderID, int imageID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("order_id", orderID);
        obj.put("id", imageID);
        return obj.toString();
    }

    /**
     * Sends only thread_id, the sole thread-keyed body among these builders.
     */
    public static String getAbuse(int threadId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("thread_id", threadId);
        return obj.toString();
    }
}
