/*
 * Launches the app under Robolectric with PortalServer as its HTTP proxy. It waits until
 * AsyncTask's pool is idle and the main looper has run the delivered results, then prints the
 * screen's text and draws the decor view into a PNG. The proxy is set before launch so the loads
 * started there reach the local server, and the server is stopped only after both waits.
 */
package com.dalrolio.server.sk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/**
 * Starts the app with Robolectric as its host: the portal stand-in serves it, MainActivity opens
 * on the server given as -Dserver (none saved otherwise), and what the screen shows is printed and
 * saved to target/screenshot.png. Run: mvn -q test -Dtest=Start -Dserver=2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(new File("stubs/portal/portal.json"));
        portal.useAsProxy();
        // Integer.getInteger gives null when -Dserver is missing or not a number, and that null is
        // passed on.
        MainActivity activity = AppTestBase.launch(Integer.getInteger("server"));
        // the loads run on AsyncTask's threads; their results wait in the main looper
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 50 ms for at most 400 rounds, about 20 s; a pool still busy after that is
        // not reported and the test goes on.
        for (int i = 0; i < 400 && (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        AppTestBase.idle();
        // Moves the looper clock 3 s ahead so messages posted with a delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        portal.stop();

        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        System.out.println("Weather: " + ((TextView) activity.findViewById(R.id.txtWeather)).getText());
        for (String title : AppTestBase.titles(activity)) {
            System.out.println("Row:     " + title);
        }
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen:  target/screenshot.png");
    }
}
