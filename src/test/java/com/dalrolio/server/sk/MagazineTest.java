/*
 * Checks the magazine pages end to end against the test portal: the Home list layout and image
 * sizes, the toast on a failed load, the Detail page with saved settings and its link, reuse of
 * stored items and the nearest-place weather rule.
 */
package com.dalrolio.server.sk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.fragments.Detail;
import com.dalrolio.server.helpers.JsonParser;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MagazineTest extends AppTestBase {

    private static int width(View row, int image) {
        // Fails with ClassCastException unless the image holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap().getWidth();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheFirstRowLargeAndTheOthersWithSmallImageTitleAndText() {
        // launch writes server 2 straight into the preferences, so its list shows without the
        // purchase chooseServer would demand.
        ListView list = list(launch(2));

        View large = list.getChildAt(0);
        assertEquals("Maratón mieru", text(large, R.id.txt3));
        assertEquals(640, width(large, R.id.img3)); // the 1280 px large image, halved
        View medium = list.getChildAt(1);
        assertEquals("Dóm svätej Alžbety", text(medium, R.id.txt1));
        assertEquals("Oprava strechy sa skončila.", text(medium, R.id.txt2));
        assertEquals(160, width(medium, R.id.img1));
        // The second row starts invisible and must become visible once the main looper's clock has
        // moved one second.
        assertEquals(View.INVISIBLE, medium.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, medium.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheToast() {
        // Stopped before launching, so every request fails.
        portal.stop();
        MainActivity activity = launch(1);

        assertEquals(activity.getString(R.string.String0001), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensTheDetailWithFullTextInTheSavedFontAndContrast() {
        // Font index 4 should map to text_s_xl, and contrast on should select the text.
        prefs().edit().putInt("font_size", 4).putBoolean("high_contrast_mode", true).commit();
        MainActivity activity = launch(1);
        // Taps the second row; idle lets the item's own load deliver.
        list(activity).performItemClick(null, 1, 1);
        idle();

        assertTrue(activity.fragmentMan.getCurrentFragment() instanceof Detail);
        View detail = currentPage(activity);
        assertEquals("Hrad v noci", text(detail, R.id.txt1));
        // The full text instead of the short one shows that the code-43 load redrew the page.
        assertEquals("Hrad svieti od piatku novými lampami.", text(detail, R.id.txt2));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text_s_xl),
                ((TextView) detail.findViewById(R.id.txt2)).getTextSize(), 0);
        assertTrue(detail.findViewById(R.id.txt2).isSelected());
        // The large image, not the small one, is shown.
        assertEquals(640, width(detail, R.id.img1));
        detail.findViewById(R.id.txt3).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.portal.example/bratislava/102", browser.getDataString());
    }

    @Test
    public void aSecondLoadReusesTheStoredItems() {
        MainActivity activity = launch(1);
        Object first = list(activity).getAdapter().getItem(2);

        ((Handler.Callback) activity.fragmentMan.allFragments.get(0)).handleMessage(new Handler().obtainMessage(50, 1, 0));
        // Message 50 was sent just as chooseServer sends it; the same object at position 2 shows
        // the reload took its items from DataStore instead of building new ones.
        idle();
        assertSame(first, list(activity).getAdapter().getItem(2));
    }

    @Test
    public void theWeatherIsThatOfTheNearestPlace() {
        String places = "[{\"Mesto\":\"A\",\"Lat\":48.0,\"Lng\":17.0,\"Teplota\":1,\"Popis\":\"x\"},"
                + "{\"Mesto\":\"B\",\"Lat\":49.0,\"Lng\":18.0,\"Teplota\":-2,\"Popis\":\"y\"}]";
        JsonParser parser = new JsonParser();

        // The point lies 0.1° from B in both directions, so B wins; for 48.05, 18.0 longitude is
        // scaled by 0.668, giving A 0.449 and B 0.903 in squared degrees, so A wins though
        // unscaled B would be nearer.
        assertEquals("B: -2 °C, y", parser.getWeather(places, new LatLng(48.9, 17.9)));
        // 74 km east of A, 105 km south of B: a degree of longitude is short this far north
        assertEquals("A: 1 °C, x", parser.getWeather(places, new LatLng(48.05, 18.0)));
        // Text that is not a JSON array gives null.
        assertNull(parser.getWeather("<html>", new LatLng(48.2, 17.9)));
    }
}
