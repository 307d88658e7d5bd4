/*
 * Base for the app tests: a portal server is started from a data file before each test and stopped
 * after it, and helpers launch MainActivity, tap the menu and read the Home list and the current
 * page. Launching writes the chosen server into the same preferences file the app reads.
 */
package com.dalrolio.server.sk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalrolio.server.datastructures.ItemMagazine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/**
 * Runs the app against the portal stand-in, which the app's fixed host names reach through the
 * JVM's proxy settings. The loads run inline, and idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        // Set before any activity starts, so every load the app begins runs on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The path is relative to the working directory the tests run in.
        portal = new PortalServer(new File("stubs/portal/portal.json"));
        portal.useAsProxy();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /**
     * Starts the app with server saved as the last opened one (null: none saved).
     */
    protected static MainActivity launch(Integer server) {
        // Null leaves the preferences as they are, so a second launch in one test sees what the
        // first saved.
        if (server != null) {
            prefs().edit().putInt("last_opened_server", server).commit();
        }
        // setup() takes the activity through create, start and resume, so onCreate has already
        // started the weather load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps an entry of the sliding menu: the servers, then Settings and About.
     */
    protected static void tapMenu(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.menuList)).performItemClick(null, position, position);
        idle();
    }

    protected static View currentPage(MainActivity activity) {
        // Null until the current page's onCreateView has run.
        return activity.fragmentMan.getCurrentFragment().getView();
    }

    protected static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    protected static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<String>();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items must be ItemMagazine, or the cast fails.
            titles.add(((ItemMagazine) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
