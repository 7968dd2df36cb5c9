/*
 * Tests the helpers in Utils and DB directly, without an activity. The phone, date and VIN rules
 * and the error toasts are checked on fixed inputs, with day() from Stand building dates relative
 * to today. The DB test writes to three tables, searches two of them and then reopens the DB to
 * check what survived a clear and a close.
 */
package com.evvadex.insplay;

import static com.evvadex.insplay.Stand.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.evvadex.insplay.db.DB;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

/**
 * The rules of the helper classes the jobs rest on: Utils (phone, dates, VIN, request errors) and the DB lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void phoneDateAndVinRules() {
        // Typed and server phones come down to the 10 national digits; a short number stays short.
        assertEquals("9123456789", Utils.cutPhoneNumber("+7 (912) 345-67-89"));
        assertEquals("9123456789", Utils.cutPhoneNumber("8 912 345 67 89"));
        assertEquals("9123456789", Utils.cutPhoneNumber("9123456789"));
        assertEquals("91234567", Utils.cutPhoneNumber("912-345-67"));
        // Only the length is checked: 11 characters, one fewer than the 12 digits typed.
        assertEquals(11, Utils.cutPhoneNumber("+7 912 345 67 890").length());
        assertNull(Utils.cutPhoneNumber(null));
        // A leading 8 becomes +7, and a number that already starts with +7 comes back unchanged.
        assertEquals("+79123456789", Utils.eightToSeven("89123456789"));
        assertEquals("+79123456789", Utils.eightToSeven("+79123456789"));

        // A policy starts tomorrow at the earliest; impossible or unreadable dates are refused.
        assertTrue(Utils.checkDate(day(1)));
        assertTrue(Utils.checkDate(day(40)));
        // Today is refused, so the earliest date accepted is tomorrow.
        assertFalse(Utils.checkDate(day(0)));
        // February 31 is refused even far in the future, so the date is not rolled over into
        // March.
        assertFalse(Utils.checkDate("31.02.2100"));
        assertFalse(Utils.checkDate("завтра"));
        // The tomorrow string uses the same dd.MM.yyyy format that day() builds.
        assertEquals(day(1), Utils.getTomorrowDateString());

        // Chat and history dates: the time for today, the day otherwise, unknown text as it came.
        Date now = new Date();
        // The input is in the server's yyyy-MM-dd HH:mm:ss form, and for today only HH:mm is
        // expected back.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), Utils.improveChatDateString(today));
        assertEquals("05.03.2018", Utils.improveChatDateString("2018-03-05 14:20:00"));
        assertEquals("вчера", Utils.improveChatDateString("вчера"));

        // Lower-case letters are accepted.
        assertTrue(Utils.isValidVin("xta21099012345678"));
        assertFalse(Utils.isValidVin("XTA2109901234567I"));
        // Sixteen characters are one fewer than a VIN's 17.
        assertFalse(Utils.isValidVin("XTA2109901234567"));
    }

    @Test
    public void requestErrorsShowTheServersReasonElseErrorWord() {
        Context context = RuntimeEnvironment.getApplication();
        MediaType json = MediaType.parse("application/json");
        // A JSON body with an "error" field puts that text in the toast.
        Utils.error(context, new HttpException(Response.error(400, ResponseBody.create(json, "{\"error\":\"Неверный код\"}"))));
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        // A body that is not JSON falls back to the word "Ошибка".
        Utils.error(context, new HttpException(Response.error(502, ResponseBody.create(json, "<html>"))));
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
        // A failure with no HTTP response at all shows the same fallback word.
        Utils.error(context, new IOException("no network"));
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dbKeepsEachListApartSearchesTitlesAndItsCursorsOutliveClose() {
        DB db = new DB().open(RuntimeEnvironment.getApplication());
        db.addNewCity("Москва", 1);
        db.addNewCity("Казань", 3);
        db.addNewCity("Нижний Новгород", 5);
        db.addNewCascoCity("Санкт-Петербург", 2);
        db.addNewCategory("Легковые", 2);
        // "нов" finds only "Нижний Новгород", so the search ignores case and matches inside the
        // title.
        assertEquals(1, db.getSearchCities("нов").getCount());
        // A CASCO city does not show up in the plain city search.
        assertEquals(0, db.getSearchCities("Санкт").getCount());
        assertEquals(1, db.getSearchCascoCities("санкт").getCount());
        // A quote in the search text returns no rows instead of breaking the query.
        assertEquals(0, db.getSearchCities("О'Хара").getCount());
        db.clearCityTable();
        db.addNewCity("Казань", 3);
        Cursor cities = db.getCursor("CityTable", null, null, null, null, null, null);
        cities.moveToFirst();
        // The DB is closed before the cursor is read.
        db.close();

        // The cursor stays readable after close and shows only the row added after the clear.
        assertEquals(1, cities.getCount());
        assertEquals("Казань", cities.getString(cities.getColumnIndex("title")));
        assertEquals(3L, cities.getLong(cities.getColumnIndex("id")));
        DB again = new DB().open(RuntimeEnvironment.getApplication());
        // Clearing the city table left the CASCO city and the category in place.
        assertEquals(1, again.getCursor("CityCascoTable", null, null, null, null, null, null).getCount());
        assertEquals(1, again.getCursor("CategoryTable", null, null, null, null, null, null).getCount());
        again.close();
    }
}
