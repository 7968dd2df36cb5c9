package com.evvadex.insplay;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evvadex.insplay.network.model.Error;
import com.example.max.insplay.R;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Static helpers shared by the screens: theme, toasts, request errors, phone and date text.
 */
public class Utils {

    /**
     * Format of the server's chat and transaction dates, e.g. "2018-03-05 14:20:00".
     */
    private static final String CHAT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * Applies the theme saved under THEME_KEY (a style id); AppTheme1 when none is saved. Must be
     * called before setContentView.
     */
    public static void setActivityTheme(Activity activity) {
        activity.setTheme(activity.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
                .getInt("THEME_KEY", R.style.AppTheme1));
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a failed request: for an HTTP error the "error" text of its body, otherwise (or when
     * the body cannot be read) a generic "Ошибка".
     */
    public static void error(Context context, Throwable throwable) {
        try {
            if (throwable instanceof HttpException) {
                ResponseBody body = ((HttpException) throwable).response().errorBody();
                Error error = new GsonBuilder().create().fromJson(body.string(), Error.class);
                toast(context, error.error);
            } else
                toast(context, "Ошибка");
        } catch (Exception e) {
            toast(context, "Ошибка");
        }
    }

    /**
     * Keeps only the digits and drops a leading 7 or 8 country digit, so "+7 (912) 345-67-89"
     * becomes "9123456789". A valid number gives 10 digits. null stays null.
     */
    public static String cutPhoneNumber(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("\\D", "");
        if (digits.length() > 10 && (digits.charAt(0) == '7' || digits.charAt(0) == '8'))
            digits = digits.substring(1);
        return digits;
    }

    /**
     * A contact number written with the Russian trunk prefix 8 gets +7 instead.
     */
    public static String eightToSeven(String phone) {
        if (phone.startsWith("8")) return "+7" + phone.substring(1);
        return phone;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * "1000" becomes "1000 ₽".
     */
    public static String addRouble(String string) {
        return String.format("%s %c", string, '₽');
    }

    /**
     * Bonus points: "150" becomes "150 б.".
     */
    public static String addScore(String string) {
        return String.format("%s б.", string);
    }

    /**
     * "120" becomes "120 ฿", as in the drawer.
     */
    public static String addBat(String string) {
        return String.format("%s %c", string, '฿');
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 17 letters and digits, without I, O and Q.
     */
    public static boolean isValidVin(String vin) {
        return vin.toUpperCase().matches("[A-HJ-NPR-Z0-9]{17}");
    }

    /**
     * True for a dd.MM.yyyy date no earlier than tomorrow.
     */
    public static boolean checkDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        format.setLenient(false);
        try {
            return !format.parse(date).before(format.parse(getTomorrowDateString()));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Tomorrow as dd.MM.yyyy, the default of the date fields.
     */
    public static String getTomorrowDate() {
        return getTomorrowDateString();
    }

    /**
     * Tomorrow as dd.MM.yyyy.
     */
    public static String getTomorrowDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Now, in the server's chat date format.
     */
    public static String getCurrentDateChat() {
        return new SimpleDateFormat(CHAT_DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * A server date as "HH:mm" when it is today, else as dd.MM.yyyy. Text that does not parse is
     * returned as it is.
     */
    public static String improveChatDateString(String date) {
        try {
            Date d = new SimpleDateFormat(CHAT_DATE_FORMAT, Locale.getDefault()).parse(date);
            SimpleDateFormat day = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            if (day.format(d).equals(day.format(new Date())))
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
            return day.format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Product name by its code, as in the order list.
     */
    public static String getType(int product) {
        switch (product) {
            case 1:
                return "ОСАГО";
            case 2:
                return "ДК/ТО";
            case 3:
                return "КАСКО";
            case 4:
                return "ЛАТ";
            case 6:
                return "КБМ";
            default:
                return "";
        }
    }

    /**
     * File path of a picked image: a file: uri's own path, else the MediaStore DATA column, else
     * the uri's path.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
