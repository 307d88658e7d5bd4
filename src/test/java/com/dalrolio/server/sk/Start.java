package com.dalrolio.server.sk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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
        MainActivity activity = AppTestBase.launch(Integer.getInteger("server"));
        TextView weather = (TextView) activity.findViewById(R.id.txtWeather);
        // the weather loads after the list, on the same background thread
        for (int i = 0; i < 400 && weather.getText().length() == 0 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            AppTestBase.idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        portal.stop();

        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        System.out.println("Weather: " + weather.getText());
        for (String title : AppTestBase.titles(activity)) {
            System.out.println("Row:     " + title);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen:  target/screenshot.png");
    }
}
