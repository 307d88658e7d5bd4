/*
 * Drives MainActivity through server choice, restarts and page navigation, checking after each
 * step the page index, action bar title and up flag, the Home list, the weather line and the
 * menu's visibility.
 */
package com.dalrolio.server.sk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.dalrolio.fragments.About;
import com.dalrolio.fragments.Home;
import com.dalrolio.fragments.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    private static void assertPage(MainActivity activity, int page, String title, boolean up) {
        assertEquals(page, activity.fragmentMan.getCurrentItem());
        assertEquals(title, activity.getSupportActionBar().getTitle());
        // The DISPLAY_HOME_AS_UP bit means the up arrow shows, which changeActionBar sets for
        // every page but Home.
        assertEquals(up, (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    private static String weather(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtWeather)).getText().toString();
    }

    private static boolean menuShown(MainActivity activity) {
        return activity.findViewById(R.id.menu).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startsOnTheSavedServerWithItsWeather() {
        // With server 3 saved, the title is the third servers entry and the weather that of the
        // third place.
        MainActivity activity = launch(3);

        assertTrue(activity.fragmentMan.getCurrentFragment() instanceof Home);
        assertPage(activity, 0, "Žilina", false);
        assertEquals(asList("Sneh v Malej Fatre", "Nový most cez Váh"), titles(activity));
        assertEquals("Žilina: -3 °C, sneženie", weather(activity));
    }

    @Test
    public void chosenServerReloadsTheListAndStaysChosenAfterARestart() {
        // With nothing saved, the list holds all 8 items and the weather is the first place's,
        // since loadWeather maps -1 to index 0.
        MainActivity activity = launch(null);
        assertEquals(8, titles(activity).size());
        assertEquals("Bratislava: 4 °C, oblačno", weather(activity));

        // The home button on page 0 opens the menu.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(menuShown(activity));
        // Row 0 is server 1, which is free, so it is saved and the menu closes.
        tapMenu(activity, 0);

        List<String> bratislava = asList("Dunaj stúpa", "Hrad v noci", "Nová električková trať");
        assertEquals(bratislava, titles(activity));
        assertTrue(!menuShown(activity));
        // A fresh activity in the same test keeps the preferences, so server 1 is still chosen.
        activity = launch(null);
        assertPage(activity, 0, "Bratislava", false);
        assertEquals(bratislava, titles(activity));
    }

    @Test
    public void pagesAreReachedAndLeftWithTheActionBarAndMenuFollowing() {
        MainActivity activity = launch(4);
        // Hits collected by the tracker; the &cd value names the screen each one recorded.
        List<Map<String, String>> hits = EasyTracker.getInstance(activity).hits;
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Row 4, just past the four servers, opens Settings.
        tapMenu(activity, 4);
        assertPage(activity, 1, "Nastavenia", true);
        assertEquals("Settings", hits.get(hits.size() - 1).get("&cd"));
        // Expected to stay hidden, as showMenu does nothing while Settings has the sliding menu
        // disabled.
        activity.showMenu(true);
        assertTrue(!menuShown(activity));

        // On a page other than 0 the home button goes back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertPage(activity, 0, "Nitra", false);
        activity.fragmentMan.goToFragment(new About());
        activity.fragmentMan.goToFragment(new Settings());
        assertPage(activity, 2, "Nastavenia", true);
        activity.onBackPressed();
        assertPage(activity, 1, "O aplikácii", true);
        assertEquals("About", hits.get(hits.size() - 1).get("&cd"));

        // going on from Home cuts the pages after it
        activity.onBackPressed();
        activity.fragmentMan.goToFragment(new Settings());
        // Home, then only the new Settings: the About that followed Home was cut.
        assertEquals(2, activity.fragmentMan.getCount());
        activity.onBackPressed();
        // Back on Home the menu can open again; the next back only closes it, and the last leaves
        // the activity.
        activity.showMenu(true);
        activity.onBackPressed();
        assertTrue(!menuShown(activity) && !activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
